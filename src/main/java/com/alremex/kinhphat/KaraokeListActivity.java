/*
 * Builds a numbered karaoke song list from the bundled "karaoke" template and shows it in a
 * WebView whose scripts call back through jiSetMode, jiWatch, jiLike and jiDislike. fileName
 * selects the source: the recent list, the user's full list, one of three category files, or a
 * letter file whose rows depend on KaraokeMode (1 none, 2 bundled, 3 user, 4 both). loadData sorts
 * most lists, drops repeated entries and marks songs found in the user list with a remove button
 * and others with an add button. It then fills the template placeholders for font size, title,
 * rows and mode checkboxes. The list is rebuilt on resume, on zoom and after a mode change.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class KaraokeListActivity extends AppCompatActivity {
    public static final String TAG = KaraokeListActivity.class.getSimpleName();
    /* Widgets */
    private WebView webViewKaraokeList;
    /**
     * 1 shows nothing, 2 the bundled list, 3 the user's list, 4 both; stored as "Int_KaraokeMode".
     */
    private int KaraokeMode;
    private String FontSize;
    /* Strings */
    private String fileName;
    /* Contexts */
    private Context context;
    /* Handlers */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karaoke_list);
        this.setTitle("Danh Sách");

        /* Initialize */
        context = this;
        captureElements();
        registerEvents();
        // The default of 4 shows both bundled and user songs.
        KaraokeMode = Utilities.getUserPreference_Int(context, "Int_KaraokeMode", 4);
        FontSize = Utilities.getUserPreference_String(context, "String_FontSize", "100%");
        webViewKaraokeList.getSettings().setJavaScriptEnabled(true);
        webViewKaraokeList.addJavascriptInterface(this, "android");
        fileName = getIntent().getStringExtra("com.alremex.kinhphat.FILENAME");
        loadData();
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also follows onCreate; reloading here picks up likes, removals and recent songs
        // changed while another screen was in front.
        loadData();
    }


    /*------------*
    / LISTENERS   /
    *------------*/
    private void captureElements(){
        webViewKaraokeList = (WebView) findViewById(R.id.webview_karaoke_list);
    }

    private void registerEvents(){

    }

    private void loadData(){
        try {
            Resources res = getResources();
            String title, content_User, content_System, content;

            /* Alter Title and Get Data Source According to Different File Names */
            ArrayList<String> arrUser = null;
            ArrayList<String> arrFinal = null;

            // The recent list is later shown in stored order, not sorted.
            if (fileName.equals("karaoke_recent")) {
                title = "Xem Gần Đây";
                content_System = Utilities.getUserPreference_String(context, "String_Karaoke_Recent", "");
                content_User = Utilities.getAllUserSongs(context, "Karaoke");
                arrUser = Utilities.parseLines(content_User);
                arrFinal = Utilities.parseLines(content_System);
            } else if (fileName.equals("karaoke_all")) {
                // Both lists parse the same text, so every shown row is in arrUser and gets the
                // remove button.
                title = "Danh Sách Của Tôi";
                content = Utilities.getAllUserSongs(context, "Karaoke");
                arrUser = Utilities.parseLines(content);
                arrFinal = Utilities.parseLines(content);
            } else {
                // The three category cases differ only in title: the bundled file supplies the
                // rows and getAllUserSongs only marks liked ones.
                switch (fileName) {
                    case "karaoke_phat_giao":
                        title = "Phật Giáo";
                        content_User = Utilities.getAllUserSongs(context, "Karaoke");

                        /* System list; the user's songs only mark the liked entries */
                        InputStream in_s1 = res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
                        byte[] b1 = new byte[in_s1.available()];
                        in_s1.read(b1);
                        in_s1.close();
                        content_System = new String(b1);
                        arrUser = Utilities.parseLines(content_User);
                        arrFinal = Utilities.parseLines(content_System);
                        break;
                    case "karaoke_tan_co":
                        title = "Tân Cổ";

                        content_User = Utilities.getAllUserSongs(context, "Karaoke");

                        /* System list; the user's songs only mark the liked entries */
                        InputStream in_s2 = res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
                        byte[] b2 = new byte[in_s2.available()];
                        in_s2.read(b2);
                        in_s2.close();
                        content_System = new String(b2);
                        arrUser = Utilities.parseLines(content_User);
                        arrFinal = Utilities.parseLines(content_System);
                        break;
                    case "karaoke_thieu_nhi":
                        title = "Thiếu Nhi";
                        content_User = Utilities.getAllUserSongs(context, "Karaoke");

                        /* System list; the user's songs only mark the liked entries */
                        InputStream in_s3 = res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
                        byte[] b3 = new byte[in_s3.available()];
                        in_s3.read(b3);
                        in_s3.close();
                        content_System = new String(b3);
                        arrUser = Utilities.parseLines(content_User);
                        arrFinal = Utilities.parseLines(content_System);
                        break;
                    default:
                        // For example "karaoke_a" gives prefix "a", title "A" and user key
                        // "String_Karaoke_A"; "karaoke_09" is shown as "0 - 9".
                        String prefix = fileName.replace("karaoke_", "");
                        title = prefix.toUpperCase();
                        if (title.equals("09")) title = "0 - 9";

                        // The letter file is read in every mode, even when modes 1 and 3 don't use
                        // its bytes.
                        InputStream in_s4 = res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));
                        byte[] b4 = new byte[in_s4.available()];
                        in_s4.read(b4);
                        in_s4.close();

                        /* Depending on KaraokeMode... */
                        if (KaraokeMode == 1) { // Neither list
                            // Mode 1 leaves both lists empty, so the page shows the no-data
                            // message.
                            content_System = content_User = "";
                            arrUser = Utilities.parseLines(content_User);
                            arrFinal = Utilities.parseLines(content_System);
                        } else if (KaraokeMode == 2) { // System only
                            content_System = new String(b4);
                            arrUser = Utilities.parseLines("");
                            arrFinal = Utilities.parseLines(content_System);
                        } else if (KaraokeMode == 3) { // User only
                            content_User = Utilities.getUserPreference_String(context, "String_Karaoke_" + prefix.toUpperCase(), "");
                            arrUser = Utilities.parseLines(content_User);
                            // Mode 3 shows only the user's songs, so every row gets the remove
                            // button.
                            arrFinal = Utilities.parseLines(content_User);
                        } else { // System and user
                            content_System = new String(b4);
                            content_User = Utilities.getUserPreference_String(context, "String_Karaoke_" + prefix.toUpperCase(), "");
                            arrUser = Utilities.parseLines(content_User);
                            // The CRLF keeps the user's first song on its own line, e.g.
                            // "A1\r\nA2" plus "A3" gives "A1\r\nA2\r\nA3"; an empty user string
                            // adds nothing.
                            arrFinal = Utilities.parseLines(content_System + (content_User.equals("") ? "" : ("\r\n" + content_User)));
                        }
                        break;
                }
            }

            /* Generate Web View Content */
            /* Load Template */
            InputStream in_s = res.openRawResource(res.getIdentifier("karaoke","raw",getPackageName()));
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();
            String body = new String(b);

            if (!fileName.equals("karaoke_recent")){
                // Sorting puts equal names next to each other so the prev check drops repeats,
                // e.g. a song in both bundled and user lists appears once; "abc" and "ABC" sort
                // together but both stay because equals is case-sensitive.
                Collections.sort(arrFinal, String.CASE_INSENSITIVE_ORDER);
            }

            /* Output List */
            content = "";
            // index grows only for rows written, so numbering has no gaps where repeats are
            // skipped.
            int index = 0;
            String prev = "";

            // Reached for an empty source, e.g. no recent songs or mode 1.
            if(arrFinal.size() == 0){
                content += "<p>Chưa có dữ liệu.</p>";
            }
            else {
                for (String current : arrFinal) {
                    if (!current.equals(prev)) {
                        index++;
                        // htmlEncode lets names containing quotes sit inside the single-quoted
                        // data-name attribute, while contains still compares the raw name.
                        String currentHtml = TextUtils.htmlEncode(current);
                        // Liked rows get a green name and a jDislike "-" link, others a blue name
                        // and a jLike "+" link; the class names are hooks for the template's
                        // script.
                        if (arrUser.contains(current))
                            content += "<p><strong>" + index + ".</strong> <a href='#' class='button-dislike jDislike' data-name='" + currentHtml + "'>-</a> &nbsp; <a href='#' class='green-foreground jWatch'>" + currentHtml + "</a></p>";
                        else
                            content += "<p><strong>" + index + ".</strong> <a href='#' class='button-like jLike' data-name='" + currentHtml + "'>+</a> &nbsp; <a href='#' class='blue-foreground jWatch'>" + currentHtml + "</a></p>";
                    }
                    prev = current;
                }
            }

            /* Replace Keywords */
            body = body.replace("/* FontSizePlaceholder */", "body { font-size: " + Utilities.getFontSizeCss(FontSize) + "; }"); // set default or last font size setting by user
            body = body.replace("/* TitlePlaceholder */", title);

            /* Content */
            body = body.replace("/* ContentPlaceholder */", content);

            /* Mode */
            if (!fileName.equals("karaoke_recent") && !fileName.equals("karaoke_all") && !fileName.equals("karaoke_phat_giao") && !fileName.equals("karaoke_tan_co") && !fileName.equals("karaoke_thieu_nhi"))
                body = body.replace("/* ModePlaceholder */", "display: visible;");
            else
                body = body.replace("/* ModePlaceholder */", "display: none;");
            // Mode 2 checks only the bundled box, 3 only the user box, 4 both, 1 neither.
            body = body.replace("/* SystemPlaceholder */", (KaraokeMode == 2 || KaraokeMode == 4) ? "checked" : "");
            body = body.replace("/* UserPlaceholder */", (KaraokeMode == 3 || KaraokeMode == 4) ? "checked" : "");

            /* Load Document */
            webViewKaraokeList.loadDataWithBaseURL("file:///android_res/drawable/", body, "text/html", "UTF-8", null); // located at res/drawable/

        } catch (Exception e){
            // Any read or lookup failure, such as a missing list file, shows Utilities.alertError
            // instead of a list.
            Utilities.alertError(context);
        }
    }


    /*--------------*
    / CLICK / TOUCH /
    *--------------*/
    public void zoom(View v) {
        // Same label handling as the other screens; the whole list is rebuilt.
        FontSize = v.getTag().toString();
        Utilities.setUserPreference_String(context, "String_FontSize", FontSize);
        loadData();
    }


    /*--------------------*
    / JAVASCRIPT INTERFACE
    *--------------------*/
    @JavascriptInterface
    public void jiSetMode(int mode){
        // Saving the mode keeps it for the next visit; the reload is posted to handler and runs on
        // the main thread after 100 ms.
        KaraokeMode = mode;
        Utilities.setUserPreference_Int(context, "Int_KaraokeMode", KaraokeMode); // store karaoke mode

        /* Reload the list on the UI thread after a short delay */
        handler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 100);
    }

    @JavascriptInterface
    public void jiWatch(String selectedSong){
        /* Prettify filename */
        selectedSong = selectedSong.replace("\\\\", "\\");
        selectedSong = selectedSong.replace("\\\"", "\"");

        /* Save as recent song */
        Utilities.addToRecentSongs(context, "String_Karaoke_Recent", selectedSong);

        /* Go to song page */
        Intent newActivity = new Intent(context, KaraokePlayerActivity.class);
        // The song name is the player's title, and FILENAME passes this list's file name on.
        newActivity.putExtra("com.alremex.kinhphat.TITLE", selectedSong);
        newActivity.putExtra("com.alremex.kinhphat.FILENAME", fileName);
        startActivity(newActivity);
    }

    @JavascriptInterface
    public void jiLike(String selectedSong){
        /* Prettify filename */
        selectedSong = selectedSong.replace("\\\\", "\\");
        selectedSong = selectedSong.replace("\\\"", "\"");

        /* Add to list */
        String prefix = Utilities.getSongPrefix(selectedSong);
        String key = "String_Karaoke_" + prefix.toUpperCase();
        String content = Utilities.getUserPreference_String(context, key, "");
        // No reload is posted here; the marks change the next time loadData runs.
        Utilities.addToUserSongs(context, key, content, selectedSong);
    }

    @JavascriptInterface
    public void jiDislike(String selectedSong){
        /* Prettify filename */
        selectedSong = selectedSong.replace("\\\\", "\\");
        selectedSong = selectedSong.replace("\\\"", "\"");

        /* Remove from list */
        String prefix = Utilities.getSongPrefix(selectedSong).toUpperCase();
        // The key is derived the same way as in jiLike.
        Utilities.removeFromUserSongs(context, "String_Karaoke_" + prefix, selectedSong);

        /* Remove from recent, if there is */
        Utilities.removeFromRecentSongs(context, "String_Karaoke_Recent", selectedSong);
    }
}
