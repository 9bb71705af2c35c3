/*
 * Builds an HTML list of opera titles for the category named in the FILENAME extra and shows it in
 * a WebView. Depending on the category and the stored mode, the list mixes a bundled raw text
 * resource with the user's saved titles. loadData reads the lists, sorts and de-duplicates them,
 * renders each title with a + or - link, and fills placeholders in the "opera" raw template. It
 * runs on create, on every resume, after a zoom and after a mode change, reading the shared
 * fileName, FontSize and OperaMode fields. Page script calls back through the "android" interface:
 * jiWatch opens the player, and jiLike and jiDislike edit the stored user lists.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class OperaListActivity extends AppCompatActivity {
    public static final String TAG = OperaListActivity.class.getSimpleName();

    private Context context;
    private WebView webViewOperaList;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the UI thread; jiSetMode relies on this because JavaScript interface calls arrive on a
     * WebView background thread.
     */
    private Handler handler = new Handler();
    /**
     * fileName is the raw resource name that also selects the loadData branch; FontSize is a
     * preference string such as "100%" that Utilities.getFontSizeCss turns into CSS.
     */
    private String fileName, FontSize;
    // 1 = nothing, 2 = system list, 3 = user list, 4 = system and user lists
    private int OperaMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opera_list);
        setTitle("Danh Sách");

        context = this;

        captureElements();
        registerEvents();

        OperaMode = Utilities.getUserPreference_Int(context, "Int_OperaMode", 4);
        FontSize = Utilities.getUserPreference_String(context, "String_FontSize", "100%");

        webViewOperaList.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page script as window.android; only the methods marked
        // @JavascriptInterface are callable from the page.
        webViewOperaList.addJavascriptInterface(this, "android");

        // Supplied by OperaMenuActivity.loadList from the tapped view's tag; loadData calls
        // fileName.equals, so it must be non-null.
        fileName = getIntent().getStringExtra("com.alremex.kinhphat.FILENAME");

        // onResume always follows onCreate, so on first launch the page is built twice.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up titles saved or recorded as recent in the player, since
        // both are kept in preferences.
        loadData();
    }

    private void captureElements() {
        webViewOperaList = (WebView) findViewById(R.id.webview_opera_list);
    }

    private void registerEvents() {
    }

    /**
     * array_User decides which rows get a "-" link, while array_Final is the list actually
     * displayed. Any exception, such as a missing raw resource, ends in Utilities.alertError and
     * leaves the WebView showing its previous page.
     */
    private void loadData() {

        try {
            Resources resources = this.getResources();

            String title = "";
            String listContent_System = "";
            String listContent_User = "";

            ArrayList<String> array_User = new ArrayList<String>();
            ArrayList<String> array_Final;

            // The recent list keeps its stored order, because the sort below skips it; user songs
            // only decide which rows are marked.
            if (fileName.equals("opera_recent")) {
                title = "Xem Gần Đây";
                listContent_System = Utilities.getUserPreference_String(context, "String_Opera_Recent", "");
                listContent_User = Utilities.getAllUserSongs(context, "Opera");
                array_User = Utilities.parseLines(listContent_User);
                array_Final = Utilities.parseLines(listContent_System);
            } else if (fileName.equals("opera_all")) {
                title = "Danh Sách Của Tôi";
                listContent_User = Utilities.getAllUserSongs(context, "Opera");
                array_User = Utilities.parseLines(listContent_User);
                array_Final = Utilities.parseLines(listContent_User);
            } else if (fileName.equals("opera_phat_giao")) {
                title = "Phật Giáo";

                InputStream stream_Data = resources.openRawResource(resources.getIdentifier(fileName, "raw", getPackageName()));
                byte[] bytes_Data = new byte[stream_Data.available()];
                stream_Data.read(bytes_Data);
                stream_Data.close();
                listContent_System = new String(bytes_Data);

                listContent_User = Utilities.getAllUserSongs(context, "Opera");

                array_User = Utilities.parseLines(listContent_User);
                array_Final = Utilities.parseLines(listContent_System);
            } else if (fileName.equals("opera_nhan_qua")) {
                title = "Nhân Quả";

                InputStream stream_Data = resources.openRawResource(resources.getIdentifier(fileName, "raw", getPackageName()));
                byte[] bytes_Data = new byte[stream_Data.available()];
                stream_Data.read(bytes_Data);
                stream_Data.close();
                listContent_System = new String(bytes_Data);

                listContent_User = Utilities.getAllUserSongs(context, "Opera");

                array_User = Utilities.parseLines(listContent_User);
                array_Final = Utilities.parseLines(listContent_System);
            } else {
                // Letter categories: "opera_a" gives prefix "a", title "A" and user key
                // "String_Opera_A"; "opera_09" shows as "0 - 9".
                String prefix = fileName.replace("opera_", "");
                title = prefix.toUpperCase();
                if (title.equals("09")) {
                    title = "0 - 9";
                }

                // The resource is read even when mode 1 or 3 discards it, so a missing file still
                // triggers the error alert.
                InputStream stream_Data = resources.openRawResource(resources.getIdentifier(fileName, "raw", getPackageName()));
                byte[] bytes_Data = new byte[stream_Data.available()];
                stream_Data.read(bytes_Data);
                stream_Data.close();

                // Mode 1 leaves both lists empty, so the page shows the no-data message.
                if (OperaMode == 1) {
                    listContent_System = "";
                    listContent_User = "";

                    array_User = Utilities.parseLines(listContent_User);
                    array_Final = Utilities.parseLines(listContent_System);
                } else if (OperaMode == 2) {
                    listContent_System = new String(bytes_Data);
                    listContent_User = "";

                    array_User = Utilities.parseLines(listContent_User);
                    array_Final = Utilities.parseLines(listContent_System);
                } else if (OperaMode == 3) {
                    listContent_User = Utilities.getUserPreference_String(context, "String_Opera_" + prefix.toUpperCase(), "");

                    array_User = Utilities.parseLines(listContent_User);
                    array_Final = Utilities.parseLines(listContent_User);
                } else {
                    listContent_System = new String(bytes_Data);
                    listContent_User = Utilities.getUserPreference_String(context, "String_Opera_" + prefix.toUpperCase(), "");

                    array_User = Utilities.parseLines(listContent_User);
                    // The CRLF separator is added only when user content exists; system "X\r\nY"
                    // plus user "Z" becomes "X\r\nY\r\nZ".
                    array_Final = Utilities.parseLines(listContent_System + (listContent_User.equals("") ? "" : "\r\n" + listContent_User));
                }
            }

            // The "opera" raw template carries the placeholder comments that are replaced below.
            InputStream stream_Template = resources.openRawResource(resources.getIdentifier("opera", "raw", getPackageName()));
            byte[] bytes_Template = new byte[stream_Template.available()];
            stream_Template.read(bytes_Template);
            stream_Template.close();
            String fileContent_Template = new String(bytes_Template);

            // Sorting makes equal titles adjacent, which the duplicate check in the loop depends
            // on.
            if (!fileName.equals("opera_recent")) {
                Collections.sort(array_Final, String.CASE_INSENSITIVE_ORDER);
            }

            String content = "";
            String item = "";
            int count = 0;
            if (array_Final.size() == 0) {
                content += "<p>Chưa có dữ liệu.</p>";
            } else {
                item = "";
                // item holds the previous title, so only exact, case-sensitive repeats that sit
                // next to each other are dropped, and count numbers only the printed rows;
                // ["a","a","B"] renders as 1. a and 2. B.
                for (String song : array_Final) {
                    if (!song.equals(item)) {
                        count++;
                        String songHtml = escapeHtml(song);
                        // contains compares the raw title, before escaping, against the user's
                        // titles.
                        if (array_User.contains(song)) {
                            content += "<p><strong>" + count + ".</strong> <a href='#' class='button-dislike jDislike' data-name='" + songHtml + "'>-</a> &nbsp; <a href='#' class='green-foreground jWatch'>" + songHtml + "</a></p>";
                        } else {
                            content += "<p><strong>" + count + ".</strong> <a href='#' class='button-like jLike' data-name='" + songHtml + "'>+</a> &nbsp; <a href='#' class='blue-foreground jWatch'>" + songHtml + "</a></p>";
                        }
                    }
                    item = song;
                }
            }

            String htmlString = fileContent_Template
                    .replace("/* FontSizePlaceholder */", "body { font-size: " + Utilities.getFontSizeCss(FontSize) + "; }")
                    .replace("/* TitlePlaceholder */", title)
                    .replace("/* ContentPlaceholder */", content);

            // The mode chooser is hidden on the four fixed pages because their content does not
            // depend on OperaMode.
            if (fileName.equals("opera_recent") || fileName.equals("opera_all") || fileName.equals("opera_phat_giao") || fileName.equals("opera_nhan_qua")) {
                htmlString = htmlString.replace("/* ModePlaceholder */", "display: none;");
            } else {
                htmlString = htmlString.replace("/* ModePlaceholder */", "display: visible;");
            }

            // Mode 4 checks both boxes, 2 only the system box, 3 only the user box, and 1 neither.
            htmlString = htmlString
                    .replace("/* SystemPlaceholder */", (OperaMode == 2 || OperaMode == 4) ? "checked" : "")
                    .replace("/* UserPlaceholder */", (OperaMode == 3 || OperaMode == 4) ? "checked" : "");

            // The base URL lets relative paths in the template resolve to the app's drawable
            // resources.
            webViewOperaList.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Utilities.alertError(context);
        }
    }

    // Song names come from user input and page titles, so they are escaped before going into the HTML
    private static String escapeHtml(String text) {
        // "&" must be replaced first, otherwise the entities added by the later replacements would
        // be escaped again, turning "<" into "&amp;lt;".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Layout onClick handler; the clicked view's tag holds the font size, which is stored before
     * the page is rebuilt with it.
     */
    public void zoom(View v) {
        FontSize = v.getTag().toString();
        Utilities.setUserPreference_String(context, "String_FontSize", FontSize);
        loadData();
    }

    @JavascriptInterface
    public void jiSetMode(int mode) {
        // The mode is saved at once, but loadData is posted to the UI thread after 100 ms, because
        // this call arrives on a WebView background thread.
        OperaMode = mode;
        Utilities.setUserPreference_Int(context, "Int_OperaMode", OperaMode);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 100);
    }

    @JavascriptInterface
    public void jiWatch(String selectedSong) {
        // Undoes the page's backslash escaping: a doubled backslash becomes one and a
        // backslash-quote becomes a quote, so a\"b becomes a"b.
        selectedSong = selectedSong.replace("\\\\", "\\").replace("\\\"", "\"");
        // The title is recorded as recent before the player opens, and fileName is passed on so
        // the player can choose its search phrase.
        Utilities.addToRecentSongs(context, "String_Opera_Recent", selectedSong);
        Intent intent = new Intent(context, OperaPlayerActivity.class);
        intent.putExtra("com.alremex.kinhphat.TITLE", selectedSong);
        intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
        startActivity(intent);
    }

    @JavascriptInterface
    public void jiLike(String selectedSong) {
        // The target list is chosen by Utilities.getSongPrefix and upper-cased to match the
        // "String_Opera_" keys that loadData reads; the page is not rebuilt here.
        selectedSong = selectedSong.replace("\\\\", "\\").replace("\\\"", "\"");
        String prefix = Utilities.getSongPrefix(selectedSong);
        String listName = "String_Opera_" + prefix.toUpperCase();
        String listContent = Utilities.getUserPreference_String(context, listName, "");
        Utilities.addToUserSongs(context, listName, listContent, selectedSong);
    }

    @JavascriptInterface
    public void jiDislike(String selectedSong) {
        // Removes the title from its per-prefix user list and also from the recent list.
        selectedSong = selectedSong.replace("\\\\", "\\").replace("\\\"", "\"");
        String prefix = Utilities.getSongPrefix(selectedSong).toUpperCase();
        Utilities.removeFromUserSongs(context, "String_Opera_" + prefix, selectedSong);
        Utilities.removeFromRecentSongs(context, "String_Opera_Recent", selectedSong);
    }
}
