/*
 * Shows one remembered ancestor at a time: the portrait is drawn as an HTML page in a WebView,
 * with optional incense or coin animations beneath it, and entries stored through MyDbHelper can
 * be added, edited, reordered and deleted. onStart opens the database and fills ancestorList, then
 * loadData renders the entry at index. The Previous and Next buttons move index, and every
 * confirmed action in the settings dialog reloads the list and renders again. Portraits are saved
 * as PNG files in an Images/Ancestors folder under internal storage, and the database keeps only
 * their file names. A looping gong plays through MediaPlayer and stops when audio focus is lost,
 * when the screen stops, or when it is destroyed.
 */
package com.alremex.kinhphat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Listens for audio focus changes itself so the gong can be silenced. Several fields are shared
 * across the listeners. index is the zero-based position in ancestorList of the entry on screen.
 * The four offering flags decide which animation loadData draws. imageViewThumbnail points at the
 * thumbnail of whichever add or edit dialog was opened last.
 */
public class AncestorActivity extends AppCompatActivity
implements  AudioManager.OnAudioFocusChangeListener {
    public static final String TAG = AncestorActivity.class.getSimpleName();
    // WebView
    private WebView webViewAncestor;
    // Settings
    private Button buttonSettings;
    // Audio Manager
    private AudioManager myAudioManager;
    // Media Player
    private MediaPlayer player_Gong;
    // Buttons
    private Button buttonPrevious, buttonNext, buttonGong, buttonStory;
    // Context
    private Context context;
    // Database Helper
    private MyDbHelper dbHelper;
    // Ancestors
    private List<Ancestor> ancestorList;
    // Index
    private int index;
    // Check box
    boolean isIncenseOn, isWaterOn, isFruitOn, isCoinOn;
    // GongSpeed
    private String GongSpeed;
    // Select Photo
    private ImageView imageViewThumbnail;
    /**
     * Request code given to the image picker; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int SELECT_PHOTO = 100;

    /**
     * Views are looked up before listeners are registered, because the listeners are attached to
     * those view fields. The database helper is created here but only opened in onStart, so no
     * query may run before onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ancestor);

        context = this;

        captureElements();
        registerEvents();

        // Focus is requested once for the music stream and kept for the life of the activity;
        // onDestroy gives it back.
        myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE); // Audio Manager
        // Request Audio Focus
        myAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        dbHelper = new MyDbHelper(context); // DbHelper
        // Starts on the first entry. onStart rebuilds the list but keeps this value, so returning
        // to the screen shows the same entry. The gong speed preference below is read only here,
        // so a new speed takes effect the next time the activity is created.
        index = 0; // Index

        // GongSpeed
        GongSpeed = Utilities.getUserPreference_String(context, "String_GongSpeed", "Bình Thường");
    }

    /**
     * AudioManager reports losses as negative codes and gains as positive ones, so the check below
     * catches permanent, transient and duckable losses alike. Regaining focus does not restart the
     * gong.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss of focus stops the sound
        if (focusChange <= 0) {
            stopAllSound();
        }
    }

    /**
     * The database is opened before initializeAncestorList queries it. The list is rebuilt on
     * every start, then loadData renders the entry at index.
     */
    @Override
    protected void onStart() {
        super.onStart();
        dbHelper.openDb();
        initializeAncestorList();
        loadData();
    }

    /**
     * Sound is stopped and the database closed before the superclass call. onStart reopens the
     * database, so the close here and the open there must stay paired.
     */
    @Override
    protected void onStop() {
        stopAllSound();
        dbHelper.closeDb();
        super.onStop();
    }

    /**
     * Stops and releases the player if it is still playing, then gives back the audio focus
     * requested in onCreate.
     */
    @Override
    public void onDestroy() {
        stopAllSound();
        myAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    /**
     * Receives the picture chosen in the picker opened from an add or edit dialog. The decoded
     * bitmap goes into imageViewThumbnail, which is the thumbnail of the dialog opened last. The
     * file is only written when that dialog is confirmed. An exception while opening or decoding
     * shows the shared error alert and leaves the thumbnail as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri selectedImage = imageReturnedIntent.getData();
                        final InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                        final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // Show Image In ImageView
                        imageViewThumbnail.setImageBitmap(bitmap);
                    }catch (Exception ex) {
                        // Alert Error
                        Utilities.alertError(context);
                    }
                }
        }
    }

    /**
     * Looks up the main screen's views. It must run after setContentView, because the views only
     * exist once the layout is set.
     */
    private void captureElements() {
        webViewAncestor = (WebView) findViewById(R.id.webview_ancestor);
        buttonSettings = (Button) findViewById(R.id.button_ancestor_settings);
        buttonPrevious = (Button) findViewById(R.id.button_ancestor_previous);
        buttonNext = (Button) findViewById(R.id.button_ancestor_next);
        buttonGong = (Button) findViewById(R.id.button_ancestor_gong);
        buttonStory = (Button) findViewById(R.id.button_ancestor_story);
    }
    //----------------------------------------------------------------------------------------------
    private void registerEvents() {
        // Opens the settings dialog, which holds the Add, Update and Delete actions and the
        // offering check boxes. The dialog is built anew on each click, so the listeners below
        // capture that dialog's own views and dismiss it once an action completes.
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_ancestor_settings);
                dialog.setCanceledOnTouchOutside(false); // this disable on touch outside to cancel pop up
                // Capture Elements
                final Button buttonAdd          = (Button) dialog.findViewById(R.id.button_ancestor_add);
                final Button buttonUpdate       = (Button) dialog.findViewById(R.id.button_ancestor_update);
                final Button buttonDelete       = (Button) dialog.findViewById(R.id.button_ancestor_delete);
                final CheckBox checkBoxIncense  = (CheckBox) dialog.findViewById(R.id.checkbox_ancestor_incense);
                final CheckBox checkBoxWater    = (CheckBox) dialog.findViewById(R.id.checkbox_ancestor_water);
                final CheckBox checkBoxFruit    = (CheckBox) dialog.findViewById(R.id.checkbox_ancestor_fruit);
                final CheckBox checkBoxCoin     = (CheckBox) dialog.findViewById(R.id.checkbox_ancestor_coin);
                // Check Box Settings
                isIncenseOn = false;
                // Each opening clears all four offering flags, so no offerings are drawn until the
                // user ticks them again. The choices take effect when the dialog is closed and
                // loadData runs.
                isWaterOn   = false;
                isFruitOn   = false;
                isCoinOn    = false;
                checkBoxIncense.setChecked(isIncenseOn);
                checkBoxWater.setChecked(isWaterOn);
                checkBoxFruit.setChecked(isFruitOn);
                checkBoxCoin.setChecked(isCoinOn);
                // Button Update | Delete
                int count = ancestorList.size();
                // Update, Delete and the offering boxes all lead to ancestorList.get(index), so
                // they are disabled when the list is empty.
                buttonUpdate.setEnabled(count > 0);
                buttonDelete.setEnabled(count > 0);
                // Check Box Incense | Water | Fruit | Coin
                checkBoxIncense.setEnabled(count > 0);
                checkBoxWater.setEnabled(count > 0);
                checkBoxFruit.setEnabled(count > 0);
                checkBoxCoin.setEnabled(count > 0);
                // Add
                buttonAdd.setOnClickListener(new View.OnClickListener() {
                    // Builds the add dialog. The spinner offers one-based positions from 1 to size
                    // + 1, one more than the number of entries, so a new entry can also go after
                    // the last one. For example, with 3 entries the choices are 1, 2, 3 and 4.
                    public void onClick(View v) {
                        // Add Dialog
                        final Dialog addDialog = new Dialog(context);
                        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        addDialog.setContentView(R.layout.dialog_ancestor_add);
                        addDialog.setCanceledOnTouchOutside(false); // this disable on touch outside to cancel pop up
                        // Load Spinner
                        final ArrayList<Integer> positionList = new ArrayList<>();
                        for (int i = 0; i <= ancestorList.size(); i++) {
                            positionList.add(i+1);
                        }
                        final ArrayAdapter<Integer> arrayAdapter_PositionList = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, positionList);
                        final Spinner spinner_PositionList = (Spinner) addDialog.findViewById(R.id.spinner_ancestor_position);
                        // The preselected value set below is index + 2, the slot right after the
                        // entry on screen. With index 1, the value 3 is chosen, which sits at
                        // adapter position 2.
                        spinner_PositionList.setAdapter(arrayAdapter_PositionList);
                        // Set Position
                        spinner_PositionList.setSelection(arrayAdapter_PositionList.getPosition(index + 2));
                        // Capture Elements
                        final EditText editTextName = (EditText) addDialog.findViewById(R.id.edittext_ancestor_name);
                        final EditText editTextStory = (EditText) addDialog.findViewById(R.id.edittext_ancestor_story);
                        // The shared field is pointed at this dialog's thumbnail so the picker
                        // result handled in onActivityResult lands here.
                        imageViewThumbnail = (ImageView) addDialog.findViewById(R.id.imageview_ancestor_thumbnail);
                        // Set Default Image
                        imageViewThumbnail.setImageResource(R.drawable.ancestor_default);
                        // Set Image Listener
                        imageViewThumbnail.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Opens an image picker for any image type; the choice comes back
                                // through onActivityResult tagged with SELECT_PHOTO.
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                photoPickerIntent.setType("image/*");
                                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                            }
                        });
                        // Event Handling
                        // Rotate
                        final Button buttonRotate = (Button) addDialog.findViewById(R.id.button_rotate);
                        buttonRotate.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Rotates the thumbnail by 90 degrees. The source is the view's
                                // drawing cache, which holds the pixels as shown at the view's
                                // size rather than the original picture. Repeated presses
                                // therefore keep working on the displayed image.
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90);
                                // The cache is destroyed and rebuilt so that it is taken from the
                                // image currently set rather than an earlier one.
                                imageViewThumbnail.destroyDrawingCache();
                                imageViewThumbnail.buildDrawingCache();
                                Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                // The final argument turns on filtering while the matrix is
                                // applied. Width and height swap for a quarter turn: a 200 by 100
                                // cache gives a 100 by 200 bitmap.
                                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                imageViewThumbnail.setImageBitmap(rotateBitmap);
                            }
                        });
                        // Flip Horizontally
                        final Button buttonFlipHorizontally = (Button) addDialog.findViewById(R.id.button_flip_horizontally);
                        buttonFlipHorizontally.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Matrix matrix = new Matrix();
                                // A scale of -1 on x mirrors the image left to right; the source
                                // pixels come from the same cache steps as for rotation.
                                matrix.preScale(-1, 1);
                                imageViewThumbnail.destroyDrawingCache();
                                imageViewThumbnail.buildDrawingCache();
                                Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                imageViewThumbnail.setImageBitmap(newBitmap);
                            }
                        });
                        // Flip Vertically
                        final Button buttonFlipVertically = (Button) addDialog.findViewById(R.id.button_flip_vertically);
                        buttonFlipVertically.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Matrix matrix = new Matrix();
                                // A scale of -1 on y mirrors the image top to bottom.
                                matrix.preScale(1, -1);
                                imageViewThumbnail.destroyDrawingCache();
                                imageViewThumbnail.buildDrawingCache();
                                Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                imageViewThumbnail.setImageBitmap(newBitmap);
                            }
                        });
                        final TextView textViewAddConfirm = (TextView) addDialog.findViewById(R.id.textview_ancestor_add_confirm);
                        textViewAddConfirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Check Data
                                boolean isValid = true;
                                // Tracks whether focus has already moved to an empty field. When
                                // both fields are empty, the cursor lands on the name, the first
                                // one checked, while both still get an error mark.
                                boolean isFirstInvalid = true;
                                // Ancestor Name
                                if (Utilities.getValue(editTextName).equals("")) {
                                    editTextName.setError("Bắt buộc");
                                    if (isFirstInvalid) {
                                        editTextName.requestFocus();
                                        isFirstInvalid = false;
                                    }
                                    isValid = false;
                                }
                                // Ancestor Story
                                if (Utilities.getValue(editTextStory).equals("")) {
                                    editTextStory.setError("Bắt buộc");
                                    if (isFirstInvalid) {
                                        editTextStory.requestFocus();
                                    }
                                    isValid = false;
                                }
                                // After Check Data
                                if (isValid) {
                                    // Image Catcher
                                    imageViewThumbnail.destroyDrawingCache();
                                    // The picture saved is whatever the thumbnail shows at this
                                    // moment, after any picking, rotating or flipping, captured
                                    // from the view's drawing cache.
                                    imageViewThumbnail.buildDrawingCache();
                                    Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                    // All portraits share one folder under internal storage.
                                    // mkdirs does nothing when the folder already exists, and its
                                    // result is not checked.
                                    File folder = new File(context.getFilesDir() + File.separator + "Images/Ancestors" + File.separator);
                                    folder.mkdirs();
                                    // The current time in milliseconds gives each save its own
                                    // name. loadData and the edit dialog rebuild the full path
                                    // from this name and the same folder.
                                    String fileName = System.currentTimeMillis() + ".png";
                                    File path = new File(folder, fileName);
                                    OutputStream outputStream = null;
                                    try {
                                        outputStream = new FileOutputStream(path);
                                        // PNG is lossless, so the quality value 100 does not
                                        // change the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    } catch (Exception e) {
                                        // Alert Error
                                        Utilities.alertError(context);
                                        e.printStackTrace();
                                    } finally {
                                        // The stream is closed on every path. A failure to close
                                        // is reported with the same alert as a failure to write.
                                        try {
                                            if (outputStream != null) {
                                                outputStream.close();
                                            }
                                        } catch (IOException e) {
                                            // Alert Error
                                            Utilities.alertError(context);
                                            e.printStackTrace();
                                        }
                                    }
                                    // Insert an Ancestor
                                    String ancestorName = Utilities.getValue(editTextName);
                                    String ancestorStory = Utilities.getValue(editTextStory);
                                    // The spinner shows one-based values, so 1 is subtracted to
                                    // get the zero-based position stored with the entry. Choosing
                                    // 3 stores 2.
                                    int position = Integer.valueOf(spinner_PositionList.getSelectedItem().toString()) - 1;
                                    // The entry is inserted with the new file name whether or not
                                    // the write above succeeded. If no file exists, loadData shows
                                    // the default portrait.
                                    dbHelper.insertAncestor(ancestorName, ancestorStory, fileName, position);
                                    // Reload Data
                                    initializeAncestorList();
                                    // The list is reloaded before index is set so that index
                                    // points into the updated list. The spinner's adapter position
                                    // equals the chosen zero-based position, so the new entry is
                                    // shown next.
                                    index = spinner_PositionList.getSelectedItemPosition();
                                    loadData();
                                    // Dialog Dismiss
                                    dialog.dismiss();
                                    // Both dialogs close, returning straight to the main screen.
                                    addDialog.dismiss();
                                }
                            }
                        });
                        final TextView textViewAddCancel = (TextView) addDialog.findViewById(R.id.textview_ancestor_add_cancel);
                        textViewAddCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Cancel closes only the add dialog; the settings dialog stays
                                // open behind it.
                                addDialog.dismiss();
                            }
                        });
                        // After Add Event Handling
                        addDialog.show();
                    }
                });
                // Update
                buttonUpdate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Edit Dialog
                        final Dialog editDialog = new Dialog(context);
                        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        editDialog.setContentView(R.layout.dialog_ancestor_edit);
                        editDialog.setCanceledOnTouchOutside(false); // this disable on touch outside to cancel pop up
                        // Load Spinner
                        ArrayList<Integer> positionList = new ArrayList<Integer>();
                        // The edit spinner offers 1 to size, one value per existing entry, because
                        // moving an entry adds no slot. With 3 entries the choices are 1, 2 and 3.
                        for (int i = 0; i < ancestorList.size(); i++) {
                            positionList.add(i+1);
                        }
                        final ArrayAdapter<Integer> arrayAdapter_PositionList = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, positionList);
                        final Spinner spinner_PositionList = (Spinner) editDialog.findViewById(R.id.spinner_ancestor_position);
                        // The value index + 1, the entry's own slot, is preselected below, so
                        // leaving the spinner alone keeps the entry where it is.
                        spinner_PositionList.setAdapter(arrayAdapter_PositionList);
                        // Set Position
                        spinner_PositionList.setSelection(arrayAdapter_PositionList.getPosition(index + 1));
                        // Capture Elements
                        final Ancestor currentAncestor = ancestorList.get(index);
                        // Name
                        final EditText editTextName = (EditText) editDialog.findViewById(R.id.edittext_ancestor_name);
                        // Name and story are prefilled from the entry on screen, so only the
                        // changed fields need typing.
                        editTextName.setText(currentAncestor.AncestorName);
                        // Story
                        final EditText editTextStory = (EditText) editDialog.findViewById(R.id.edittext_ancestor_story);
                        editTextStory.setText(currentAncestor.AncestorStory);
                        imageViewThumbnail = (ImageView) editDialog.findViewById(R.id.imageview_ancestor_thumbnail);
                        // Set Image
                        String fileName = currentAncestor.FileName;
                        // The stored file name is resolved in the same folder the add dialog
                        // writes to. A missing file, or one that BitmapFactory cannot decode,
                        // falls back to the default portrait.
                        File file = new File(context.getFilesDir() + File.separator + "Images/Ancestors" + File.separator + fileName);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (bitmap == null) {
                                imageViewThumbnail.setImageResource(R.drawable.ancestor_default);
                            } else {
                                imageViewThumbnail.setImageBitmap(bitmap);
                            }
                        } else {
                            imageViewThumbnail.setImageResource(R.drawable.ancestor_default);
                        }
                        // Set Image Listener
                        imageViewThumbnail.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                photoPickerIntent.setType("image/*");
                                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                            }
                        });
                        // Event Handling
                        // Rotate
                        final Button buttonRotate = (Button) editDialog.findViewById(R.id.button_rotate);
                        buttonRotate.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Matrix matrix = new Matrix();
                                // Rotation and both flips work as in the add dialog, on the pixels
                                // currently shown in this dialog's thumbnail.
                                matrix.postRotate(90);
                                imageViewThumbnail.destroyDrawingCache();
                                imageViewThumbnail.buildDrawingCache();
                                Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                imageViewThumbnail.setImageBitmap(rotateBitmap);
                            }
                        });
                        // Flip Horizontally
                        final Button buttonFlipHorizontally = (Button) editDialog.findViewById(R.id.button_flip_horizontally);
                        buttonFlipHorizontally.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Matrix matrix = new Matrix();
                                matrix.preScale(-1, 1);
                                imageViewThumbnail.destroyDrawingCache();
                                imageViewThumbnail.buildDrawingCache();
                                Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                imageViewThumbnail.setImageBitmap(newBitmap);
                            }
                        });
                        // Flip Vertically
                        final Button buttonFlipVertically = (Button) editDialog.findViewById(R.id.button_flip_vertically);
                        buttonFlipVertically.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Matrix matrix = new Matrix();
                                matrix.preScale(1, -1);
                                imageViewThumbnail.destroyDrawingCache();
                                imageViewThumbnail.buildDrawingCache();
                                Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                imageViewThumbnail.setImageBitmap(newBitmap);
                            }
                        });
                        final TextView textViewUpdateConfirm = (TextView) editDialog.findViewById(R.id.textview_ancestor_update_confirm);
                        textViewUpdateConfirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Check Data
                                boolean isValid = true;
                                // Validation mirrors the add dialog: both fields are required, and
                                // focus goes to the first empty one.
                                boolean isFirstInvalid = true;
                                // Ancestor Name
                                if (Utilities.getValue(editTextName).equals("")) {
                                    editTextName.setError("Bắt buộc");
                                    if (isFirstInvalid) {
                                        editTextName.requestFocus();
                                        isFirstInvalid = false;
                                    }
                                    isValid = false;
                                }
                                // Ancestor Story
                                if (Utilities.getValue(editTextStory).equals("")) {
                                    editTextStory.setError("Bắt buộc");
                                    if (isFirstInvalid) {
                                        editTextStory.requestFocus();
                                    }
                                    isValid = false;
                                }
                                // After Check Data
                                if (isValid) {
                                    // Image Catcher
                                    imageViewThumbnail.destroyDrawingCache();
                                    imageViewThumbnail.buildDrawingCache();
                                    Bitmap bitmap = imageViewThumbnail.getDrawingCache();
                                    File folder = new File(context.getFilesDir() + File.separator + "Images/Ancestors" + File.separator);
                                    folder.mkdirs();
                                    // Every confirmed edit writes the shown picture to a fresh
                                    // time-stamped file and stores that name, even when the
                                    // picture was not changed.
                                    String fileName = System.currentTimeMillis() + ".png";
                                    File path = new File(folder, fileName);
                                    OutputStream outputStream = null;
                                    try {
                                        outputStream = new FileOutputStream(path);
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    } catch (Exception e) {
                                        // Alert Error
                                        Utilities.alertError(context);
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (outputStream != null) {
                                                outputStream.close();
                                            }
                                        } catch (IOException e) {
                                            // Alert Error
                                            Utilities.alertError(context);
                                            e.printStackTrace();
                                        }
                                    }
                                    // Update Ancestor
                                    String ancestorName = Utilities.getValue(editTextName);
                                    String ancestorStory = Utilities.getValue(editTextStory);
                                    int id = currentAncestor.ID;
                                    // The chosen one-based value becomes zero-based, then goes up
                                    // by one when the entry moves to a later slot than the one it
                                    // holds now. For example, with index 0 and value 3 chosen,
                                    // position becomes 2 and then 3. With index 2 and value 1, it
                                    // stays 0. updateAncestor receives the adjusted value.
                                    int position = Integer.valueOf(spinner_PositionList.getSelectedItem().toString()) - 1;
                                    if (index < position) {
                                        position += 1;
                                    }
                                    // Update Ancestor
                                    dbHelper.updateAncestor(id, ancestorName, ancestorStory, fileName, position);
                                    // Load Data
                                    initializeAncestorList();
                                    // index takes the chosen zero-based spinner position, so the
                                    // entry shown is whichever one sits at that slot in the
                                    // reloaded list.
                                    index = spinner_PositionList.getSelectedItemPosition();
                                    loadData();
                                    // Dialogs Dismiss
                                    dialog.dismiss();
                                    editDialog.dismiss();
                                }
                            }
                        });
                        final TextView textViewUpdateCancel = (TextView) editDialog.findViewById(R.id.textview_ancestor_update_cancel);
                        textViewUpdateCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                editDialog.dismiss();
                            }
                        });
                        // After Update Event Handling
                        editDialog.show();
                    }
                });
                // Delete
                buttonDelete.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        // Delete asks for confirmation first, naming the entry on screen in the
                        // message.
                        final Ancestor currentAncestor = ancestorList.get(index);
                        new AlertDialog.Builder(context)
                                .setMessage("Bạn muốn xóa \"" + currentAncestor.AncestorName + "\"?")
                                .setPositiveButton("Đồng Ý", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Delete Image
                                        final Ancestor currentAncestor = ancestorList.get(index);
                                        File folder = new File(context.getFilesDir() + File.separator + "Images/Ancestors" + File.separator);
                                        String fileName = currentAncestor.FileName;
                                        File file = new File(folder, fileName);
                                        // The picture file is removed first, and the database row
                                        // only when that succeeds, with the one-based list
                                        // position index + 1 passed to deleteAncestor. If the file
                                        // cannot be deleted, for example because it was never
                                        // written, the alert is shown and the row remains.
                                        boolean isDeleted = file.delete();
                                        if (isDeleted) {
                                            // Delete Ancestor From Database
                                            dbHelper.deleteAncestor(index + 1);
                                        } else {
                                            // Alert Error
                                            Utilities.alertError(context);
                                        }
                                        // Load Data
                                        initializeAncestorList();
                                        // The list is reloaded, so index is brought back within
                                        // its bounds. It is 0 when the list is empty and never
                                        // past the last entry. For example, with 3 left and index
                                        // 1, it stays 1 and shows the entry that moved up; with
                                        // index 3, it becomes 2.
                                        if (ancestorList.size() == 0) {
                                            index = 0;
                                        } else {
                                            index = (index < ancestorList.size() - 1) ? index : ancestorList.size() - 1;
                                        }
                                        loadData();
                                        // Settings Dialog Dismiss
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Hủy Bỏ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do Nothing
                                    }
                                }).show();
                    }
                });
                // Check Box Events
                // Incense
                checkBoxIncense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The four boxes keep three rules: incense and coin do not stay checked
                    // together, water or fruit only stays on with incense, and clearing incense
                    // clears water and fruit. setChecked fires another box's listener when it
                    // changes that box's state, so the rules cascade. For example, ticking water
                    // checks incense, and the incense listener then clears coin.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        isIncenseOn = checkBoxIncense.isChecked();
                        if (isIncenseOn) {
                            // Uncheck Coin
                            isCoinOn = false;
                            // loadData tests incense before coin, so a coin choice would have no
                            // effect while incense is on.
                            checkBoxCoin.setChecked(isCoinOn);
                        } else {
                            // Uncheck Water | Fruit
                            isWaterOn = false;
                            isFruitOn = false;
                            checkBoxWater.setChecked(isWaterOn);
                            checkBoxFruit.setChecked(isFruitOn);
                        }
                    }
                });
                // Water
                checkBoxWater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Water sits on top of incense, so turning it on forces incense on and coin
                    // off. Turning it off leaves incense as it is.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        isWaterOn = checkBoxWater.isChecked();
                        if (isWaterOn) {
                            // Check Incense
                            isIncenseOn = true;
                            isCoinOn = false;
                            checkBoxIncense.setChecked(isIncenseOn);
                            checkBoxCoin.setChecked(isCoinOn);
                        }
                    }
                });
                // Fruit
                checkBoxFruit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Fruit follows the same rule as water: turning it on forces incense on and
                    // coin off.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        isFruitOn = checkBoxFruit.isChecked();
                        if (isFruitOn) {
                            // Check Incense
                            isIncenseOn = true;
                            isCoinOn = false;
                            checkBoxIncense.setChecked(isIncenseOn);
                            checkBoxCoin.setChecked(isCoinOn);
                        }
                    }
                });
                // Coin
                checkBoxCoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Coin replaces every other offering, so turning it on clears incense, water
                    // and fruit. Turning it off changes nothing else.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        isCoinOn = checkBoxCoin.isChecked();
                        if (isCoinOn) {
                            // Uncheck Incense | Water | Fruit
                            isIncenseOn = false;
                            isWaterOn = false;
                            isFruitOn = false;
                            checkBoxIncense.setChecked(isIncenseOn);
                            checkBoxWater.setChecked(isWaterOn);
                            checkBoxFruit.setChecked(isFruitOn);
                        }
                    }
                });
                final TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_ancestor_close);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Closing the dialog renders again with the offering flags chosen above;
                        // loadData is what turns those flags into the picture.
                        dialog.dismiss();
                        loadData();
                    }
                });
                // Show Dialog
                dialog.show();
            }
        });
        // Previous
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            // index stops at 0. loadData runs even when index did not change, so pressing at the
            // first entry still redraws, and after the coin reset the coins are gone.
            public void onClick(View v) {
                if (index > 0) {
                    index--;
                }
                loadData();
            }
        });
        // Next
        buttonNext.setOnClickListener(new View.OnClickListener() {
            // index stops at the last entry. With an empty list, size - 1 is -1, so index stays 0.
            public void onClick(View v) {
                if (index < ancestorList.size() - 1) {
                    index++;
                }
                loadData();
            }
        });
        // Gong
        buttonGong.setOnClickListener(new View.OnClickListener() {
            // Uses the button label as the on/off state. While the gong plays, the label reads
            // Tắt, set just below, and stopAllSound sets it back to Chuông.
            public void onClick(View v) {
                if (buttonGong.getText().equals("Tắt")) {
                    stopAllSound();
                } else {
                    // Any player still playing is stopped and released before a new one is
                    // created, so an earlier loop is not left running.
                    stopAllSound();
                    buttonGong.setText("Tắt");
                    buttonGong.setTextColor(Color.parseColor("#ff0000"));
                    // Pick the gong sound by the chosen speed
                    switch (GongSpeed) {
                        // The speed strings Nhanh, Bình Thường and Chậm choose the fast, normal
                        // and slow recordings; any other value falls back to normal.
                        case "Nhanh":
                            player_Gong = MediaPlayer.create(context, R.raw.gong_fast);
                            break;
                        case "Bình Thường":
                            player_Gong = MediaPlayer.create(context, R.raw.gong_normal);
                            break;
                        case "Chậm":
                            player_Gong = MediaPlayer.create(context, R.raw.gong_slow);
                            break;
                        default:
                            player_Gong = MediaPlayer.create(context, R.raw.gong_normal);
                            break;
                    }
                    // The sound loops until stopAllSound runs, which happens from this button, on
                    // focus loss, in onStop or in onDestroy.
                    player_Gong.setLooping(true);
                    player_Gong.start();
                }
            }
        });
        // Story
        buttonStory.setOnClickListener(new View.OnClickListener() {
            // Opens TxtActivity for the entry on screen. The title is built from the database ID,
            // while the screen title in loadData uses Position.
            public void onClick(View v) {
                Ancestor currentAncestor = ancestorList.get(index);
                Intent intent = new Intent(context, TxtActivity.class);
                String title = currentAncestor.ID + ". " + currentAncestor.AncestorName;
                // The FILENAME extra carries the story text itself rather than a file name. It is
                // prefixed with three dots, and < and > are replaced by their HTML entities.
                String fileName = "..." + currentAncestor.AncestorStory.replace("<", "&lt;").replace(">", "&gt;");
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
    }
    //----------------------------------------------------------------------------------------------
    public void loadData() {
        // Builds the HTML page for the current state, loads it into the WebView, then sets the
        // screen title and which bottom buttons are enabled. ancestorList must be filled, and
        // index must lie inside it whenever the list is not empty. isCoinOn is cleared at the end,
        // so coins appear only on the render right after the settings dialog closes. Incense,
        // water and fruit stay on until the dialog is opened again.
        String htmlString;
        // With no entries, a prompt page is shown instead, and the list is never indexed.
        if (ancestorList.size() == 0) {
            // Set Title
            setTitle("Tổ Tiên");
            htmlString = "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />" +
                    "<title></title>" +
                    "</head>";
            htmlString += "<body style='margin: 0; padding: 0;'>";
            htmlString += "<div style='text-align: center;'><p><strong>Chưa có dữ liệu...</strong></p><p>Bấm nút [+] ở góc trái phía dưới màn hình để nhập tên tuổi và hình ảnh.</p></div>";
            htmlString += "</body>";
            htmlString += "</html>";
        } else {
            // The screen title uses the stored Position, while navigation uses index into the
            // list.
            final Ancestor currentAncestor = ancestorList.get(index);
            // Set Title
            setTitle(currentAncestor.Position + ". " + currentAncestor.AncestorName);
            // Take Ancestor FileName
            String ancestorFileName;
            // An existing portrait file is referenced by its absolute path. A missing one falls
            // back to ancestor_default.png, a bare name resolved against the drawable base URL
            // passed to loadDataWithBaseURL.
            File file = new File(context.getFilesDir() + File.separator + "Images/Ancestors" + File.separator + currentAncestor.FileName);
            if (file.exists()) {
                ancestorFileName = file.getAbsolutePath();
            } else {
                ancestorFileName = "ancestor_default.png";
            }
            // CSS Style to the Border
            int marginThickness = 5;
            int shadowThickness = 3;
            int borderThickness = 5;
            String borderStyle = "" +
                    "border-top: " + borderThickness + "px solid #df9067; " +
                    "border-right: " + borderThickness + "px solid #a36131; " +
                    "border-bottom: " + borderThickness + "px solid #a36131; " +
                    "border-left: " + borderThickness + "px solid #df9067; " +
                    "box-shadow: " + shadowThickness + "px " + shadowThickness + "px " + shadowThickness + "px #ccc;" +
                    "";
            // Display
            if (!isIncenseOn) {
                // The coin layout is reached only when incense is off. With neither incense nor
                // coin, the portrait alone may take up to 90 percent of the width and height.
                if (!isCoinOn) {
                    // Portrait | Landscape
                    int maxTopWidth = 90;
                    int maxTopHeight = 90;
                    // Image Only
                    htmlString = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /><title></title>";
                    htmlString += "<style>" +
                            "html, body { margin: 0; padding: 0; height: 100%; }" +
                            " img { margin: " + marginThickness + "px auto; padding: 0; display: block; max-width: " + maxTopWidth + "%; max-height: " + maxTopHeight + "%; " + borderStyle + " }" +
                            "</style>";
                    htmlString += "</head>";
                    htmlString += "<body>";
                    htmlString += "<img src='" + ancestorFileName + "'>";
                    htmlString += "</body>";
                    htmlString += "</html>";
                } else {
                    // Portrait | Landscape
                    int maxTopWidth = 90;
                    // The portrait is held to 60 percent of the height so the coins, capped at 30
                    // percent, fit beneath it. Each coin may take half the width.
                    int maxTopHeight = 60;
                    int maxBottomHeight = 30;
                    // Generator
                    Random myRandom = new Random();
                    // nextInt(3) gives 0, 1 or 2 and picks the faces: both front, back then front,
                    // or both back. nextInt(2) picks which coin gets the slow animation. For
                    // example, 1 and 0 give coin_back_slow.gif next to coin_front_fast.gif.
                    int random = myRandom.nextInt(3);
                    int randomSpeed = myRandom.nextInt(2);
                    String coinFileName1 = "coin_front", coinFileName2 = "coin_back";
                    if (random == 0) {
                        coinFileName1 = "coin_front";
                        coinFileName2 = "coin_front";
                    } else if (random == 1) {
                        coinFileName1 = "coin_back";
                        coinFileName2 = "coin_front";
                    } else if (random == 2) {
                        coinFileName1 = "coin_back";
                        coinFileName2 = "coin_back";
                    }
                    if (randomSpeed == 0) {
                        coinFileName1 += "_slow.gif";
                        coinFileName2 += "_fast.gif";
                    } else {
                        coinFileName1 += "_fast.gif";
                        coinFileName2 += "_slow.gif";
                    }
                    // Ancestor and Coin
                    htmlString = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /><title></title>";
                    htmlString += "<style>" +
                            "html, body { margin: 0; padding: 0; height: 100%; }" +
                            " img.top { margin: " + marginThickness + "px auto; padding: 0; display: block; max-width: " + maxTopWidth + "%; max-height: " + maxTopHeight + "%; " + borderStyle + " }" +
                            " img.bottom { max-width: 50%; max-height: " + maxBottomHeight + "%; }" +
                            "</style>";
                    htmlString += "</head>";
                    htmlString += "<body>";
                    htmlString += "<img class='top' src='" + ancestorFileName + "'>";
                    htmlString += "<div style='text-align: center;'><img class='bottom' src='" + coinFileName1 + "'><img class='bottom' src='" + coinFileName2 + "'></div>";
                    htmlString += "</body>";
                    htmlString += "</html>";
                }
            } else {
                // Portrait | Landscape
                int maxTopWidth = 90;
                int maxTopHeight = 60;
                int maxBottomHeight = 30;
                // Incense
                String incenseFileName = "incense.gif";
                // Water and fruit choose among four incense animations: plain, with water, with
                // fruit, or with both.
                if (isWaterOn && !isFruitOn) {
                    incenseFileName = "incense_water.gif";
                } else if (!isWaterOn && isFruitOn) {
                    incenseFileName = "incense_fruit.gif";
                } else if (isWaterOn && isFruitOn) {
                    incenseFileName = "incense_water_fruit.gif";
                }
                // Ancestor and Incense
                htmlString = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" /><title></title>";
                htmlString += "<style>" +
                        "html, body { margin: 0; padding: 0; height: 100%; }" +
                        " img.top { margin: " + marginThickness + "px auto; padding: 0; display: block; max-width: " + maxTopWidth + "%; max-height: " + maxTopHeight + "%; " + borderStyle + " }" +
                        " img.bottom { margin: 0 auto; padding: 0; display: block; max-width: 100%; max-height: " + maxBottomHeight + "%; }" +
                        "</style>";
                htmlString += "</head>";
                htmlString += "<body>";
                htmlString += "<img class='top' src='" + ancestorFileName + "'>";
                htmlString += "<img class='bottom' src='" + incenseFileName + "'>" + "</div>";
                htmlString += "</body>";
                htmlString += "</html>";
            }
        }
        // Load Data
        // Clear Cache
        webViewAncestor.clearCache(true);
        // The base URL points at the app's drawable resources, so the bare names of the default
        // portrait and the coin and incense animations resolve there. The clearCache(true) call
        // just before drops cached resources, disk files included.
        webViewAncestor.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);

        // Previous | Next | Gong | Story
        int count = ancestorList.size();
        // Previous and Next are disabled at the ends of the list. With an empty list both are off,
        // since 0 > 0 and 0 < -1 are both false. Gong and Story are disabled when there is no
        // entry to act on.
        buttonPrevious.setEnabled(index > 0);
        buttonNext.setEnabled(index < count - 1);
        buttonGong.setEnabled(count > 0);
        buttonStory.setEnabled(count > 0);

        // Reset
        isCoinOn = false;
    }
    //----------------------------------------------------------------------------------------------
    public void initializeAncestorList() {
        // Initialize ancestor array list
        ancestorList = new ArrayList<Ancestor>();
        // Take ancestors data from the database
        Cursor cursor = dbHelper.getAllAncestors();
        // Get the first ancestor
        cursor.moveToFirst();
        // Add ancestors
        while (!cursor.isAfterLast()) {
            // Rebuilds the list from scratch in the order the cursor returns rows, looking up each
            // column by name. For an empty result, moveToFirst fails and isAfterLast is true, so
            // the loop is skipped and the list stays empty.
            Ancestor ancestor = new Ancestor();
            ancestor.ID = cursor.getInt(cursor.getColumnIndex("_id"));
            ancestor.AncestorName = cursor.getString(cursor.getColumnIndex("ancestor_name"));
            ancestor.AncestorStory = cursor.getString(cursor.getColumnIndex("ancestor_story"));
            ancestor.FileName = cursor.getString(cursor.getColumnIndex("file_name"));
            ancestor.Position = cursor.getInt(cursor.getColumnIndex("position"));
            ancestorList.add(ancestor);
            cursor.moveToNext();
        }
        // The cursor is closed once every row has been copied into Ancestor objects; nothing keeps
        // it afterwards.
        cursor.close();
    }
    //----------------------------------------------------------------------------------------------
    private void stopAllSound() {
        // Gong
        buttonGong.setText("Chuông");
        // The label and colour are reset on every call, even when nothing is playing, so the gong
        // button returns to Chuông whichever path stops the sound.
        buttonGong.setTextColor(Color.parseColor("#000000"));
        // Only a player that is playing is stopped and released. A released player cannot be used
        // again, so the reference is cleared, and the next gong press creates a new player.
        if (player_Gong != null && player_Gong.isPlaying()) {
            player_Gong.stop();
            player_Gong.release();
            player_Gong = null;
        }
    }
}
