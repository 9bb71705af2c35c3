/*
 * Shows one text body as a scrollable HTML page in a WebView, using either text passed inline in
 * the launching intent or a raw resource named there. onCreate reads the title and file-name
 * extras, binds the WebView, reads the stored font size, then calls loadData. loadData needs both
 * the WebView and FontSize, so that order must hold. zoom stores a new size under the same
 * preference key and rebuilds the whole page. Any failure while building or loading the page shows
 * the shared error dialog instead.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;

public class TxtActivity extends AppCompatActivity {

    public static final String TAG = TxtActivity.class.getSimpleName();
    private String title;
    private Context context;
    private String fileName;
    private WebView webViewTxt;
    private String FontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt);

        Intent intent = getIntent();
        title = intent.getStringExtra("com.alremex.kinhphat.TITLE");
        setTitle(title);
        context = this;
        captureElements();
        registerEvents();
        // Defaults to "100%"; only "100%", "150%" and "200%" map to distinct CSS sizes in
        // Utilities.getFontSizeCss, and anything else renders as 1em.
        FontSize = Utilities.getUserPreference_String(context, "String_FontSize", "100%");
        
        fileName = intent.getStringExtra("com.alremex.kinhphat.FILENAME");
        loadData();
    }

    private void captureElements() {
        webViewTxt = findViewById(R.id.webview_txt);
    }

    private void registerEvents() {

    }

    private void loadData() {
        try {
            String fileContent;
            // A name starting with three dots carries the text itself: "...abc" becomes "abc" and
            // no resource is read.
            if (fileName.startsWith("...")) {
                fileContent = fileName.substring(3);
            } else {
                Resources resources = getResources();
                // getIdentifier returns 0 when no raw resource has that name, and openRawResource
                // then throws Resources.NotFoundException, which lands in the catch below.
                InputStream rawResource = resources.openRawResource(resources.getIdentifier(fileName, "raw", getPackageName()));
                // The buffer is sized from available(), filled by a single read, and decoded with
                // the platform default charset.
                byte[] buffer = new byte[rawResource.available()];
                rawResource.read(buffer);
                rawResource.close();
                fileContent = new String(buffer);
            }

            String htmlString = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /><title></title></head>";
            htmlString += "<body style='margin: 0; padding: 0; font-size: " + Utilities.getFontSizeCss(FontSize) + ";'><br><div>";
            // Turns plain-text line breaks into HTML breaks; the text is inserted unescaped, so
            // any markup in it is rendered.
            fileContent = fileContent.replace("\n", "<br>");
            htmlString += fileContent;
            htmlString += "</div><br>";
            htmlString += "</body>";
            htmlString += "</html>";
            // The base URL points at the app's drawable resources, so relative image paths in the
            // text resolve there.
            webViewTxt.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Utilities.alertError(context);
        }
    }

    /**
     * The clicked view's tag must hold a size string such as "150%"; it is saved first, so the
     * next onCreate starts with it too.
     */
    public void zoom(View view) {
        FontSize = view.getTag().toString();
        Utilities.setUserPreference_String(context, "String_FontSize", FontSize);
        loadData();
    }
}
