/*
 * Builds an HTML list of book titles for one category and shows it in a WebView; JavaScript calls
 * from the page write back into stored preferences. The category key comes in as an intent extra,
 * and loadData picks the source lines for it: the stored recent list, the user's saved titles, a
 * bundled raw text file, or a mix chosen by BookMode. It then sorts and de-duplicates the lines
 * and fills the placeholders of the raw "book" template. Through the "android" interface the page
 * can switch the mode, open a title, or add a title to or remove it from the user's list. BookMode
 * and FontSize are read from preferences at start and written back whenever they change, and each
 * change rebuilds the page through loadData.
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

public class BookListActivity extends AppCompatActivity {
    public static final String TAG = BookListActivity.class.getSimpleName();
    private Context context;
    /**
     * Created while the activity is constructed on the main thread, so the Runnable that jiSetMode
     * posts runs loadData on that thread.
     */
    private Handler handler = new Handler();
    /**
     * fileName is the category key from the intent, such as "book_a" or "book_recent"; it chooses
     * the loadData branch and whether the mode controls show, and it is passed on to the player.
     * FontSize is the stored size string, "100%" by default.
     */
    private String fileName, FontSize;
    /**
     * Meaning of 1 to 4 is given at the mode comment in loadData; the default 4 shows both lists.
     */
    private int BookMode;
    private WebView webViewBookList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        setTitle("Danh Sách");

        context = this;

        captureElements();
        registerEvents();

        BookMode = Utilities.getUserPreference_Int(context, "Int_BookMode", 4);
        FontSize = Utilities.getUserPreference_String(context, "String_FontSize", "100%");

        webViewBookList.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the @JavascriptInterface methods of this activity through the object
        // named android; methods without the annotation are not exposed.
        webViewBookList.addJavascriptInterface(this, "android");

        Intent currentIntent = getIntent();
        // Must be present: a null key makes the first equals in loadData throw, and the catch
        // there reports it through alertError.
        fileName = currentIntent.getStringExtra("com.alremex.kinhphat.FILENAME");

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This also runs right after onCreate on first start. On return from the player it
        // rebuilds the page, so a title that jiWatch just added shows in the recent list.
        loadData();
    }

    private void captureElements() {
        webViewBookList = (WebView) findViewById(R.id.webview_book_list);
    }

    private void registerEvents() {
    }

    /**
     * Any failure, such as a missing raw resource or a null key, falls into the single catch at
     * the end. The catch calls alertError and leaves whatever page was loaded before.
     */
    private void loadData() {
        try {
            String title;
            ArrayList<String> array_User, array_Final;

            Resources res = getResources();

            // Recent list: array_Final holds the stored titles in their stored order. array_User
            // holds all of the user's saved books and is used only to mark rows as already saved.
            if (fileName.equals("book_recent")) {
                title = "Xem Gần Đây";

                String listContent_System = Utilities.getUserPreference_String(context, "String_Book_Recent", "");
                String listContent_User = Utilities.getAllUserSongs(context, "Book");

                array_User = Utilities.parseLines(listContent_User);
                array_Final = Utilities.parseLines(listContent_System);
            } else if (fileName.equals("book_all")) {
                title = "Danh Sách Của Tôi";

                String listContent_User = Utilities.getAllUserSongs(context, "Book");

                array_User = Utilities.parseLines(listContent_User);
                // Both arrays come from the same text, so every row counts as saved and gets the
                // minus button.
                array_Final = Utilities.parseLines(listContent_User);
            } else {
                InputStream inputStream;
                byte[] byteArray;
                int resId;

                switch (fileName) {
                    case "book_phat_giao":
                        title = "Phật Giáo";

                        // The raw resource is named after the key. getIdentifier returns 0 when
                        // none exists, and openRawResource then throws into the catch.
                        resId = res.getIdentifier(fileName, "raw", getPackageName());
                        inputStream = res.openRawResource(resId);
                        // The whole file is read into one buffer sized by available().
                        byteArray = new byte[inputStream.available()];
                        inputStream.read(byteArray);
                        inputStream.close();

                        String listContent_System = new String(byteArray);

                        // These three named categories ignore BookMode: they always list the whole
                        // bundled file and use the user's books only to mark rows.
                        array_User = Utilities.parseLines(Utilities.getAllUserSongs(context, "Book"));
                        array_Final = Utilities.parseLines(listContent_System);
                        break;
                    case "book_thuyet_phap":
                        title = "Thuyết Pháp";

                        resId = res.getIdentifier(fileName, "raw", getPackageName());
                        inputStream = res.openRawResource(resId);
                        byteArray = new byte[inputStream.available()];
                        inputStream.read(byteArray);
                        inputStream.close();

                        listContent_System = new String(byteArray);

                        array_User = Utilities.parseLines(Utilities.getAllUserSongs(context, "Book"));
                        array_Final = Utilities.parseLines(listContent_System);
                        break;
                    case "book_ky_nang_song":
                        title = "Kỹ Năng Sống";

                        resId = res.getIdentifier(fileName, "raw", getPackageName());
                        inputStream = res.openRawResource(resId);
                        byteArray = new byte[inputStream.available()];
                        inputStream.read(byteArray);
                        inputStream.close();

                        listContent_System = new String(byteArray);

                        array_User = Utilities.parseLines(Utilities.getAllUserSongs(context, "Book"));
                        array_Final = Utilities.parseLines(listContent_System);
                        break;
                    default:
                        // Example: "book_a" gives prefix "a", title "A" and user key
                        // "String_Book_A"; "book_09" gives the title "0 - 9".
                        String prefix = fileName.replace("book_", "");
                        title = prefix.toUpperCase();
                        if (title.equals("09")) title = "0 - 9";

                        // The raw file is read in every mode, even in 1 and 3 where its bytes are
                        // not used, so a missing resource fails those modes too.
                        resId = res.getIdentifier(fileName, "raw", getPackageName());
                        inputStream = res.openRawResource(resId);
                        byteArray = new byte[inputStream.available()];
                        inputStream.read(byteArray);
                        inputStream.close();

                        String listContent_User;

                        // Mode 1: no list, 2: system list only, 3: user list only, otherwise both
                        if (BookMode == 1) {
                            // Both lists are empty, so the page shows only the no-data message.
                            listContent_System = "";
                            listContent_User = "";

                            array_User = Utilities.parseLines(listContent_User);
                            array_Final = Utilities.parseLines(listContent_System);
                        } else if (BookMode == 2) {
                            listContent_System = new String(byteArray);

                            array_User = Utilities.parseLines("");
                            array_Final = Utilities.parseLines(listContent_System);
                        } else if (BookMode == 3) {
                            listContent_User = Utilities.getUserPreference_String(context, "String_Book_" + prefix.toUpperCase(), "");

                            array_User = Utilities.parseLines(listContent_User);
                            // Both arrays come from the user text, so every row is marked as
                            // saved.
                            array_Final = Utilities.parseLines(listContent_User);
                        } else {
                            listContent_System = new String(byteArray);
                            listContent_User = Utilities.getUserPreference_String(context, "String_Book_" + prefix.toUpperCase(), "");

                            array_User = Utilities.parseLines(listContent_User);
                            // The separator is added only when the user text is non-empty, which
                            // keeps the last system line and the first user line from running
                            // together. Example: system "A\r\nC" with user "B" gives
                            // "A\r\nC\r\nB"; with an empty user text it stays "A\r\nC".
                            array_Final = Utilities.parseLines(listContent_System + (listContent_User.equals("") ? "" : "\r\n" + listContent_User));
                        }
                        break;
                }
            }

            // The shared page template; its placeholder comments are replaced below.
            int resId = res.getIdentifier("book", "raw", getPackageName());
            InputStream inputStream = res.openRawResource(resId);
            byte[] byteArray = new byte[inputStream.available()];
            inputStream.read(byteArray);
            inputStream.close();
            String fileContent = new String(byteArray);

            // The recent list keeps its stored order. Every other list is sorted without regard to
            // case, which puts equal titles next to each other for the loop below.
            if (!fileName.equals("book_recent"))
                Collections.sort(array_Final, String.CASE_INSENSITIVE_ORDER);

            String content = "";
            int count = 0;

            if (array_Final.size() == 0) {
                content += "<p>Chưa có dữ liệu.</p>";
            } else {
                String previousSong = "";

                // A row is skipped only when it equals the one before it, so after sorting, exact
                // repeats drop out while "Kinh" and "kinh" both stay. In the unsorted recent list
                // only back-to-back repeats go. count numbers shown rows only: ["a","b","b","c"]
                // shows 1 a, 2 b, 3 c.
                for (String song : array_Final) {
                    if (!song.equals(previousSong)) {
                        count++;

                        // Encoded once and used both in the single-quoted data-name attribute and
                        // as link text, so quotes, &, < and > in a title cannot break the markup.
                        String songHtml = TextUtils.htmlEncode(song);

                        // Titles already in the user's list get a minus link with class jDislike
                        // and green text; all others get a plus link with class jLike and blue
                        // text.
                        if (array_User.contains(song))
                            content += "<p><strong>" + count + ".</strong> <a href='#' class='button-dislike jDislike' data-name='" + songHtml + "'>-</a> &nbsp; <a href='#' class='green-foreground jWatch'>" + songHtml + "</a></p>";
                        else
                            content += "<p><strong>" + count + ".</strong> <a href='#' class='button-like jLike' data-name='" + songHtml + "'>+</a> &nbsp; <a href='#' class='blue-foreground jWatch'>" + songHtml + "</a></p>";
                    }

                    previousSong = song;
                }
            }

            // The stored size string is turned into CSS by getFontSizeCss and placed in a body
            // rule.
            String htmlString = fileContent
                    .replace("/* FontSizePlaceholder */", "body { font-size: " + Utilities.getFontSizeCss(FontSize) + "; }")
                    .replace("/* TitlePlaceholder */", title)
                    .replace("/* ContentPlaceholder */", content);

            // Mode controls show only for lettered lists, the only branch that reads BookMode.
            if (!fileName.equals("book_recent") && !fileName.equals("book_all") && !fileName.equals("book_phat_giao") && !fileName.equals("book_thuyet_phap") && !fileName.equals("book_ky_nang_song"))
                htmlString = htmlString.replace("/* ModePlaceholder */", "display: visible;");
            else
                htmlString = htmlString.replace("/* ModePlaceholder */", "display: none;");

            // The System box is checked for modes 2 and 4 and the User box for 3 and 4; mode 1
            // leaves both unchecked.
            htmlString = htmlString
                    .replace("/* SystemPlaceholder */", (BookMode == 2 || BookMode == 4) ? "checked" : "")
                    .replace("/* UserPlaceholder */", (BookMode == 3 || BookMode == 4) ? "checked" : "");

            // With this base URL, relative references in the template resolve against the app's
            // drawable resources.
            webViewBookList.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception ex) {
            Utilities.alertError(context);
        }
    }

    /**
     * The clicked view's tag must hold the size string; it is saved as the new preference and the
     * page is rebuilt with it.
     */
    public void zoom(View view) {
        FontSize = view.getTag().toString();

        Utilities.setUserPreference_String(context, "String_FontSize", FontSize);

        loadData();
    }

    @JavascriptInterface
    public void jiSetMode(int mode) {
        BookMode = mode;

        Utilities.setUserPreference_Int(context, "Int_BookMode", BookMode);

        handler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 100);
    }

    @JavascriptInterface
    public void jiWatch(String selectedSong) {
        // Undoes escaping added on the page side, backslashes first and then quotes: a received
        // a\"b becomes a"b.
        selectedSong = selectedSong.replace("\\\\", "\\").replace("\\\"", "\"");

        // The title is recorded as recent before the player opens. fileName goes along so the
        // player can choose its search phrase.
        Utilities.addToRecentSongs(context, "String_Book_Recent", selectedSong);

        Intent intent = new Intent(context, BookPlayerActivity.class);
        intent.putExtra("com.alremex.kinhphat.TITLE", selectedSong);
        intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
        startActivity(intent);
    }

    @JavascriptInterface
    public void jiLike(String selectedSong) {
        selectedSong = selectedSong.replace("\\\\", "\\").replace("\\\"", "\"");

        // The list key is "String_Book_" plus the upper-cased prefix, the same scheme the lettered
        // branch of loadData reads. The page is not rebuilt here.
        String prefix = Utilities.getSongPrefix(selectedSong);
        String listName = "String_Book_" + prefix.toUpperCase();
        String listContent = Utilities.getUserPreference_String(context, listName, "");

        Utilities.addToUserSongs(context, listName, listContent, selectedSong);
    }

    @JavascriptInterface
    public void jiDislike(String selectedSong) {
        selectedSong = selectedSong.replace("\\\\", "\\").replace("\\\"", "\"");

        String prefix = Utilities.getSongPrefix(selectedSong);

        // The title leaves both the user's list and the recent list.
        Utilities.removeFromUserSongs(context, "String_Book_" + prefix.toUpperCase(), selectedSong);
        Utilities.removeFromRecentSongs(context, "String_Book_Recent", selectedSong);
    }
}
