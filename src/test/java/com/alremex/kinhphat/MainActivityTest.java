/*
 * Checks the main screen and the screens it opens: the bell and bead totals, the lunar
 * special-date banner, text and HTML pages, the notes forum, outside links and the rating prompt.
 * Each test builds a fresh main activity, clicks views by id and follows the activity or intent
 * that gets started. Totals, font size and usage counts are user preferences. Tests set them
 * before a screen is built to steer it and read them back afterwards. Private members such as the
 * gong player and checkSpecialDate are reached by reflection, and note posting goes to the
 * NotesServer started in the test.
 */
package com.alremex.kinhphat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Scanner;

import notes.NotesServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Returns the text of a TextView on the given activity, for short equality checks.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsFromTheLauncherWithItsTotalsForumAndBanner() {
        MainActivity main = Screens.main();
        // With fresh preferences the bell total and the bracelet count are both 0. The forum view
        // loads the top-notes page, an ad view fills the banner box, and no alert is raised at
        // start.
        assertEquals("0", text(main, R.id.textview_main_bell));
        assertEquals("Lần Chuỗi (0)", text(main, R.id.button_main_bracelet));
        assertEquals("https://www.notes.example/Tab/KinhPhat/ViewTopNotes",
                shadowOf((WebView) main.findViewById(R.id.webview_main_forum)).getLastLoadedUrl());
        LinearLayout adBox = main.findViewById(R.id.layout_main_adview);
        assertTrue(adBox.getChildAt(0) instanceof AdView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bellRingsFadesInAndCountsWithDotGrouping() {
        // Starting from 1233, one ring gives 1233 + 1 = 1234. It is shown with a thousands dot as
        // 1.234, while the stored value stays a plain int.
        Utilities.setUserPreference_Int(RuntimeEnvironment.getApplication(), "Int_BellTotal", 1233);
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_bell).performClick();
        // The gong is read from its private field right after the click, while it is still playing
        // and the bell image still has an animation set.
        MediaPlayer gong = ReflectionHelpers.getField(main, "player_Gong");
        assertTrue(gong.isPlaying());
        assertNotNull(main.findViewById(R.id.imageview_main_bell).getAnimation());
        assertEquals("1.234", text(main, R.id.textview_main_bell));
        assertEquals(1234, Utilities.getUserPreference_Int(main, "Int_BellTotal", 0));
        // A gong that has played to its end is released when the bell rings again.
        shadowOf(gong).invokeCompletionListener();
        main.findViewById(R.id.button_main_bell).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gong).getState());
    }

    /**
     * Calls the private checkSpecialDate with today and tomorrow. Tomorrow comes from adding one
     * day with Calendar, so month and year roll over; the last day of a year gives the first of
     * the next. Months are passed 1-based while Calendar's are 0-based, hence the minus one and
     * the plus one.
     */
    private static int specialDate(MainActivity main, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return ReflectionHelpers.callInstanceMethod(main, "checkSpecialDate",
                ClassParameter.from(int.class, year), ClassParameter.from(int.class, month), ClassParameter.from(int.class, day),
                ClassParameter.from(int.class, calendar.get(Calendar.YEAR)), ClassParameter.from(int.class, calendar.get(Calendar.MONTH) + 1),
                ClassParameter.from(int.class, calendar.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void specialDatesFollowTheLunarFile() throws Exception {
        // Result codes, as the banner texts below name them: 1 is the first day tomorrow, 2 the
        // full moon tomorrow, 3 the first day today, 4 the full moon today, and 0 none. The day
        // before each event gives 1 or 2, the day itself gives 3 or 4, and a day near neither
        // gives 0.
        MainActivity main = Screens.main();
        // 2026: rằm on 3 January, mùng một (Tết) on 17 February; 2030: Tết on 2 February.
        assertEquals(2, specialDate(main, 2026, 1, 2));
        assertEquals(4, specialDate(main, 2026, 1, 3));
        assertEquals(1, specialDate(main, 2026, 2, 16));
        assertEquals(3, specialDate(main, 2026, 2, 17));
        assertEquals(0, specialDate(main, 2026, 2, 20));
        assertEquals(1, specialDate(main, 2030, 2, 1));
        // The banner for today agrees with the file.
        Calendar today = Calendar.getInstance();
        // The real date decides which branch runs, so the code for today is computed here. The
        // banner must be hidden for 0; otherwise it shows the matching text and an icon.
        int mode = specialDate(main, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        View banner = main.findViewById(R.id.layout_main_special_date);
        String[] texts = {null, "Ngày mai Mùng Một", "Ngày mai Rằm", "Hôm nay Mùng Một", "Hôm nay Rằm"};
        assertEquals(mode == 0 ? View.GONE : View.VISIBLE, banner.getVisibility());
        if (mode != 0) {
            assertEquals(texts[mode], text(main, R.id.textview_main_special_date));
            assertNotNull(((ImageView) main.findViewById(R.id.imageview_main_special_date)).getDrawable());
        }
    }

    @Test
    public void textPagesShowTheirTextAndZoom() {
        MainActivity main = Screens.main();
        // Three links open the same text activity with different text. Each page starts with its
        // own words, contains line breaks as <br> and uses the default 1em font.
        int[] links = {R.id.textview_main_introduction, R.id.textview_main_guide, R.id.textview_main_summary};
        String[] starts = {"Kinh Phật là ứng dụng", "Bấm vào tên một bộ kinh", "Đại ý các bộ kinh"};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            TxtActivity page = Screens.next(main, TxtActivity.class);
            String html = Screens.page(page, R.id.webview_txt);
            assertTrue(html.contains("<div>" + starts[i]));
            assertTrue(html.contains("<br>"));
            assertTrue(html.contains("font-size: 1em;"));
        }
        main.findViewById(R.id.textview_main_guide).performClick();
        TxtActivity page = Screens.next(main, TxtActivity.class);
        assertEquals("Hướng Dẫn", page.getTitle().toString());
        // zoom takes the percent from the tag of the clicked view. 150% is stored as given and
        // becomes 1.5em in the page.
        Button zoom = new Button(page);
        zoom.setTag("150%");
        page.zoom(zoom);
        assertEquals("150%", Utilities.getUserPreference_String(page, "String_FontSize", ""));
        assertTrue(Screens.page(page, R.id.webview_txt).contains("font-size: 1.5em;"));
    }

    @Test
    public void htmlPagesGetTheFontSizeAndOpenLinksOutside() {
        MainActivity main = Screens.main();
        // Six entries open the html activity. Each page gets its title as a heading and the
        // default font.
        int[] buttons = {R.id.button_main_cuoc_doi, R.id.button_main_dieu_ran, R.id.button_main_tuong_tot,
                R.id.button_main_ve_dep, R.id.button_main_dia_nguc, R.id.textview_main_citation};
        String[] titles = {"Cuộc Đời Đức Phật", "14 Điều Răn Của Phật", "32 Tướng Tốt", "80 Vẻ Đẹp", "18 Tầng Địa Ngục", "Tìm Hiểu Thêm"};
        HtmlActivity page = null;
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            page = Screens.next(main, HtmlActivity.class);
            String html = Screens.page(page, R.id.webview_html);
            assertTrue(html.contains("<h1>" + titles[i] + "</h1>"));
            assertTrue(html.contains("body { font-size: 1em; }"));
            // A container with no background counts as transparent, so only the page opened by
            // button_main_dia_nguc must show black.
            int background = page.findViewById(R.id.layout_html_container).getBackground() == null ? Color.TRANSPARENT
                    : ((ColorDrawable) page.findViewById(R.id.layout_html_container).getBackground()).getColor();
            assertEquals(buttons[i] == R.id.button_main_dia_nguc ? Color.BLACK : Color.TRANSPARENT, background);
        }
        WebView webView = page.findViewById(R.id.webview_html);
        // A link to an outside site is not loaded in the view. The client returns true and starts
        // a VIEW intent for that address.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://phatgiao.org.vn/"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://phatgiao.org.vn/", outside.getDataString());
    }

    @Test
    public void beadsCountedOnTheBraceletShowOnTheMainScreen() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_bracelet).performClick();
        BraceletActivity bracelet = Screens.next(main, BraceletActivity.class);
        // Three bead taps give a total of 3. A main screen built afterwards shows the same count
        // in its label, because main reads the count again when it is rebuilt.
        for (int i = 0; i < 3; i++) bracelet.findViewById(R.id.imagebutton_bracelet_bead).performClick();
        assertEquals("3", text(bracelet, R.id.textview_bracelet_total));
        main = Screens.main();
        assertEquals("Lần Chuỗi (3)", text(main, R.id.button_main_bracelet));
    }

    /**
     * Clicks post on main and returns the newest dialog, which holds the author and content
     * fields.
     */
    private static Dialog openPostDialog(MainActivity main) {
        main.findViewById(R.id.button_main_post).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the whole all-notes page at font step 0. The Scanner delimiter \A matches only at the
     * start of input, so next() returns the entire body.
     */
    private static String allNotes() throws Exception {
        try (InputStream in = new URL("https://forum.example/Tab/KinhPhat/ViewAllNotes?fssk=0").openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void postingANoteSendsItToTheServerAndReloads() throws Exception {
        // The notes server is started before main is built, so posting has somewhere to go.
        NotesServer.start();
        MainActivity main = Screens.main();
        Dialog dialog = openPostDialog(main);
        ((EditText) dialog.findViewById(R.id.edittext_main_note_author)).setText("Minh");
        // An author alone is not enough. Empty content gets the required error, the dialog stays
        // open and nothing reaches the server.
        dialog.findViewById(R.id.textview_main_post_confirm).performClick();
        assertEquals("Bắt buộc", ((EditText) dialog.findViewById(R.id.edittext_main_note_content)).getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(allNotes().contains("<strong>Minh</strong>"));

        ((EditText) dialog.findViewById(R.id.edittext_main_note_content)).setText("Nam mô A Di Đà Phật <3");
        // With content filled in, the dialog closes. The post is then found on the server, where
        // <3 comes back escaped as &lt;3.
        dialog.findViewById(R.id.textview_main_post_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The reload shows the totals anew.
        Utilities.setUserPreference_Int(main, "Int_BellTotal", 7);
        final MainActivity screen = main;
        // The bell total is changed only after posting, so seeing 7 shows that main reloaded its
        // totals after the post. waitFor polls because that reload does not happen at once.
        Screens.waitFor(() -> text(screen, R.id.textview_main_bell).equals("7"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(allNotes().contains("<strong>Minh</strong><p>Nam mô A Di Đà Phật &lt;3</p>"));
        // The author's name is kept and filled into the next post dialog.
        assertEquals("Minh", ((EditText) openPostDialog(main).findViewById(R.id.edittext_main_note_author)).getText().toString());
    }

    @Test
    public void postingWithTheServerDownAlerts() throws Exception {
        // With the server down the post fails. The error alert is awaited rather than checked at
        // once, because it appears only after the failed request.
        NotesServer.stop();
        MainActivity main = Screens.main();
        Dialog dialog = openPostDialog(main);
        ((EditText) dialog.findViewById(R.id.edittext_main_note_content)).setText("Xin chào");
        dialog.findViewById(R.id.textview_main_post_confirm).performClick();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Chương trình bị lỗi.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void forumFollowsTheFontSizeAndAsksOnBack() {
        // A stored size of 150% becomes step 1 in the forum address, and zooming to 200% reloads
        // with step 2.
        Utilities.setUserPreference_String(RuntimeEnvironment.getApplication(), "String_FontSize", "150%");
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_forum).performClick();
        ForumActivity forum = Screens.next(main, ForumActivity.class);
        WebView webView = forum.findViewById(R.id.webview_forum);
        assertEquals("https://forum.example/Tab/KinhPhat/ViewAllNotes?fssk=1", shadowOf(webView).getLastLoadedUrl());
        Button zoom = new Button(forum);
        zoom.setTag("200%");
        forum.zoom(zoom);
        assertEquals("https://forum.example/Tab/KinhPhat/ViewAllNotes?fssk=2", shadowOf(webView).getLastLoadedUrl());

        // Forum addresses load in place (false), while outside ones are handed to a VIEW intent
        // (true).
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://forum.example/Tab/KinhPhat/ViewAllNotes?fssk=0"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://phatgiao.org.vn/"));
        assertEquals("https://phatgiao.org.vn/", shadowOf(forum).getNextStartedActivity().getDataString());
        // jiOpenLink is public and also opens its argument outside through a VIEW intent.
        forum.jiOpenLink("https://example.org/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(forum).getNextStartedActivity().getAction());

        // With page history, back asks whether to go to the previous page or to the list, and the
        // positive choice calls goBack exactly once. Without history, back finishes the forum at
        // once.
        shadowOf(webView).setCanGoBack(true);
        forum.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Trang Trước", ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Danh sách", ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        forum.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(forum.isFinishing());
    }

    /**
     * Checks that the intent is a chooser and returns the intent wrapped inside it, which carries
     * the real action and data.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void outsideLinksStartTheirIntents() {
        MainActivity main = Screens.main();
        // The icon and the text for questions both open the same page.
        main.findViewById(R.id.imagebutton_main_question_answer).performClick();
        assertEquals("https://phatgiao.org.vn/hoi-dap/", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.textview_main_question_answer).performClick();
        assertEquals("https://phatgiao.org.vn/hoi-dap/", shadowOf(main).getNextStartedActivity().getDataString());
        // Refer shares, through a chooser, a subject and a text holding the app's store id.
        // Contact opens a mail chooser with the app name as its subject.
        main.findViewById(R.id.textview_main_refer).performClick();
        Intent refer = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals("Giới Thiệu Ứng Dụng", refer.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(refer.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("id=com.alremex.kinhphat"));
        main.findViewById(R.id.textview_main_contact).performClick();
        assertEquals("mailto:contact@mail.example?subject=Kinh Phật", chosen(shadowOf(main).getNextStartedActivity()).getDataString());
        // While activities are not checked, rate and more apps start store-scheme intents
        // directly.
        main.findViewById(R.id.textview_main_rate).performClick();
        assertEquals("market://details?id=com.alremex.kinhphat", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.textview_main_apps).performClick();
        assertEquals("market://search?q=pub:example_publisher&c=apps", shadowOf(main).getNextStartedActivity().getDataString());

        // Without a store app the same pages open on the web.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Just above, checkActivities(true) made Robolectric refuse intents that no activity
        // resolves. Only these two web store pages get a resolver, so rate and apps must fall back
        // to them for their starts to succeed.
        for (String url : new String[]{"https://play.google.com/store/apps/details?id=com.alremex.kinhphat",
                "https://play.google.com/store/search?q=pub:example_publisher&c=apps"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)), browser);
        }
        main.findViewById(R.id.textview_main_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.alremex.kinhphat", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.textview_main_apps).performClick();
        assertEquals("https://play.google.com/store/search?q=pub:example_publisher&c=apps", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingIsAskedOnTheFiftiethVisitAndAdsNeverBlock() {
        // With 49 usages stored, the first resume shows nothing and the next resume shows the
        // rating prompt.
        Utilities.setUserPreference_Int(RuntimeEnvironment.getApplication(), "Int_CountUsages", 49);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        Screens.hostMedia();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        MainActivity main = controller.get();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Like opens the store page and closes the prompt. A later resume does not ask again,
        // since the newest dialog is still the same one.
        rating.findViewById(R.id.textview_main_rating_like).performClick();
        assertEquals("market://details?id=com.alremex.kinhphat", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(rating.isShowing());
        controller.pause().resume();
        assertEquals(rating, ShadowDialog.getLatestDialog());

        // Setting the count back to 50 brings the prompt again, and this time dislike opens the
        // mail chooser.
        Utilities.setUserPreference_Int(main, "Int_CountUsages", 50);
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_main_rating_dislike).performClick();
        assertEquals("mailto:contact@mail.example?subject=Kinh Phật",
                chosen(shadowOf(main).getNextStartedActivity()).getDataString());

        // Past the ad threshold the screens still open.
        main.findViewById(R.id.button_main_meditate).performClick();
        // The click starts the meditation activity at once.
        assertEquals(MeditateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gongStopsOnAudioFocusLossAndWhenTheScreenIsLeft() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class);
        Screens.hostMedia();
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.button_main_bell).performClick();
        MediaPlayer gong = ReflectionHelpers.getField(main, "player_Gong");
        // A brief focus loss already releases the gong (END), not just pauses it. Ringing again
        // creates a new player, and leaving the screen through pause and stop releases that one
        // too.
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gong).getState());
        main.findViewById(R.id.button_main_bell).performClick();
        gong = ReflectionHelpers.getField(main, "player_Gong");
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gong).getState());
    }
}
