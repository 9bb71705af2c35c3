/*
 * Shows a breathing exercise in a WebView, built from an HTML template in the raw resources whose
 * placeholder comments are filled with the user's saved colour and length choices. onCreate finds
 * the views, wires the listeners, reads both preferences and then renders once; loadData does all
 * rendering and is called again from the settings dialog and the practice button. The fields
 * BreathColor, BreathLength and fileName are the shared state that those handlers change before
 * calling loadData.
 */
package com.alremex.kinhphat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class BreatheActivity extends AppCompatActivity
{

    public final static String TAG = BreatheActivity.class.getSimpleName();

    private Context             context;
    private WebView             webViewBreathe;

    private Button              buttonSettings;
    private Button              buttonPractice;

    /**
     * Read by loadData on each render; the handlers update these before reloading, so they must
     * hold the current choices first.
     */
    private String BreathColor, BreathLength, fileName;



    @Override
    protected void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_breathe);

        setTitle("Thở");

        context = this;

        // Views must be looked up before registerEvents, because the listeners are attached to
        // those view fields.
        captureElements();
        registerEvents();

        // Preferences are read before the first loadData, because the template placeholders are
        // filled from these two fields.
        BreathColor  = Utilities.getUserPreference_String(context, "String_BreathColor", "Xanh Lá Cây");
        BreathLength = Utilities.getUserPreference_String(context, "String_BreathLength", "Bình Thường");

        webViewBreathe.getSettings().setJavaScriptEnabled(true);
        // Cached copies are used when present, and the network only when no cache entry exists.
        webViewBreathe.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // The first render uses the "breathe" template; the practice button and the dialog's close
        // link switch to "breathe_placeholder", and nothing switches back.
        fileName = "breathe";

        loadData();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private void captureElements()
    {
        webViewBreathe      = (WebView) findViewById(R.id.webview_breathe);
        buttonSettings      = (Button)  findViewById(R.id.button_breathe_settings);
        buttonPractice      = (Button)  findViewById(R.id.button_breathe_practice);
    }


    private void registerEvents()
    {
        // to open external link in separate browser instead of within web view
        webViewBreathe.setWebViewClient(new WebViewClient()
        {
            // Returning true stops the WebView from following any link itself, so every link opens
            // through an ACTION_VIEW intent in another app.
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView webView,
                    String  url)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webView.getContext().startActivity(intent);

                return true;
            }
        });


        buttonSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_breathe_settings);
                // Touching outside the dialog does not dismiss it, so the close link is the path
                // that reloads the page on exit.
                dialog.setCanceledOnTouchOutside(false);

                ArrayAdapter<String> arrayAdapter_BreathColor;
                ArrayList<String> myList_BreathColor = new ArrayList<String>(Arrays.asList(new String[]{"Xanh Dương", "Cam", "Xanh Lá Cây", "Đỏ", "Tím"}));
                arrayAdapter_BreathColor = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_BreathColor);
                final Spinner spinner_BreathColor = (Spinner) dialog.findViewById(R.id.spinner_breathe_breath_color);
                spinner_BreathColor.setAdapter(arrayAdapter_BreathColor);
                // Preselects the stored colour by looking up its index in the adapter's list.
                spinner_BreathColor.setSelection(arrayAdapter_BreathColor.getPosition(BreathColor));
                spinner_BreathColor.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                    {
                        BreathColor = (String) spinner_BreathColor.getSelectedItem();

                        Utilities.setUserPreference_String(context, "String_BreathColor", BreathColor);

                        // A colour change re-renders at once, using whichever template fileName
                        // names at that moment.
                        loadData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) { }
                });

                ArrayAdapter<String> arrayAdapter_BreathLength;
                ArrayList<String> myList_BreathLength = new ArrayList<String>(Arrays.asList(new String[]{"Ngắn Nhất", "Ngắn", "Bình Thường", "Dài", "Dài Nhất"}));
                arrayAdapter_BreathLength = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_BreathLength);
                final Spinner spinner_BreathLength = (Spinner) dialog.findViewById(R.id.spinner_breathe_breath_length);
                spinner_BreathLength.setAdapter(arrayAdapter_BreathLength);
                spinner_BreathLength.setSelection(arrayAdapter_BreathLength.getPosition(BreathLength));
                spinner_BreathLength.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                    {
                        BreathLength = (String) spinner_BreathLength.getSelectedItem();

                        // Unlike the colour, a length change is only saved here; it reaches the
                        // page on the next loadData, such as the one from the close link or the
                        // practice button.
                        Utilities.setUserPreference_String(context, "String_BreathLength", BreathLength);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) { }
                });


                TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_breathe_close);
                textViewClose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Closing the settings moves to the placeholder template, so the new
                        // colour and length both show on return.
                        fileName = "breathe_placeholder";
                        loadData();

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        buttonPractice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                fileName = "breathe_placeholder";
                loadData();
            }
        });
    }


    private void loadData()
    {
        try
        {
            Resources   res            = getResources();
            // The template is found by name at run time; if no raw resource has that name the open
            // fails and the catch below reports it.
            InputStream in_s           = res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));

            // The buffer is sized from available() and filled by one read, so the whole template
            // is expected to arrive in that single call.
            byte[]      b              = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();
            // Bytes are decoded with the platform default charset.
            String      PassageContent = new String(b);

            // Placeholders are CSS/JS comment markers, so the template stays valid as written and
            // each marker is swapped for a real value here.
            PassageContent             = PassageContent.replace("/* BreathColorPlaceholder */", Utilities.getThemeColorForHtml(BreathColor));
            PassageContent             = PassageContent.replace("/* BreathLengthPlaceholder */", getBreathLengthForHtml(BreathLength));

            // Scrolls back to the top so a reload does not keep the old scroll position.
            webViewBreathe.scrollTo(0, 0);
            // The drawable base URL lets relative references in the HTML resolve to the app's
            // drawable resources.
            webViewBreathe.loadDataWithBaseURL("file:///android_res/drawable/", PassageContent, "text/html", "UTF-8", null);
        }
        catch (Exception e)
        {
            Utilities.alertError(context);
        }
    }

    /**
     * Turns a length label into the factor string written into the template; for example "Dài"
     * gives "1.25" and "Ngắn Nhất" gives "0.5".
     */
    private String getBreathLengthForHtml(
            String BreathLength)
    {
        String r;

        switch (BreathLength)
        {
            case "Ngắn Nhất":    r = "0.5";   break;
            case "Ngắn":         r = "0.75";  break;
            case "Bình Thường":  r = "1.0";   break;
            case "Dài":          r = "1.25";  break;
            case "Dài Nhất":     r = "1.5";   break;

            // An unknown label falls back to "1.0", the same factor as "Bình Thường", so the page
            // still gets a number.
            default:            r = "1.0";   break;
        }

        return r;
    }
}
