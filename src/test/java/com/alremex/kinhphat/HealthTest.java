/*
 * Drives the meditation, breathing and health-calculator screens under Robolectric, starting each
 * from the main screen and moving to the next activity through the Screens helpers. Settings are
 * changed by picking spinner entries in each screen's dialog with choose. Each change is then
 * checked in two places: the saved user preference and the HTML or text the screen shows. Media
 * players are read from the activity's private fields by reflection. Their completion listeners
 * are fired by hand, so a timed session moves forward without real playback.
 */
package com.alremex.kinhphat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {
    /**
     * Finds the spinner in the dialog's own view tree by id. The cast fails with
     * ClassCastException if the id names another kind of view, and a missing view fails in the
     * overload when getCount is called on null.
     */
    private static void choose(Dialog dialog, int spinnerId, String entry) {
        choose((Spinner) dialog.findViewById(spinnerId), entry);
    }

    /**
     * Selects an entry by its displayed value rather than its position, so a test does not depend
     * on list order, and the first equal item wins. Screens.idle runs after the selection and
     * before the caller asserts anything. An absent entry fails the test with AssertionError
     * instead of leaving the old selection in place.
     */
    private static void choose(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(entry)) {
                spinner.setSelection(i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /**
     * Reads a private MediaPlayer field by name through reflection. It returns null when the
     * activity has cleared that field, which the second session's sound check relies on.
     */
    private static MediaPlayer player(Object activity, String field) {
        return ReflectionHelpers.getField(activity, field);
    }

    @Test
    public void meditationPracticeLoopsItsSoundCountsMinutesAndRingsTheGong() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_meditate).performClick();
        MeditateActivity meditate = Screens.next(main, MeditateActivity.class);
        // The meditation screen hides its action bar and shows an intro page before any practice
        // starts.
        assertFalse(meditate.getActionBar().isShowing());
        assertTrue(Screens.page(meditate, R.id.webview_meditate).contains("<h2>Thiền</h2>"));

        meditate.findViewById(R.id.button_meditate_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.idle();
        // Each pick writes its preference at once, before the dialog is closed, as the three reads
        // below show.
        choose(dialog, R.id.spinner_meditate_meditation_picture, "Hoa Sen");
        choose(dialog, R.id.spinner_meditate_meditation_sound, "Mõ");
        choose(dialog, R.id.spinner_meditate_meditation_duration, "2 Phút");
        assertEquals("Hoa Sen", Utilities.getUserPreference_String(meditate, "String_MeditationPicture", ""));
        assertEquals("Mõ", Utilities.getUserPreference_String(meditate, "String_MeditationSound", ""));
        assertEquals("2 Phút", Utilities.getUserPreference_String(meditate, "String_MeditationDuration", ""));
        // Closing the dialog starts the practice. The page shows the lotus picture and a countdown
        // of 2 minutes × 60000 ms = 120000 ms.
        dialog.findViewById(R.id.textview_meditate_close).performClick();
        String page = Screens.page(meditate, R.id.webview_meditate);
        assertTrue(page.contains("<img src=\"meditation_picture_lotus.gif\">"));
        assertTrue(page.contains("var remaining = 120000;"));

        // The chosen sound loops for the whole session. A separate silence player works as the
        // minute timer: each time its completion listener fires, the practice button's tag counts
        // one more minute.
        MediaPlayer mokugyo = player(meditate, "player_Mokugyo");
        assertTrue(mokugyo.isPlaying() && mokugyo.isLooping());
        assertEquals(R.raw.mokugyo, shadowOf(mokugyo).getSourceResId());
        MediaPlayer silence = player(meditate, "player_Silence");
        assertEquals(R.raw.silence, shadowOf(silence).getSourceResId());
        // First completion: one minute of two is done, so the tag reads 1 and the sound keeps
        // looping.
        shadowOf(silence).invokeCompletionListener();
        assertEquals("1", meditate.findViewById(R.id.button_meditate_practice).getTag());
        assertTrue(mokugyo.isPlaying());
        // Second completion reaches the 2-minute length. The looping sound is released (END
        // state), and the gong plays once, not looping, to close the session.
        shadowOf(silence).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mokugyo).getState());
        MediaPlayer gong = player(meditate, "player_Gong");
        assertEquals(R.raw.gong, shadowOf(gong).getSourceResId());
        assertTrue(gong.isPlaying() && !gong.isLooping());
        // Firing the gong's completion as well leaves all three players finished before the second
        // session starts.
        shadowOf(gong).invokeCompletionListener();

        // A Buddha picture takes the Buddha practice page; "Không" plays no sound.
        meditate.findViewById(R.id.button_meditate_settings).performClick();
        dialog = ShadowDialog.getLatestDialog();
        Screens.idle();
        choose(dialog, R.id.spinner_meditate_meditation_picture, "Quan Thế Âm Bồ Tát");
        choose(dialog, R.id.spinner_meditate_meditation_sound, "Không");
        // Starting practice again rebuilds the page with the new choices. The Buddha picture comes
        // with a max-height of 85%.
        meditate.findViewById(R.id.button_meditate_practice).performClick();
        page = Screens.page(meditate, R.id.webview_meditate);
        assertTrue(page.contains("<img src=\"quan_the_am_bo_tat.jpg\">") && page.contains("max-height: 85%;"));
        assertNull(player(meditate, "player_Mokugyo"));
        // The finished silence and closing gong of the last session are released, not dropped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(silence).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gong).getState());

        // A permanent loss of audio focus ends the practice and puts a try-again message into the
        // page.
        meditate.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(Screens.page(meditate, R.id.webview_meditate).contains("Vui lòng thử lại."));
    }

    @Test
    public void breathingPracticeTakesItsColourAndLength() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_breathe).performClick();
        BreatheActivity breathe = Screens.next(main, BreatheActivity.class);
        assertTrue(Screens.page(breathe, R.id.webview_breathe).contains("<h2>Thở</h2>"));
        // With no saved settings, practice uses the default green and a length factor of 1.0 on
        // the 8s base.
        breathe.findViewById(R.id.button_breathe_practice).performClick();
        String page = Screens.page(breathe, R.id.webview_breathe);
        assertTrue(page.contains("background: #006401;") && page.contains("calc(8s * 1.0)"));

        breathe.findViewById(R.id.button_breathe_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.idle();
        // A new colour reaches the page while the dialog is still open, so the page is rebuilt on
        // each colour pick.
        choose(dialog, R.id.spinner_breathe_breath_color, "Đỏ");
        assertTrue(Screens.page(breathe, R.id.webview_breathe).contains("background: #d51c3c;"));
        // The length is checked only after the dialog closes. Dài gives 8s × 1.25 = 10s per cycle.
        choose(dialog, R.id.spinner_breathe_breath_length, "Dài");
        dialog.findViewById(R.id.textview_breathe_close).performClick();
        assertTrue(Screens.page(breathe, R.id.webview_breathe).contains("calc(8s * 1.25)"));
        assertEquals("Dài", Utilities.getUserPreference_String(breathe, "String_BreathLength", ""));
    }

    /**
     * Reads one line of the calculator's result dialog as plain text.
     */
    private static String result(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks calculate and returns the message of the newest alert dialog. It is used while an
     * input is still missing, since a missing input raises an alert instead of the result dialog.
     */
    private static String alertAfterCalculate(CalculatorActivity calculator) {
        calculator.findViewById(R.id.button_calculator_calculate).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void calculatorGivesBmiCaloriesWaterAndSleep() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_calculator).performClick();
        CalculatorActivity calculator = Screens.next(main, CalculatorActivity.class);
        Screens.idle();
        // Inputs are checked in the order age, weight, height. Each message names the first field
        // still at 0, and filling that field moves the alert on to the next one.
        assertEquals("Tuổi phải lớn hơn 0.", alertAfterCalculate(calculator));
        choose((Spinner) calculator.findViewById(R.id.spinner_calculator_gender), "Nam");
        choose((Spinner) calculator.findViewById(R.id.spinner_calculator_age), "30");
        assertEquals("Cân nặng phải lớn hơn 0.", alertAfterCalculate(calculator));
        choose((Spinner) calculator.findViewById(R.id.spinner_calculator_weight), "70");
        assertEquals("Chiều cao phải lớn hơn 0.", alertAfterCalculate(calculator));
        // Height is split over two spinners, here 1 and 75, which the results below read as 1.75
        // m.
        choose((Spinner) calculator.findViewById(R.id.spinner_calculator_height_left), "1");
        choose((Spinner) calculator.findViewById(R.id.spinner_calculator_height_right), "75");

        // For a 30-year-old man of 70 kg and 1.75 m, BMI is 70 / 1.75² = 22.86, shown to one
        // decimal as 22.9. The other lines pin the ideal weight, calories, water and sleep for the
        // same inputs.
        calculator.findViewById(R.id.button_calculator_calculate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bạn cân nặng bình thường (BMI = 22.9).", result(dialog, R.id.textview_calculator_result_1a));
        assertEquals("Cân nặng lý tưởng của bạn là 57 đến 76 KG.", result(dialog, R.id.textview_calculator_result_1b));
        assertEquals("Để duy trì cân nặng, bạn cần 2556 calo mỗi ngày.", result(dialog, R.id.textview_calculator_result_2a));
        assertEquals("Để giảm cân, hãy thử 2044 calo.", result(dialog, R.id.textview_calculator_result_2b));
        assertEquals("Bạn nên uống 2.3 đến 4.6 lít nước hàng ngày.", result(dialog, R.id.textview_calculator_result_3a));
        assertEquals("Bạn nên ngủ 7-9 giờ mỗi đêm.", result(dialog, R.id.textview_calculator_result_4a));
        dialog.findViewById(R.id.textview_calculator_close).performClick();
        assertFalse(dialog.isShowing());

        // The choices survive a restart of the screen.
        calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        Screens.idle();
        assertEquals("75", ((Spinner) calculator.findViewById(R.id.spinner_calculator_height_right)).getSelectedItem());
        assertEquals("Nam", ((Spinner) calculator.findViewById(R.id.spinner_calculator_gender)).getSelectedItem());

        // Switching the unit system relabels height as feet and inches and resets weight to its
        // first entry, 0, out of 501. It also saves both the reset height and the FT-IN choice.
        calculator.findViewById(R.id.button_calculator_system).performClick();
        Screens.idle();
        assertEquals("Chiều Cao (FT)", ((TextView) calculator.findViewById(R.id.textview_calculator_height_left)).getText().toString());
        assertEquals("Chiều Cao (IN)", ((TextView) calculator.findViewById(R.id.textview_calculator_height_right)).getText().toString());
        assertEquals("0", ((Spinner) calculator.findViewById(R.id.spinner_calculator_weight)).getSelectedItem());
        assertEquals(501, ((Spinner) calculator.findViewById(R.id.spinner_calculator_weight)).getCount());
        assertEquals("0", Utilities.getUserPreference_String(calculator, "String_CalculatorHeightLeft", ""));
        assertEquals("FT-IN", Utilities.getUserPreference_String(calculator, "String_CalculatorSystem", ""));
    }
}
