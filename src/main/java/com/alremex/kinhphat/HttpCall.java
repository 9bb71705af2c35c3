package com.alremex.kinhphat;

import java.util.HashMap;

/**
 * One call for HttpRequest: the method type (2 is a form-encoded POST, any other a GET), the
 * service URL and its parameters.
 */
public class HttpCall {
    private int methodtype;
    private String url;
    private HashMap<String, String> params;

    public int getMethodtype() {
        return methodtype;
    }

    public void setMethodtype(int methodtype) {
        this.methodtype = methodtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
