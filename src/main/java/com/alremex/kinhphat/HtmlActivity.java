/*
 * Shows a bundled HTML file from the raw resources, named by the FILENAME extra, with the TITLE
 * extra as the activity title. loadData reads the whole file, replaces a comment marker with a
 * body font-size rule built from the stored label, and loads the text with res/drawable as base so
 * relative image names resolve. Tapped links never navigate inside the view; they are passed to
 * other apps. zoom saves a new label and rebuilds the page from the file.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.InputStream;

public class HtmlActivity extends AppCompatActivity {
    public static final String TAG = HtmlActivity.class.getSimpleName();
    /* Widgets */
    private WebView webViewHtml;
    private String FontSize;
    /* Strings */
    private String title;
    /**
     * Raw resource name without extension; the value "dia_nguc" also switches the container to a
     * black background.
     */
    private String fileName;
    /* Contexts */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        /* Activity Title */
        Intent intent = getIntent();
        title = intent.getStringExtra("com.alremex.kinhphat.TITLE");
        this.setTitle(title);

        /* Initialize */
        context = this;
        captureElements();
        registerEvents();

        FontSize = Utilities.getUserPreference_String(context, "String_FontSize", "100%");
        webViewHtml.getSettings().setJavaScriptEnabled(true);
        // fileName must be set before loadData runs; a name with no matching resource ends in
        // Utilities.alertError.
        fileName = intent.getStringExtra("com.alremex.kinhphat.FILENAME");
        loadData();
    }


    /*------------*
    / LISTENERS   /
    *------------*/
    private void captureElements(){
        webViewHtml = (WebView) findViewById(R.id.webview_html);
    }

    private void registerEvents(){
        webViewHtml.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is opened externally, and returning true keeps the bundled page on
                // screen.
                Intent goHyperlink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(goHyperlink);
                return true;
            }
        });
    }

    private void loadData(){
        try {
            /* Load HTML file */
            Resources res = getResources();
            InputStream in_s = res.openRawResource(res.getIdentifier(fileName,"raw", getPackageName())); // contents of raw resource

            // The buffer is sized by available() and filled by a single read call.
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();

            String body = new String(b);
            // Replacing the marker in the template injects the rule whose value comes from
            // Utilities.getFontSizeCss for the current label.
            body = body.replace("/* FontSizePlaceholder */", "body { font-size: " + Utilities.getFontSizeCss(FontSize) + "; }"); // set default or last font size setting by user
            // With this base URL, a relative src in the file resolves under res/drawable.
            webViewHtml.loadDataWithBaseURL("file:///android_res/drawable/", body, "text/html", "UTF-8", null); // located at res/drawable/

            /* Custom Styles */
            if (fileName.equals("dia_nguc")) {
                LinearLayout ll_layout_html_container = (LinearLayout) findViewById(R.id.layout_html_container);
                ll_layout_html_container.setBackgroundColor(Color.BLACK);
            }
        } catch (Exception e) {
            // Any failure from lookup through loading, such as a missing resource, ends here.
            Utilities.alertError(context);
        }
    }


    /*--------------*
    / CLICK / TOUCH /
    *--------------*/
    public void zoom(View v) {
        // Same label handling as the other screens; the file is read again, not just restyled.
        FontSize = v.getTag().toString();
        Utilities.setUserPreference_String(context, "String_FontSize", FontSize);
        loadData();
    }
}
