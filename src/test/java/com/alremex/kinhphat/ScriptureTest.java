/*
 * Drives the app's screens in Robolectric the way a user would: each test starts the main screen
 * through Screens, taps a view, and starts the screen that tap asked for with the intent it built.
 * It then reads state back from labels, the HTML last loaded into a WebView, stored preferences
 * and private MediaPlayer fields read by reflection. The player's times rest on Screens.hostMedia,
 * which Screens.main installs, giving every sound 60000 ms. Settings are checked by reopening a
 * screen after the dialog stored them, so preferences must persist between screens within one
 * test.
 */
package com.alremex.kinhphat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScriptureTest {
    /**
     * The tag is the one the main screen's scripture button carries, such as "kinh_a_di_da".
     * Screens.next fails the test if the tap started no screen or a screen other than
     * BibleActivity.
     */
    private static BibleActivity openBible(String tag) {
        MainActivity main = Screens.main();
        main.getWindow().getDecorView().findViewWithTag(tag).performClick();
        return Screens.next(main, BibleActivity.class);
    }

    /**
     * Throws ClassCastException rather than failing an assertion if the id names a view that is
     * not a TextView; buttons pass because Button extends TextView.
     */
    private static String label(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The field name must match the activity's private MediaPlayer field exactly; a rename breaks
     * this at run time, not at compile time. The returned raw resource id tells which speed
     * variant is playing, such as gong_fast against gong_normal.
     */
    private static int soundOf(Object activity, String field) {
        MediaPlayer player = ReflectionHelpers.getField(activity, field);
        assertTrue(player.isLooping() && player.isPlaying());
        return shadowOf(player).getSourceResId();
    }

    @Test
    public void everyScriptureButtonOpensItsText() {
        String[][] scriptures = {{"chu_dai_bi", "Chú Đại Bi"}, {"kinh_48_dai_nguyen", "Kinh 48 Đại Nguyện"}, {"kinh_a_di_da", "Kinh A Di Đà"},
                {"kinh_duoc_su", "Kinh Dược Sư"}, {"kinh_lang_nghiem", "Kinh Lăng Nghiêm"}, {"kinh_pho_mon", "Kinh Phổ Môn"},
                {"kinh_vu_lan_bao_hieu", "Kinh Vu Lan Báo Hiếu"}, {"thap_chu", "Thập Chú"}};
        for (String[] scripture : scriptures) {
            // A fresh main screen is started for every scripture, so one scripture's state never
            // carries into the next check.
            BibleActivity bible = openBible(scripture[0]);
            assertEquals(scripture[1], bible.getTitle().toString());
            String page = Screens.page(bible, R.id.webview_bible);
            assertTrue(page.contains("<div>" + scripture[1] + "<br><br>"));
            // Checks the default theme's background, which differs from the white-on-black page
            // that the settings test selects.
            assertTrue(page.contains("background-color: #ffffcc;"));
            assertEquals("Nghe", label(bible, R.id.button_bible_mp3));
        }
    }

    @Test
    public void settingsRedrawThePageAndStoreTheSpeeds() {
        BibleActivity bible = openBible("kinh_a_di_da");
        bible.findViewById(R.id.button_bible_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs the main looper's queued work before any spinner is changed, so the changes below
        // are not mixed with work queued while the dialog was being shown.
        Screens.idle();
        ((Spinner) dialog.findViewById(R.id.spinner_bible_font_size)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinner_bible_theme_color)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinner_bible_gong_speed)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.spinner_bible_mokugyo_speed)).setSelection(2);
        // The assertions that follow read the redrawn page and the stored labels only after this
        // idle has run the looper.
        Screens.idle();
        String page = Screens.page(bible, R.id.webview_bible);
        // Index 1 of the font spinner gives 1.5em, stored as "150%", and index 1 of the theme
        // spinner gives white text on black, stored as "Đen".
        assertTrue(page.contains("font-size: 1.5em; color: #ffffff; background-color: #000000;"));
        assertEquals("150%", Utilities.getUserPreference_String(bible, "String_FontSize", ""));
        assertEquals("Đen", Utilities.getUserPreference_String(bible, "String_ThemeColor", ""));
        dialog.findViewById(R.id.textview_buddha_close).performClick();
        assertFalse(dialog.isShowing());

        // A new scripture screen reads the stored speeds, so gong speed index 0 must play
        // gong_fast and mokugyo index 2 must play mokugyo_slow.
        bible = openBible("kinh_a_di_da");
        bible.findViewById(R.id.button_bible_gong).performClick();
        assertEquals(R.raw.gong_fast, soundOf(bible, "player_Gong"));
        bible.findViewById(R.id.button_bible_mokugyo).performClick();
        assertEquals(R.raw.mokugyo_slow, soundOf(bible, "player_Mokugyo"));
    }

    @Test
    public void gongAndMokugyoLoopOneAtATimeAndScrollMovesDown() {
        BibleActivity bible = openBible("kinh_pho_mon");
        Button gong = bible.findViewById(R.id.button_bible_gong);
        gong.performClick();
        assertEquals("Tắt", gong.getText().toString());
        MediaPlayer gongPlayer = ReflectionHelpers.getField(bible, "player_Gong");
        // With no speed stored in this test, the gong plays its normal-speed sound.
        assertEquals(R.raw.gong_normal, soundOf(bible, "player_Gong"));
        bible.findViewById(R.id.button_bible_mokugyo).performClick();
        // Starting the mokugyo releases the gong player (END is the state after release) and
        // resets the gong label, so only one sound loops at a time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gongPlayer).getState());
        assertEquals("Chuông", gong.getText().toString());
        assertEquals("Tắt", label(bible, R.id.button_bible_mokugyo));
        assertEquals(R.raw.mokugyo_normal, soundOf(bible, "player_Mokugyo"));
        bible.findViewById(R.id.button_bible_mokugyo).performClick();
        assertEquals("Mõ", label(bible, R.id.button_bible_mokugyo));
        gong.performClick();
        // Losing audio focus stops the gong just as a second tap would, and restores its label.
        bible.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("Chuông", gong.getText().toString());

        WebView page = bible.findViewById(R.id.webview_bible);
        // The host's WebView takes no frame of its own, so the page is given the height it would get.
        ReflectionHelpers.setField(page, "mBottom", 400);
        bible.findViewById(R.id.button_bible_scroll).performClick();
        bible.findViewById(R.id.button_bible_scroll).performClick();
        // Two taps reach 800 with a page 400 high, so each tap moves down by one page height.
        assertEquals(800, page.getScrollY());
    }

    @Test
    public void ownTextIsEnteredAndShown() {
        BibleActivity bible = openBible("OtherBible");
        assertEquals("Nhập", label(bible, R.id.button_bible_mp3));
        assertTrue(Screens.page(bible, R.id.webview_bible).contains("Vui lòng bấm nút \"Nhập\""));
        bible.findViewById(R.id.button_bible_mp3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText content = dialog.findViewById(R.id.edittext_bible_content);
        // Confirming with empty content marks the field "Bắt buộc" and leaves the dialog open.
        dialog.findViewById(R.id.textview_bible_add_confirm).performClick();
        assertEquals("Bắt buộc", content.getError().toString());
        content.setText("Kinh của tôi\ndòng hai");
        dialog.findViewById(R.id.textview_bible_add_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The text is stored as typed, newline included; only the page turns the newline into
        // <br>.
        assertEquals("Kinh của tôi\ndòng hai", Utilities.getUserPreference_String(bible, "String_OtherBible", ""));
        assertTrue(Screens.page(bible, R.id.webview_bible).contains("<div>Kinh của tôi<br>dòng hai</div>"));
        // Entering text stays on this screen and starts no other.
        assertEquals(null, shadowOf(bible).getNextStartedActivity());
    }

    @Test
    public void recordingsOpenThePlayer() {
        BibleActivity bible = openBible("thap_chu");
        bible.findViewById(R.id.button_bible_mp3).performClick();
        Mp3Activity player = Screens.next(bible, Mp3Activity.class);
        assertEquals("Thập Chú", player.getTitle().toString());
        // The player screen takes its title and recording from the scripture screen that started
        // it.
        assertEquals(R.raw.thap_chu_mp3, shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player")).getSourceResId());

        MainActivity main = Screens.main();
        // The main screen's pray button opens the same player directly with its own recording.
        main.findViewById(R.id.button_main_pray).performClick();
        player = Screens.next(main, Mp3Activity.class);
        assertEquals(R.raw.nam_mo_a_di_da_phat_mp3, shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player")).getSourceResId());
    }

    @Test
    public void playerPlaysSeeksAndRepeats() throws Exception {
        // The repeat mode is stored before the player screen starts, so the screen reads it at
        // start; it decides the completion behaviour checked at the end of this test.
        Utilities.setUserPreference_String(RuntimeEnvironment.getApplication(), "String_Mp3Mode", "Nghe 2 Lần");
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_pray).performClick();
        Mp3Activity activity = Screens.next(main, Mp3Activity.class);
        Screens.idle();
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        ImageButton play = activity.findViewById(R.id.button_mp3_play);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.button_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Advancing the looper clock by 200 ms lets the screen's timed progress update run; "1:00"
        // is hostMedia's 60000 ms duration.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("1:00", label(activity, R.id.textview_mp3_to));

        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.button_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(player).setCurrentPosition(3000);
        activity.findViewById(R.id.button_mp3_backward).performClick();
        Screens.idle();
        // Going back from 3000 ms lands on 0, not on a negative position.
        assertEquals(0, player.getCurrentPosition());
        shadowOf(player).setCurrentPosition(49000);
        activity.findViewById(R.id.button_mp3_forward).performClick();
        Screens.idle();
        // One forward tap from 49000 ms moves 5000 ms, to 54000.
        assertEquals(54000, player.getCurrentPosition());
        activity.findViewById(R.id.button_mp3_forward).performClick();
        Screens.idle();
        assertEquals(54000, player.getCurrentPosition());
        // The seek bar shows percent of the duration: 54000 / 60000 × 100 = 90.
        assertEquals(90, ((SeekBar) activity.findViewById(R.id.seekbar_mp3_progress)).getProgress());

        SeekBar seekBar = activity.findViewById(R.id.seekbar_mp3_progress);
        // The listener is read from the SeekBar's private field so the test can send the start and
        // stop touch calls that a user's drag would make.
        SeekBar.OnSeekBarChangeListener seeking = ReflectionHelpers.getField(seekBar, "mOnSeekBarChangeListener");
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(25);
        // While dragging, the start label follows the bar: 25 % of 60000 ms is 15000 ms, shown as
        // "0:15".
        assertEquals("0:15", label(activity, R.id.textview_mp3_from));
        seeking.onStopTrackingTouch(seekBar);
        Screens.idle();
        // The player seeks only once the drag stops, to 15000 ms.
        assertEquals(15000, player.getCurrentPosition());

        play.performClick();
        // Under "Nghe 2 Lần" the first completion starts the recording again.
        shadowOf(player).invokeCompletionListener();
        assertTrue(player.isPlaying());
        shadowOf(player).invokeCompletionListener();
        // The second completion ends playback, rewinding to 0 and turning the icon back to play.
        assertEquals(0, player.getCurrentPosition());
        assertEquals(R.drawable.button_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buddhaPicturesOfferingsGongAndStory() {
        MainActivity main = Screens.main();
        // The button is found by the text it shows, as a user would find it.
        Screens.withText(main, "Phật").performClick();
        BuddhaActivity buddha = Screens.next(main, BuddhaActivity.class);
        Button previous = buddha.findViewById(R.id.button_buddha_previous);
        Button next = buddha.findViewById(R.id.button_buddha_next);
        assertEquals("Phật A Di Đà", buddha.getTitle().toString());
        // The first picture has nothing before it, so the previous button starts disabled.
        assertFalse(previous.isEnabled());
        assertTrue(Screens.page(buddha, R.id.webview_buddha).contains("<img src='phat_a_di_da.jpg'>"));
        // Seven taps from the first picture reach the last, Chuẩn Đề Bồ Tát, where next is
        // disabled.
        for (int i = 0; i < 7; i++) next.performClick();
        assertEquals("Chuẩn Đề Bồ Tát", buddha.getTitle().toString());
        assertFalse(next.isEnabled());
        previous.performClick();
        assertEquals("Di Lặc Bồ Tát", buddha.getTitle().toString());
        assertTrue(next.isEnabled() && previous.isEnabled());

        buddha.findViewById(R.id.button_buddha_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox incense = dialog.findViewById(R.id.checkbox_buddha_incense);
        CheckBox water = dialog.findViewById(R.id.checkbox_buddha_water);
        CheckBox fruit = dialog.findViewById(R.id.checkbox_buddha_fruit);
        CheckBox coin = dialog.findViewById(R.id.checkbox_buddha_coin);
        coin.performClick();
        water.performClick();
        // Incense starts checked without being clicked, and checking water clears the coin that
        // was checked just before, so the coin is never kept alongside the other offerings.
        assertTrue(incense.isChecked() && !coin.isChecked());
        fruit.performClick();
        dialog.findViewById(R.id.textview_buddha_close).performClick();
        // Incense, water and fruit together are drawn as one combined image.
        assertTrue(Screens.page(buddha, R.id.webview_buddha).contains("<img class='bottom' src='incense_water_fruit.gif'>"));

        buddha.findViewById(R.id.button_buddha_settings).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox_buddha_incense)).performClick();
        ((CheckBox) dialog.findViewById(R.id.checkbox_buddha_coin)).performClick();
        // Checking the coin leaves incense unchecked; the page then shows the coins and no
        // incense.
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkbox_buddha_incense)).isChecked());
        dialog.findViewById(R.id.textview_buddha_close).performClick();
        String page = Screens.page(buddha, R.id.webview_buddha);
        // TWO_COINS accepts either face and either speed for each coin, so the assertion holds
        // whatever the toss gives.
        assertTrue(page.matches(Screens.TWO_COINS));
        assertFalse(page.contains("incense"));

        Button gong = buddha.findViewById(R.id.button_buddha_gong);
        gong.performClick();
        assertEquals("Tắt", gong.getText().toString());
        assertEquals(R.raw.gong_normal, soundOf(buddha, "player_Gong"));
        gong.performClick();
        assertEquals("Chuông", gong.getText().toString());

        buddha.findViewById(R.id.button_buddha_story).performClick();
        // The story opens for the picture being shown, Di Lặc Bồ Tát after the previous tap, not
        // for the first picture.
        TxtActivity story = Screens.next(buddha, TxtActivity.class);
        assertEquals("Di Lặc Bồ Tát", story.getTitle().toString());
        assertTrue(Screens.page(story, R.id.webview_txt).contains("Bồ Tát Di Lặc với nụ cười hoan hỷ"));
    }
}
