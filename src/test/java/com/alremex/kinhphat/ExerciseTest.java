/*
 * Tests the workout screens end to end. openAction reaches ActionActivity from the main screen.
 * The tests check the weekly done marks and the minute totals read from preferences, the settings
 * dialog writing colours, duration and sound switches, and the library picker filling slots 2a to
 * 2f. They also check ExerciseActivity running a full set, a shuffled set, a quick set and a set
 * interrupted by audio-focus loss. Timing is driven by advancing the main looper. Pictures and
 * backgrounds are identified by the resource id their drawable was created from.
 */
package com.alremex.kinhphat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, so entry 0 is unused.
     */
    private static final String[] DAY_KEYS = {null, "String_Sunday", "String_Monday", "String_Tuesday", "String_Wednesday",
            "String_Thursday", "String_Friday", "String_Saturday"};
    /**
     * Uses the same indexing as DAY_KEYS, pairing each weekday's preference key with its mark
     * view.
     */
    private static final int[] DAY_VIEWS = {0, R.id.imageview_action_sunday, R.id.imageview_action_monday, R.id.imageview_action_tuesday,
            R.id.imageview_action_wednesday, R.id.imageview_action_thursday, R.id.imageview_action_friday, R.id.imageview_action_saturday};

    private static String date(Calendar calendar) {
        // Day preferences hold dates as yyyy/MM/dd text, so the checks compare strings.
        return new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
    }

    private static ActionActivity openAction() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.button_main_action).performClick();
        return Screens.next(main, ActionActivity.class);
    }

    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        // Relies on Robolectric recording which resource id each drawable was created from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int slotPicture(ActionActivity action, String slot) {
        return resourceOf(((ImageButton) action.getWindow().getDecorView().findViewWithTag(slot)).getDrawable());
    }

    /**
     * Library pictures are raw resources named exercise_<name>_thumbnail. getIdentifier returns 0
     * when no resource matches, so an unknown name fails the comparison.
     */
    private static int thumbnail(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("exercise_" + name + "_thumbnail", "raw", "com.alremex.kinhphat");
    }

    @Test
    public void weeklyProgressMarksTheDaysDoneThisWeek() {
        Calendar today = Calendar.getInstance();
        int weekday = today.get(Calendar.DAY_OF_WEEK);
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Today's own weekday key holds today's date, so today's mark must be the yes image.
        Utilities.setUserPreference_String(context, DAY_KEYS[weekday], date(today));
        // Monday carries last week's date, so it counts as not done.
        Calendar lastWeek = (Calendar) today.clone();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        // When today is Monday, Monday gets today's date as well, so the two writes agree.
        Utilities.setUserPreference_String(context, "String_Monday", weekday == Calendar.MONDAY ? date(today) : date(lastWeek));
        Utilities.setUserPreference_String(context, "String_TodayDate", date(today));
        // The minute figures test the hours-and-minutes text: 125 shows as "2g 5p", and 60 shows
        // as "1g" with no minutes part.
        Utilities.setUserPreference_Int(context, "Int_TodayMinutes", 125);
        Utilities.setUserPreference_Int(context, "Int_TotalMinutes", 60);

        ActionActivity action = openAction();
        // Converts Calendar's Sunday-first numbering to a Monday-first index: Monday (2) gives 0,
        // Saturday (7) gives 5, and Sunday (1) gives 6.
        int position = (weekday + 5) % 7; // Monday 0 ... Sunday 6
        for (int day = 1; day <= 7; day++) {
            ImageView mark = action.findViewById(DAY_VIEWS[day]);
            int dayPosition = (day + 5) % 7;
            // Days later in the week than today must be hidden. Today and earlier days are shown,
            // with yes only for today and no for the rest.
            if (dayPosition > position) {
                assertEquals(View.INVISIBLE, mark.getVisibility());
            } else {
                assertEquals(View.VISIBLE, mark.getVisibility());
                assertEquals(day == weekday ? R.drawable.yes : R.drawable.no, resourceOf(mark.getDrawable()));
            }
        }
        assertEquals("Hôm Nay: 2g 5p", ((TextView) action.findViewById(R.id.layout_action_today_minutes)).getText().toString());
        assertEquals("Tổng Cộng: 1g", ((TextView) action.findViewById(R.id.layout_action_total_minutes)).getText().toString());
    }

    private static void choose(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects by displayed text rather than by index. The last matching entry wins, and no
            // match leaves the selection unchanged.
            if (spinner.getItemAtPosition(i).equals(entry)) spinner.setSelection(i);
        }
        Screens.idle();
    }

    @Test
    public void settingsStoreColoursDurationAndSounds() {
        ActionActivity action = openAction();
        // Set 1 starts blue. Choosing "Tím" recolours it purple at once and stores the text in
        // String_ThemeColor1.
        assertEquals(R.drawable.set_blue, resourceOf(action.findViewById(R.id.layout_action_set_1).getBackground()));
        action.findViewById(R.id.button_action_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.idle();
        choose((Spinner) dialog.findViewById(R.id.spinner_action_theme_color_1), "Tím");
        assertEquals(R.drawable.set_purple, resourceOf(action.findViewById(R.id.layout_action_set_1).getBackground()));
        assertEquals("Tím", Utilities.getUserPreference_String(action, "String_ThemeColor1", ""));
        choose((Spinner) dialog.findViewById(R.id.spinner_action_duration), "3 Phút");
        assertEquals("3 Phút", Utilities.getUserPreference_String(action, "String_SetDuration", ""));

        ((CheckBox) dialog.findViewById(R.id.checkbox_action_randomize_color)).performClick();
        // With randomization on, each of the five sets must get a different background.
        HashSet<Integer> colours = new HashSet<>();
        for (int set : new int[]{R.id.layout_action_set_1, R.id.layout_action_set_2, R.id.layout_action_set_3,
                R.id.layout_action_set_4, R.id.layout_action_set_5}) {
            colours.add(resourceOf(action.findViewById(set).getBackground()));
        }
        assertEquals(5, colours.size());
        ((CheckBox) dialog.findViewById(R.id.checkbox_action_play_gong)).performClick();
        ((CheckBox) dialog.findViewById(R.id.checkbox_action_play_mokugyo)).performClick();
        ((CheckBox) dialog.findViewById(R.id.checkbox_action_play_applause)).performClick();
        // Each fallback is the opposite of the expected value, so an assertion passes only if the
        // click wrote the preference. Randomize and mokugyo end on; gong and applause end off.
        assertTrue(Utilities.getUserPreference_Boolean(action, "Boolean_ShouldRandomizeColor", false));
        assertFalse(Utilities.getUserPreference_Boolean(action, "Boolean_ShouldPlayGong", true));
        assertTrue(Utilities.getUserPreference_Boolean(action, "Boolean_ShouldPlayMokugyo", false));
        assertFalse(Utilities.getUserPreference_Boolean(action, "Boolean_ShouldPlayApplause", true));
        dialog.findViewById(R.id.textview_action_settings_close).performClick();
        assertFalse(dialog.isShowing());
    }

    private static List<ImageButton> thumbnails(Dialog dialog) {
        List<ImageButton> found = new ArrayList<>();
        // Only ImageButton children count as library entries, and any other child views are
        // skipped.
        ViewGroup library = dialog.findViewById(R.id.layout_action_library);
        for (int i = 0; i < library.getChildCount(); i++) {
            if (library.getChildAt(i) instanceof ImageButton) found.add((ImageButton) library.getChildAt(i));
        }
        return found;
    }

    private static Dialog pick(ActionActivity action, String slot) {
        // Slots are found by view tag, such as "2c", not by id.
        action.getWindow().getDecorView().findViewWithTag(slot).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void slotsArePickedFromTheLibrary() {
        ActionActivity action = openAction();
        Dialog dialog = pick(action, "2c");
        // The library layout sits two levels inside a ScrollView.
        assertTrue(dialog.findViewById(R.id.layout_action_library).getParent().getParent() instanceof android.widget.ScrollView);
        // The first page holds 18 thumbnails, each tagged with its exercise name. After next is
        // pressed there are 25, and the button is gone.
        assertEquals(18, thumbnails(dialog).size());
        assertEquals("jumping_jacks", thumbnails(dialog).get(1).getTag());
        Button next = dialog.findViewById(R.id.button_action_next);
        assertEquals("30 Động Tác Kế Tiếp", next.getText().toString());
        next.performClick();
        assertEquals(25, thumbnails(dialog).size());
        assertEquals(View.GONE, next.getVisibility());
        // Tapping the 21st entry stores "sitting_twists" under String_Exercise2c, shows its
        // thumbnail in the slot and closes the dialog.
        thumbnails(dialog).get(20).performClick();
        assertEquals("sitting_twists", Utilities.getUserPreference_String(action, "String_Exercise2c", ""));
        assertEquals(thumbnail("sitting_twists"), slotPicture(action, "2c"));
        assertFalse(dialog.isShowing());

        // Quick pick chooses an exercise for this slot, so the check reads the stored name back
        // instead of expecting a fixed one.
        pick(action, "2c").findViewById(R.id.textview_action_quick_pick).performClick();
        assertEquals(thumbnail(Utilities.getUserPreference_String(action, "String_Exercise2c", "")), slotPicture(action, "2c"));

        // Quick pick all fills all six slots, and each slot must show its stored exercise with no
        // name repeated.
        pick(action, "2a").findViewById(R.id.textview_action_quick_pick_all).performClick();
        HashSet<String> picked = new HashSet<>();
        for (String slot : new String[]{"2a", "2b", "2c", "2d", "2e", "2f"}) {
            String name = Utilities.getUserPreference_String(action, "String_Exercise" + slot, "");
            assertEquals(thumbnail(name), slotPicture(action, slot));
            picked.add(name);
        }
        assertEquals(6, picked.size());

        // Reset all removes the stored slot keys. The slots then show their default exercises,
        // high_knees for 2c and climbers for 2f.
        pick(action, "2f").findViewById(R.id.textview_action_reset_all).performClick();
        assertFalse(Utilities.isKeyExistingInUserPreferences(action, "String_Exercise2c"));
        assertEquals(thumbnail("high_knees"), slotPicture(action, "2c"));
        assertEquals(thumbnail("climbers"), slotPicture(action, "2f"));
    }

    private static View inSet(ActionActivity action, int set, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views within one set's layout whose text matches the label, and returns the first
        // one found.
        action.findViewById(set).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static ExerciseActivity startSet(ActionActivity action, int set, String button) {
        inSet(action, set, button).performClick();
        return Screens.next(action, ExerciseActivity.class);
    }

    private static String shown(ExerciseActivity exercise) {
        return Screens.page(exercise, R.id.webview_exercise);
    }

    private static String exerciseName(String page) {
        // Extracts the name from the page script's var name = "..." line. When that line is
        // absent, replaceAll returns the whole page, which matches no exercise name.
        return page.replaceAll("(?s).*var name = \"([a-z_0-9]*)\".*", "$1");
    }

    @Test
    public void aSetRunsReadySixExercisesAndApplauseThenCountsTheMinutes() {
        ActionActivity action = openAction();
        ExerciseActivity exercise = startSet(action, R.id.layout_action_set_1, "Bắt Đầu");
        assertEquals("Bài Tập 1", exercise.getTitle().toString());
        Screens.idle();
        assertTrue(shown(exercise).contains("<h1 style=\"margin-top: 30vh;\">Sẵn Sàng</h1>"));
        // Set 1 runs these six exercises in this order, each with the #136eb7 border, no skips and
        // 20000 ms remaining.
        String[] set = {"high_knees", "jumping_jacks", "squats", "side_leg_raises_1", "lunges", "plank_arm_raises_1"};
        // 3 s takes the set past the ready screen. Each 21 s step then covers one exercise's 20000
        // ms plus one second.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 6; i++) {
            String page = shown(exercise);
            assertEquals(set[i], exerciseName(page));
            assertTrue(page.contains("src=\"exercise_" + set[i] + "_thumbnail.png\""));
            assertTrue(page.contains("border-top: 12px solid #136eb7;") && page.contains("var skips = [];")
                    && page.contains("var remaining = 20000;"));
            ShadowLooper.idleMainLooper(21000, TimeUnit.MILLISECONDS);
        }
        assertTrue(shown(exercise).contains("Hoàn Thành"));
        // Six exercises of 20 s each make 120 s, counted as 2 minutes both today and in total.
        // Today's weekday key receives today's date.
        assertEquals(2, Utilities.getUserPreference_Int(exercise, "Int_TodayMinutes", 0));
        assertEquals(2, Utilities.getUserPreference_Int(exercise, "Int_TotalMinutes", 0));
        Calendar today = Calendar.getInstance();
        assertEquals(date(today), Utilities.getUserPreference_String(exercise, DAY_KEYS[today.get(Calendar.DAY_OF_WEEK)], ""));

        // Back on the exercise screen the minutes show.
        action = openAction();
        assertEquals("Hôm Nay: 2p", ((TextView) action.findViewById(R.id.layout_action_today_minutes)).getText().toString());
    }

    @Test
    public void shuffledAndQuickSetsAndFocusLoss() {
        ActionActivity action = openAction();
        // Set 4 in shuffle mode must run its six chair exercises in some order, each shown with
        // set 4's #d51c3c border. The two lists are sorted before comparing.
        ExerciseActivity exercise = startSet(action, R.id.layout_action_set_4, "Ngẫu Nhiên");
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            names.add(exerciseName(shown(exercise)));
            assertTrue(shown(exercise).contains("solid #d51c3c;"));
            ShadowLooper.idleMainLooper(21000, TimeUnit.MILLISECONDS);
        }
        names.sort(null);
        List<String> set = new ArrayList<>(Arrays.asList("chair_squats", "chair_chest_squeezes", "chair_criss_cross_arms",
                "chair_leg_extensions", "chair_body_lifts", "chair_knee_pull_ins"));
        set.sort(null);
        assertEquals(set, names);

        // Records the total minutes before the quick set, to show that the interrupted run adds
        // none.
        int minutes = Utilities.getUserPreference_Int(action, "Int_TotalMinutes", 0);
        exercise = startSet(action, R.id.layout_action_set_2, "Tập Nhanh");
        assertEquals("Tập Nhanh", exercise.getTitle().toString());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        String page = shown(exercise);
        // The quick set's page script lists five skipped exercise names. The exercise shown must
        // be one of the lines in the raw library resource.
        assertTrue(page.matches("(?s).*var skips = \\['[a-z_0-9]+', '[a-z_0-9]+', '[a-z_0-9]+', '[a-z_0-9]+', '[a-z_0-9]+'\\];.*"));
        assertTrue(Arrays.asList(Utilities.parseLines(readLibrary()).toArray()).contains(exerciseName(page)));

        // Losing audio focus replaces the page with "Vui lòng thử lại.". Even after 200 s of
        // looper time the page keeps that text and the total minutes are unchanged.
        exercise.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(shown(exercise).contains("Vui lòng thử lại."));
        ShadowLooper.idleMainLooper(200000, TimeUnit.MILLISECONDS);
        assertTrue(shown(exercise).contains("Vui lòng thử lại."));
        assertEquals(minutes, Utilities.getUserPreference_Int(exercise, "Int_TotalMinutes", 0));
    }

    private static String readLibrary() {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.library)) {
            // The \A delimiter matches only at the start of input, so Scanner returns the whole
            // resource as a single token.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
