/*
 * Drives the ancestor altar screen through the app under Robolectric. Each test opens
 * MainActivity, clicks the view labelled "Tổ Tiên", and then works the settings dialog, the add
 * and update forms, the navigation buttons and the offering checkboxes. Results are checked
 * through the activity's dbHelper and ancestorList, which are read reflectively, and through the
 * saved picture files, the activity title and the HTML loaded into the web view. settle and
 * Screens.idle advance the main looper, so posted work finishes before each assertion.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AncestorTest {
    /**
     * Reaches the altar the way a user does, by clicking the main screen's view with that text.
     * Screens.next then returns the AncestorActivity that the click started.
     */
    private static AncestorActivity openAltar() {
        MainActivity main = Screens.main();
        Screens.withText(main, "Tổ Tiên").performClick();
        return Screens.next(main, AncestorActivity.class);
    }

    /**
     * Returns the latest dialog, so nothing else may open a dialog between the click and the
     * lookup.
     */
    private static Dialog settings(AncestorActivity altar) {
        altar.findViewById(R.id.button_ancestor_settings).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The gallery: hands back a picture, red on the left half and blue on the right. */
    private static void pickFromGallery(AncestorActivity altar, Dialog form) {
        // Clicking the thumbnail must start an ACTION_PICK for a result. The test then registers a
        // PNG under a content URI with the shadow content resolver and delivers that URI as the OK
        // result.
        form.findViewById(R.id.imageview_ancestor_thumbnail).performClick();
        Intent pick = shadowOf(altar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Pixels with x below 100 are red and the rest are blue. After a rotation or flip, the
        // colour at a given point shows which way the image was turned.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) picture.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(altar.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(altar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Gives the activity main-looper time to load the picked image before the caller inspects
        // the thumbnail.
        settle();
    }

    private static void settle() {
        // Runs everything posted to the main looper, including tasks delayed by up to 50 ms.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void fill(Dialog form, String name, String story, int position) {
        ((EditText) form.findViewById(R.id.edittext_ancestor_name)).setText(name);
        ((EditText) form.findViewById(R.id.edittext_ancestor_story)).setText(story);
        ((Spinner) form.findViewById(R.id.spinner_ancestor_position)).setSelection(position - 1);
        settle();
    }

    private static void add(AncestorActivity altar, String name, String story, int position) {
        settings(altar).findViewById(R.id.button_ancestor_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        settle();
        fill(form, name, story, position);
        form.findViewById(R.id.textview_ancestor_add_confirm).performClick();
        // The form closing shows that the entry passed validation and was saved.
        assertFalse(form.isShowing());
    }

    /** Names in stored order, with their positions. */
    private static List<String> rows(AncestorActivity altar) {
        List<String> rows = new ArrayList<>();
        // The cursor is closed by try-with-resources. Each row becomes a "position name" string,
        // such as "2 D", in cursor order.
        MyDbHelper helper = ReflectionHelpers.getField(altar, "dbHelper");
        try (Cursor cursor = helper.getAllAncestors()) {
            while (cursor.moveToNext()) rows.add(cursor.getInt(cursor.getColumnIndex("position")) + " " + cursor.getString(cursor.getColumnIndex("ancestor_name")));
        }
        return rows;
    }

    private static File picture(AncestorActivity altar, int index) {
        List<Ancestor> ancestors = ReflectionHelpers.getField(altar, "ancestorList");
        // Pictures are stored under the app's files directory in Images/Ancestors, named by the
        // entry's FileName. The index is 0-based into ancestorList.
        return new File(altar.getFilesDir(), "Images/Ancestors/" + ancestors.get(index).FileName);
    }

    @Test
    public void anAncestorIsAddedWithAPictureFromTheGallery() {
        AncestorActivity altar = openAltar();
        // With no rows, the page shows the empty-state text, and the update button and the coin
        // checkbox start disabled.
        assertTrue(Screens.page(altar, R.id.webview_ancestor).contains("Chưa có dữ liệu..."));
        Dialog menu = settings(altar);
        assertFalse(menu.findViewById(R.id.button_ancestor_update).isEnabled());
        assertFalse(menu.findViewById(R.id.checkbox_ancestor_coin).isEnabled());
        menu.findViewById(R.id.button_ancestor_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        settle();
        // Confirming an empty form sets the "Bắt buộc" error on both the name and the story, and
        // the form stays open.
        form.findViewById(R.id.textview_ancestor_add_confirm).performClick();
        assertEquals("Bắt buộc", ((EditText) form.findViewById(R.id.edittext_ancestor_name)).getError().toString());
        assertEquals("Bắt buộc", ((EditText) form.findViewById(R.id.edittext_ancestor_story)).getError().toString());
        assertTrue(form.isShowing());

        pickFromGallery(altar, form);
        // The source image is 200x100, red on the left and blue on the right. After one rotation
        // the middle column is red at one fifth of the height and blue at four fifths, meaning red
        // is on top.
        form.findViewById(R.id.button_rotate).performClick();
        Bitmap rotated = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imageview_ancestor_thumbnail)).getDrawable()).getBitmap();
        int middle = rotated.getWidth() / 2;
        assertEquals(Color.RED, rotated.getPixel(middle, rotated.getHeight() / 5));
        assertEquals(Color.BLUE, rotated.getPixel(middle, rotated.getHeight() * 4 / 5));
        // The vertical flip swaps top and bottom, giving blue on top. The horizontal flip leaves
        // top and bottom as they are, so the saved file must be blue on top and red below.
        form.findViewById(R.id.button_flip_vertically).performClick();
        form.findViewById(R.id.button_flip_horizontally).performClick();
        fill(form, "Ông Nội", "Ông sinh năm 1920.", 1);
        form.findViewById(R.id.textview_ancestor_add_confirm).performClick();
        assertFalse(form.isShowing() || menu.isShowing());

        assertEquals("[1 Ông Nội]", rows(altar).toString());
        // The title shows "position. name" for the ancestor on display.
        assertEquals("1. Ông Nội", altar.getTitle().toString());
        File file = picture(altar, 0);
        assertTrue(file.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 5));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 4 / 5));
        // The page references the saved PNG by its absolute path in an img tag.
        assertTrue(Screens.page(altar, R.id.webview_ancestor).contains("<img src='" + file.getAbsolutePath() + "'>"));
    }

    @Test
    public void ancestorsAreBrowsedEditedMovedAndDeleted() {
        AncestorActivity altar = openAltar();
        add(altar, "A", "Chuyện A", 1);
        add(altar, "B", "Chuyện B", 2);
        add(altar, "C", "Chuyện C", 3);
        // Adding D at position 2 shifts B and C down by one, which gives A, D, B, C. The title
        // then shows the entry that was just added.
        add(altar, "D", "Chuyện D", 2);
        assertEquals("[1 A, 2 D, 3 B, 4 C]", rows(altar).toString());
        assertEquals("2. D", altar.getTitle().toString());
        Button previous = altar.findViewById(R.id.button_ancestor_previous);
        Button next = altar.findViewById(R.id.button_ancestor_next);
        // Starting from D, one step back reaches A, where previous becomes disabled. Three steps
        // forward reach C, where next becomes disabled.
        previous.performClick();
        assertEquals("1. A", altar.getTitle().toString());
        assertFalse(previous.isEnabled());
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals("4. C", altar.getTitle().toString());
        assertFalse(next.isEnabled());
        // Exactly one of two things holds: the page uses the default picture, or C has its own
        // picture file.
        assertTrue(Screens.page(altar, R.id.webview_ancestor).contains("ancestor_default.png") == !picture(altar, 3).exists());

        // Move A later, to the third place, with a new name, story and picture.
        previous.performClick();
        previous.performClick();
        previous.performClick();
        // Three steps back from C land on A, so the update form opens prefilled with A's name.
        settings(altar).findViewById(R.id.button_ancestor_update).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        settle();
        assertEquals("A", ((EditText) form.findViewById(R.id.edittext_ancestor_name)).getText().toString());
        pickFromGallery(altar, form);
        fill(form, "Bà Nội", "Chuyện bà", 3);
        form.findViewById(R.id.textview_ancestor_update_confirm).performClick();
        // Moving A from position 1 to 3 shifts D and B up by one. The edited entry takes position
        // 3, and C stays at 4.
        assertEquals("[1 D, 2 B, 3 Bà Nội, 4 C]", rows(altar).toString());
        assertEquals("3. Bà Nội", altar.getTitle().toString());
        assertEquals("Chuyện bà", ((List<Ancestor>) ReflectionHelpers.getField(altar, "ancestorList")).get(2).AncestorStory);

        File file = picture(altar, 2);
        assertTrue(file.exists());
        // Delete asks for confirmation, naming the entry. After confirming and idling, the picture
        // file is gone and C closes the gap by moving from 4 to 3.
        settings(altar).findViewById(R.id.button_ancestor_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bạn muốn xóa \"Bà Nội\"?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(file.exists());
        assertEquals("[1 D, 2 B, 3 C]", rows(altar).toString());
    }

    @Test
    public void offeringsCoinsGongAndStory() {
        // The speed preference is set before the activity opens, and the gong player must then use
        // the slow gong resource.
        Utilities.setUserPreference_String(org.robolectric.RuntimeEnvironment.getApplication(), "String_GongSpeed", "Chậm");
        AncestorActivity altar = openAltar();
        add(altar, "Ông Ngoại", "Ông là <thầy giáo>.", 1);

        Dialog menu = settings(altar);
        ((CheckBox) menu.findViewById(R.id.checkbox_ancestor_coin)).performClick();
        ((CheckBox) menu.findViewById(R.id.checkbox_ancestor_fruit)).performClick();
        // After clicking coin and then fruit, incense is checked and coin is not, and the page
        // shows the combined incense and fruit image.
        assertTrue(((CheckBox) menu.findViewById(R.id.checkbox_ancestor_incense)).isChecked());
        assertFalse(((CheckBox) menu.findViewById(R.id.checkbox_ancestor_coin)).isChecked());
        menu.findViewById(R.id.textview_ancestor_close).performClick();
        assertTrue(Screens.page(altar, R.id.webview_ancestor).contains("<img class='bottom' src='incense_fruit.gif'>"));

        menu = settings(altar);
        ((CheckBox) menu.findViewById(R.id.checkbox_ancestor_water)).performClick();
        ((CheckBox) menu.findViewById(R.id.checkbox_ancestor_coin)).performClick();
        // In the second round, clicking water and then coin leaves water unchecked. The page must
        // then match Screens.TWO_COINS and contain no incense.
        assertFalse(((CheckBox) menu.findViewById(R.id.checkbox_ancestor_water)).isChecked());
        menu.findViewById(R.id.textview_ancestor_close).performClick();
        String page = Screens.page(altar, R.id.webview_ancestor);
        assertTrue(page.matches(Screens.TWO_COINS));
        assertFalse(page.contains("incense"));

        Button gong = altar.findViewById(R.id.button_ancestor_gong);
        // The first press starts the gong looping and relabels the button "Tắt". The second press
        // stops it and restores "Chuông".
        gong.performClick();
        MediaPlayer player = ReflectionHelpers.getField(altar, "player_Gong");
        assertEquals(R.raw.gong_slow, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping() && player.isPlaying() && gong.getText().toString().equals("Tắt"));
        gong.performClick();
        assertEquals("Chuông", gong.getText().toString());
        assertFalse(player.isPlaying());

        // The story screen gets the same "position. name" title. It shows the story HTML-escaped,
        // so the angle brackets in the stored text appear as entities.
        altar.findViewById(R.id.button_ancestor_story).performClick();
        TxtActivity story = Screens.next(altar, TxtActivity.class);
        assertEquals("1. Ông Ngoại", story.getTitle().toString());
        assertTrue(Screens.page(story, R.id.webview_txt).contains("<div>Ông là &lt;thầy giáo&gt;.</div>"));
    }
}
