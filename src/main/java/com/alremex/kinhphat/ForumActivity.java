/*
 * Shows a remote forum page in a WebView, keeping https links on FORUM_HOST inside the view and
 * handing every other link to another app through ACTION_VIEW. onCreate reads the stored font size
 * label, enables JavaScript and exposes the activity to page scripts as "android". It then calls
 * loadData, which turns the label into the fssk query value of the forum URL. zoom stores a new
 * label and reloads the page. The back key either steps back in the page history or closes the
 * screen, asking first when there is history.
 */
package com.alremex.kinhphat;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ForumActivity extends AppCompatActivity {
    public static final String TAG = ForumActivity.class.getSimpleName();
    /**
     * Only links whose scheme is https and whose host equals this value, ignoring case, load
     * inside the WebView.
     */
    private static final String FORUM_HOST = "forum.example";
    /* Widgets */
    private WebView webViewForum;
    /**
     * Holds a label such as "100%", shared with the other screens through the "String_FontSize"
     * preference and mapped to fssk by loadData.
     */
    private String FontSize;
    /* Contexts */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        this.setTitle("Diễn Đàn");

        /* Initialize */
        context = this;
        // captureElements must run first because registerEvents, the settings calls and loadData
        // all use webViewForum.
        captureElements();
        registerEvents();
        FontSize = Utilities.getUserPreference_String(context, "String_FontSize", "100%");
        webViewForum.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach jiOpenLink through the object named "android".
        webViewForum.addJavascriptInterface(this, "android");
        loadData();
    }


    /*------------*
    / LISTENERS   /
    *------------*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only down events are handled here; every other key and action falls through to the
        // default handling at the end.
        if(event.getAction()==KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    // With history, a dialog lets the user choose between the previous page and
                    // leaving; with no history the activity closes at once.
                    if (webViewForum.canGoBack()) {
                        new AlertDialog.Builder(context)
                                .setMessage("Bạn muốn quay lại đâu?")
                                .setPositiveButton("Trang Trước", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog_Dialog, int which) {
                                        webViewForum.goBack();
                                    }
                                })
                                .setNegativeButton("Danh sách", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog_Dialog, int id)
                                    {
                                        finish();
                                    }
                                })
                                .show();
                    }
                    else{
                        finish();
                    }
                    // Consuming the key stops the default back handling from also closing the
                    // activity while the dialog is open.
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void captureElements(){
        webViewForum = (WebView) findViewById(R.id.webview_forum);
    }

    private void registerEvents(){
        webViewForum.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // A null scheme or host, as in a malformed URL, makes equalsIgnoreCase false, so
                // such a link is sent outside; returning false lets the WebView load it itself.
                if ("https".equalsIgnoreCase(uri.getScheme()) && FORUM_HOST.equalsIgnoreCase(uri.getHost())) {
                    return false;
                }
                // If no app can open the link, the exception is swallowed, and returning true
                // still keeps the WebView from loading it.
                try {
                    Intent goHyperlink = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(goHyperlink);
                } catch (ActivityNotFoundException e) {
                    // no application can open this link
                }
                return true;
            }
        });
    }

    private void loadData(){
        Integer fssk;

        // "150%" gives 1 and "200%" gives 2; default shares the "100%" branch, so any other label
        // yields 0.
        switch (FontSize){
            default:
            case "100%": fssk = 0;  break;
            case "150%": fssk = 1; break;
            case "200%": fssk = 2;  break;
        }

        webViewForum.loadUrl("https://forum.example/Tab/KinhPhat/ViewAllNotes?fssk=" + fssk);
    }


    /*--------------*
    / CLICK / TOUCH /
    *--------------*/
    public void zoom(View v){
        // The tag carries the label; for example "150%" is saved for all screens and the page
        // reloads with fssk=1.
        FontSize = v.getTag().toString();
        Utilities.setUserPreference_String(context, "String_FontSize", FontSize);
        loadData();
    }


    /*--------------------*
    / JAVASCRIPT INTERFACE
    *--------------------*/
    @JavascriptInterface
    public void jiOpenLink(String url){
        // Opens the URL string given by page script with whatever app handles ACTION_VIEW.
        Intent goHyperlink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(goHyperlink);
    }
}
