/*
 * Runs the same list and player checks over the book, karaoke and opera families, each described
 * by a Family record of view ids, activity classes, a preference name and one category. A test
 * walks from the main screen through the family's menu to a list page. It then calls the list's
 * ji-prefixed methods by reflection, with a title string, and checks the rendered HTML and the
 * player's web view. Saved titles, history and list mode are stored as user preferences keyed by
 * the family name. The font size sits under one key shared by all families.
 */
package com.alremex.kinhphat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/** Books, karaoke and opera share their screens' shape; each job is checked for all three families. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Per-family data. key prefixes the menu tags, such as book_a, and name builds preference
     * keys, such as String_Book_B. category, categoryTitle and categoryWords describe the one
     * category each test opens; categoryWords is the text put before the quoted title in a video
     * search.
     */
    private static final class Family {
        final String key, name;
        final int mainButton, listPage, playerPage, save, sleep, wake, song, saveConfirm;
        final Class<? extends Activity> menu, list, player;
        final String category, categoryTitle, categoryWords;

        Family(String key, String name, int mainButton, Class<? extends Activity> menu, Class<? extends Activity> list,
               Class<? extends Activity> player, int listPage, int playerPage, int save, int sleep, int wake, int song,
               int saveConfirm, String category, String categoryTitle, String categoryWords) {
            this.key = key; this.name = name; this.mainButton = mainButton; this.menu = menu; this.list = list;
            this.player = player; this.listPage = listPage; this.playerPage = playerPage; this.save = save;
            this.sleep = sleep; this.wake = wake; this.song = song; this.saveConfirm = saveConfirm;
            this.category = category; this.categoryTitle = categoryTitle; this.categoryWords = categoryWords;
        }
    }

    /**
     * Each test loops over all three entries. Every family's keys are separate except
     * String_FontSize, which all three share.
     */
    private static final Family[] FAMILIES = {
            new Family("book", "Book", R.id.button_main_book, BookMenuActivity.class, BookListActivity.class, BookPlayerActivity.class,
                    R.id.webview_book_list, R.id.webview_book_player, R.id.button_book_player_save, R.id.button_book_player_sleep,
                    R.id.button_book_player_wake, R.id.edittext_book_song, R.id.textview_book_save_confirm,
                    "book_thuyet_phap", "Thuyết Pháp", "thuyết pháp"),
            new Family("karaoke", "Karaoke", R.id.button_main_karaoke, KaraokeMenuActivity.class, KaraokeListActivity.class,
                    KaraokePlayerActivity.class, R.id.webview_karaoke_list, R.id.webview_karaoke_player, R.id.button_karaoke_player_save,
                    R.id.button_karaoke_player_sleep, R.id.button_karaoke_player_wake, R.id.edittext_karaoke_song,
                    R.id.textview_karaoke_save_confirm, "karaoke_tan_co", "Tân Cổ", "karaoke Tân Cổ"),
            new Family("opera", "Opera", R.id.button_main_opera, OperaMenuActivity.class, OperaListActivity.class,
                    OperaPlayerActivity.class, R.id.webview_opera_list, R.id.webview_opera_player, R.id.button_opera_player_save,
                    R.id.button_opera_player_sleep, R.id.button_opera_player_wake, R.id.edittext_opera_song,
                    R.id.textview_opera_save_confirm, "opera_phat_giao", "Phật Giáo", "cải lương Phật Giáo"),
    };

    /**
     * Starts from a fresh main screen each time, so every call opens a new list. The menu entry is
     * found by its view tag, for example book_a for letter A or book_recent for the history; an
     * unknown tag fails with a NullPointerException.
     */
    private static Activity openList(Family family, String tag) {
        MainActivity main = Screens.main();
        main.findViewById(family.mainButton).performClick();
        Activity menu = Screens.next(main, family.menu);
        menu.getWindow().getDecorView().findViewWithTag(tag).performClick();
        return Screens.next(menu, family.list);
    }

    /**
     * Invokes a list method that takes one String, such as jiLike or jiWatch, by reflection, since
     * no view triggers these methods here.
     */
    private static void call(Activity activity, String method, String argument) {
        ReflectionHelpers.callInstanceMethod(activity, method, ClassParameter.from(String.class, argument));
    }

    /**
     * Builds the expected start of one list row, with the title in data-name. A sign of + yields
     * the like button classes, and any other sign yields the dislike ones.
     */
    private static String row(int number, String sign, String title) {
        return "<p><strong>" + number + ".</strong> <a href='#' class='" + (sign.equals("+") ? "button-like jLike" : "button-dislike jDislike")
                + "' data-name='" + title + "'>" + sign + "</a>";
    }

    @Test
    public void menuEntriesOpenTheirLists() {
        for (Family family : FAMILIES) {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // A category page has no mode switch and uses the default 1em font. None of its titles
            // is saved, so every row offers + and none offers -.
            Activity list = openList(family, family.category);
            String page = Screens.page(list, family.listPage);
            assertTrue(page.contains("<h2>" + family.categoryTitle + "</h2>"));
            assertTrue(page.contains(".mode { display: none; }"));
            assertTrue(page.contains("body { font-size: 1em; }"));
            String first = family.key.equals("book") ? "Buông Bỏ Để An Vui" : family.key.equals("karaoke") ? "Chiều Quê Ngoại" : "Bóng Từ Bi";
            assertTrue(page.contains(row(1, "+", first)) && page.contains("<strong>4.</strong>"));
            assertFalse(page.contains("jDislike'"));

            // A letter page shows the mode switch. With no stored mode both the system and user
            // boxes are checked, and letter A lists 3 titles.
            list = openList(family, family.key + "_a");
            page = Screens.page(list, family.listPage);
            assertTrue(page.contains("<h2>A</h2>") && page.contains(".mode { display: visible; }"));
            assertTrue(page.contains("id=\"system\" checked>") && page.contains("id=\"user\" checked>"));
            assertTrue(page.contains("<strong>3.</strong>"));

            // Saving a title under A and storing mode 3 turns the system box off. Only the user's
            // own title is listed, marked - because it is saved, and there is no second row.
            Utilities.setUserPreference_String(context, "String_" + family.name + "_A", "Anh Sáng Của Tôi");
            Utilities.setUserPreference_Int(context, "Int_" + family.name + "Mode", 3);
            page = Screens.page(openList(family, family.key + "_a"), family.listPage);
            assertTrue(page.contains("id=\"system\" >") && page.contains("id=\"user\" checked>"));
            assertTrue(page.contains(row(1, "-", "Anh Sáng Của Tôi")) && !page.contains("<strong>2.</strong>"));
            // Mode 1 is stored before the digits page opens; that page has no titles and shows the
            // no-data line.
            Utilities.setUserPreference_Int(context, "Int_" + family.name + "Mode", 1);
            page = Screens.page(openList(family, family.key + "_09"), family.listPage);
            assertTrue(page.contains("<h2>0 - 9</h2>") && page.contains("<p>Chưa có dữ liệu.</p>"));

            // History is kept as CRLF-separated titles, newest first. Each row is marked + or - by
            // whether the title is also saved, which here holds only for the second one.
            Utilities.setUserPreference_String(context, "String_" + family.name + "_Recent", "Zen Trên Núi\r\nAnh Sáng Của Tôi");
            page = Screens.page(openList(family, family.key + "_recent"), family.listPage);
            assertTrue(page.contains("<h2>Xem Gần Đây</h2>"));
            assertTrue(page.contains(row(1, "+", "Zen Trên Núi")) && page.contains(row(2, "-", "Anh Sáng Của Tôi")));
            // The all page lists saved titles across letters, here the one title under A.
            page = Screens.page(openList(family, family.key + "_all"), family.listPage);
            assertTrue(page.contains("<h2>Danh Sách Của Tôi</h2>") && page.contains(row(1, "-", "Anh Sáng Của Tôi")));
        }
    }

    @Test
    public void titlesAreSavedRemovedFilteredAndZoomed() {
        for (Family family : FAMILIES) {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // Liking stores the title under the key of its first letter, B. Re-running onResume
            // renders the page again, and the title's + turns into -.
            Activity list = openList(family, family.key + "_b");
            String title = "Bình " + (family.key.equals("book") ? "Và Những Bài Học" : family.key.equals("karaoke") ? "Tình Thương" : "Trên Núi");
            call(list, "jiLike", title);
            assertEquals(title, Utilities.getUserPreference_String(context, "String_" + family.name + "_B", ""));
            ReflectionHelpers.callInstanceMethod(list, "onResume");
            assertTrue(Screens.page(list, family.listPage).contains("class='button-dislike jDislike' data-name='" + title + "'"));

            // The title is put into history first, so the next step shows that disliking removes
            // it from both the letter key and the history. The default x in the reads proves each
            // key holds an empty string rather than being absent.
            Utilities.addToRecentSongs(context, "String_" + family.name + "_Recent", title);
            call(list, "jiDislike", title);
            assertEquals("", Utilities.getUserPreference_String(context, "String_" + family.name + "_B", "x"));
            assertEquals("", Utilities.getUserPreference_String(context, "String_" + family.name + "_Recent", "x"));

            // jiSetMode takes an int, and mode 2 is saved at once. After the main looper advances
            // 100 ms, the page shows the system box checked and the user box off.
            ReflectionHelpers.callInstanceMethod(list, "jiSetMode", ClassParameter.from(int.class, 2));
            assertEquals(2, Utilities.getUserPreference_Int(context, "Int_" + family.name + "Mode", 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(Screens.page(list, family.listPage).contains("id=\"system\" checked>") && Screens.page(list, family.listPage).contains("id=\"user\" >"));

            // zoom reads the size from the tag of the view it is given, so an unattached button
            // with a tag is enough. 200% is stored as given and becomes 2em in the page.
            Button zoom = new Button(list);
            zoom.setTag("200%");
            ReflectionHelpers.callInstanceMethod(list, "zoom", ClassParameter.from(View.class, zoom));
            assertEquals("200%", Utilities.getUserPreference_String(context, "String_FontSize", ""));
            assertTrue(Screens.page(list, family.listPage).contains("body { font-size: 2em; }"));
            // Restores the shared font size so the next family starts from 100%.
            Utilities.setUserPreference_String(context, "String_FontSize", "100%");
        }
    }

    /**
     * Opens the family's category list and watches a title through jiWatch, then returns the
     * player activity it starts.
     */
    private static Activity watch(Family family, String title) {
        Activity list = openList(family, family.category);
        call(list, "jiWatch", title);
        return Screens.next(list, family.player);
    }

    @Test
    public void watchingATitleSearchesYouTubeAndIsRemembered() throws Exception {
        for (Family family : FAMILIES) {
            // An existing history entry shows that a watched title goes before it, with CRLF
            // between the two.
            Utilities.setUserPreference_String(RuntimeEnvironment.getApplication(), "String_" + family.name + "_Recent", "Cũ");
            Activity player = watch(family, "Mới Nhất");
            assertEquals("Mới Nhất\r\nCũ", Utilities.getUserPreference_String(player, "String_" + family.name + "_Recent", ""));
            // The player loads a YouTube search whose query is the category words plus the title
            // in double quotes, URL-encoded as UTF-8.
            assertEquals("https://www.youtube.com/results?search_query=" + URLEncoder.encode(family.categoryWords + " \"Mới Nhất\"", "utf-8"),
                    shadowOf((WebView) player.findViewById(family.playerPage)).getLastLoadedUrl());
        }
    }

    @Test
    public void playerSavesTheVideoDimsAndAsksOnBack() {
        for (Family family : FAMILIES) {
            Activity player = watch(family, "Gió Chiều Quê");
            WebView web = player.findViewById(family.playerPage);
            Button save = player.findViewById(family.save);
            // Before any page title arrives, save is disabled and the wake button is hidden.
            assertFalse(save.isEnabled());
            assertEquals(View.GONE, player.findViewById(family.wake).getVisibility());
            web.loadUrl("https://www.youtube.com/watch?v=abc");
            // Once a page title arrives, save is enabled with the label Lưu.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Gió Chiều Quê, Tập 1 - YouTube");
            assertTrue(save.isEnabled());
            assertEquals("Lưu", save.getText().toString());

            save.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText name = dialog.findViewById(family.song);
            // A name of only spaces and a double quote counts as empty, and the field gets the
            // required-field error.
            name.setText("  \"  ");
            dialog.findViewById(family.saveConfirm).performClick();
            assertEquals("Bắt buộc", name.getError().toString());
            // A valid name closes the dialog. It is stored under its first letter, G, with a space
            // put before the comma, and it goes to the head of the history.
            name.setText("Gió Chiều Quê, Tập 1");
            dialog.findViewById(family.saveConfirm).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("Gió Chiều Quê , Tập 1", Utilities.getUserPreference_String(player, "String_" + family.name + "_G", ""));
            assertTrue(Utilities.getUserPreference_String(player, "String_" + family.name + "_Recent", "").startsWith("Gió Chiều Quê , Tập 1\r\n"));

            // A later page whose title contains the stored name shows Đã Lưu. Clicking save then
            // asks a yes-or-no question naming that title.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Gió Chiều Quê , Tập 1 (bản đẹp) - YouTube");
            assertEquals("Đã Lưu", save.getText().toString());
            save.performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(ask).getMessage().toString().contains("Gió Chiều Quê , Tập 1"));
            assertEquals("Có", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

            // Sleep dims the window to brightness 0.01 and shows wake. Wake hands brightness back
            // to the system setting and hides itself.
            player.findViewById(family.sleep).performClick();
            assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0.0001f);
            assertEquals(View.VISIBLE, player.findViewById(family.wake).getVisibility());
            player.findViewById(family.wake).performClick();
            assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, player.getWindow().getAttributes().screenBrightness, 0.0001f);
            assertEquals(View.GONE, player.findViewById(family.wake).getVisibility());

            // With page history, back asks before leaving. The positive button offers the previous
            // page, and the negative one finishes the player.
            shadowOf(web).setCanGoBack(true);
            player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Trang Trước", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Screens.idle();
            assertTrue(player.isFinishing());
        }
    }
}
