/*
 * Performs one HTTP exchange off the main thread. doInBackground builds a form-encoded string from
 * the call's parameters. It appends that string to the URL as a query for a GET, or writes it as
 * the body when the method type is 2. When the status is 200 it reads the whole body as UTF-8
 * text. Any other status, and any exception, yields null, and the connection is disconnected on
 * every path. onPostExecute passes the result to onResponse, which callers override. Only the
 * first HttpCall given to execute is used.
 */
package com.alremex.kinhphat;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends an HttpCall off the main thread and hands the answer's body, or null on any failure, to
 * onResponse on the main thread.
 */
public class HttpRequest extends AsyncTask<HttpCall, String, String> {

    @Override
    protected String doInBackground(HttpCall... params) {
        HttpCall httpCall = params[0];
        HttpURLConnection connection = null;
        try {
            // thông số dạng form: a=1&b=2
            StringBuilder data = new StringBuilder();
            if (httpCall.getParams() != null) {
                for (Map.Entry<String, String> param : httpCall.getParams().entrySet()) {
                    // The ampersand goes only between pairs, so two parameters give a=1&b=2 with
                    // no leading or trailing separator. The pair order follows the HashMap's
                    // iteration order, which is unspecified.
                    if (data.length() > 0) {
                        data.append("&");
                    }
                    data.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    data.append("=");
                    data.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            String url = httpCall.getUrl();
            // The query is appended only when it is non-empty, so a GET without parameters keeps
            // its URL unchanged.
            if (httpCall.getMethodtype() != 2 && data.length() > 0) {
                url += "?" + data;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (httpCall.getMethodtype() == 2) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(data.toString().getBytes("UTF-8"));
                outputStream.close();
            }
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // đọc câu trả lời
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            inputStream.close();
            // The body is buffered in full before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        onResponse(response);
    }

    /**
     * Runs on the main thread with the answer's body, or null when the call failed.
     */
    public void onResponse(String response) {
    }
}
