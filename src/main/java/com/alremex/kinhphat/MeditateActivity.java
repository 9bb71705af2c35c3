/*
 * Runs a timed meditation screen: a WebView shows an HTML page read from a raw resource, with the
 * chosen picture file name and the session length in milliseconds written into marker comments,
 * while MediaPlayers play a short silence clip over and over plus an optional looping background
 * sound. Three settings (picture, background sound and duration labels) are read from user
 * preferences at start and rewritten from spinners in a settings dialog. The practice button, or
 * closing that dialog, moves fileName off the intro page, reloads the HTML and calls playSound.
 * Completed silence clips are counted in the practice button's tag, which stopAllSound resets to
 * "0". When the count reaches the chosen number of minutes, the sounds are stopped and a single
 * gong plays.
 */
package com.alremex.kinhphat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is its own audio focus listener: focus is requested in onCreate and abandoned in
 * onDestroy, and any loss of focus ends the session.
 */
public class MeditateActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = MeditateActivity.class.getSimpleName();

    /**
     * Kept so the anonymous listeners below can pass the activity wherever a Context is needed.
     */
    private Context context;

    private WebView webViewMeditate;

    private Button buttonSettings;
    private Button buttonPractice;

    /**
     * These hold the selected labels exactly as the spinners show them. loadData, getPictureFile,
     * calculateMeditationDuration and playSound compare them against literal strings, so a label
     * renamed in one array must be renamed in every switch too.
     */
    private String MeditationPicture;
    private String MeditationSound;
    private String MeditationDuration;

    private MediaPlayer player_Silence;
    /**
     * player_Gong serves two roles: the looping bell background chosen in playSound and the single
     * closing gong from playGongOnce.
     */
    private MediaPlayer player_Gong;
    private MediaPlayer player_Mokugyo;
    private MediaPlayer player_nam_mo_a_di_da_phat;
    private MediaPlayer player_chu_dai_bi;
    private MediaPlayer player_kinh_48_dai_nguyen;
    private MediaPlayer player_kinh_a_di_da;
    private MediaPlayer player_kinh_duoc_su;
    private MediaPlayer player_kinh_lang_nghiem;
    private MediaPlayer player_kinh_pho_mon;
    private MediaPlayer player_kinh_vu_lan_bao_hieu;
    private MediaPlayer player_thap_chu;
    private MediaPlayer player_white_noise_3;
    private MediaPlayer player_white_noise_4;
    private MediaPlayer player_white_noise_5;

    private AudioManager myAudioManager;
    /**
     * Names the raw HTML resource that loadData reads. "meditate" is the intro page and is loaded
     * as is; any other value makes loadData choose between the two practice pages from the current
     * picture.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden and the window made fullscreen before setContentView, so the
        // layout is measured without them.
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_meditate);

        setTitle("Thiền");

        context = this;

        captureElements();
        registerEvents();

        myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested for the music stream with a permanent gain; later changes arrive in
        // onAudioFocusChange.
        myAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // These defaults apply only when nothing is stored. The picture default matches no spinner
        // label, so getPictureFile maps it to its fallback image until the user picks one.
        MeditationPicture = Utilities.getUserPreference_String(context, "String_MeditationPicture", "Tím");
        MeditationSound = Utilities.getUserPreference_String(context, "String_MeditationSound", "Không");
        MeditationDuration = Utilities.getUserPreference_String(context, "String_MeditationDuration", "20 Phút");

        webViewMeditate.getSettings().setJavaScriptEnabled(true);
        webViewMeditate.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Start on the intro page. Because loadData leaves this name unchanged, the picture-based
        // page choice is skipped until a session starts.
        fileName = "meditate";

        loadData();

        // The screen is kept on for the life of the activity, so the device does not sleep during
        // a session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    } // onCreate

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes are negative and gains are positive, so this branch covers permanent
        // loss, transient loss and duckable loss alike. Regaining focus does nothing here, and
        // playback is not resumed.
        if (focusChange <= 0) {
            // Audio focus lost: stop playback.
            stopAllSound();

            // The session page is replaced by a try-again page with raw resources as its base URL.
            // A new session begins only when the user presses practice or closes the settings
            // dialog.
            webViewMeditate.loadDataWithBaseURL(
                    "file:///android_res/raw/",
                    Utilities.BuildHtmlString_TryAgain(),
                    "text/html",
                    "UTF-8",
                    null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Sounds are stopped and focus given up before super.onDestroy runs.
        stopAllSound();
        myAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    private void captureElements() {
        webViewMeditate = (WebView) findViewById(R.id.webview_meditate);
        buttonSettings = (Button) findViewById(R.id.button_meditate_settings);
        buttonPractice = (Button) findViewById(R.id.button_meditate_practice);
    }

    private void registerEvents() {
        // Every link the page tries to follow is handed to the system as an ACTION_VIEW intent.
        // Returning true stops the WebView from navigating away from the meditation page.
        webViewMeditate.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running session is stopped before the dialog opens. Closing the dialog later
                // starts a new one with the minute count back at zero.
                stopAllSound();

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_meditate_settings);
                // Tapping outside cannot dismiss the dialog. It closes only through textViewClose,
                // which also starts a session.
                dialog.setCanceledOnTouchOutside(false);

                String[] entryArray_MeditationPicture = {
                        "Phật A Di Đà",
                        "Quan Thế Âm Bồ Tát",
                        "Đại Thế Chí Bồ Tát",
                        "Văn Thù Sư Lợi Bồ Tát",
                        "Phổ Hiền Bồ Tát",
                        "Địa Tạng Bồ Tát",
                        "Di Lặc Bồ Tát",
                        "Chuẩn Đề Bồ Tát",
                        "Hoa Sen",
                        "Ngọn Nến",
                        "Bãi Biển",
                        "Chiếc Phao",
                        "Cánh Đồng",
                        "Khu Rừng"
                };

                ArrayList<String> myList_MeditationPicture = new ArrayList<String>(Arrays.asList(entryArray_MeditationPicture));
                final ArrayAdapter<String> arrayAdapter_MeditationPicture = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_MeditationPicture);
                final Spinner spinner_MeditationPicture = (Spinner)dialog.findViewById(R.id.spinner_meditate_meditation_picture);
                spinner_MeditationPicture.setAdapter(arrayAdapter_MeditationPicture);
                // The stored label is preselected by value. getPosition returns -1 for a label
                // that is not in the list.
                spinner_MeditationPicture.setSelection(arrayAdapter_MeditationPicture.getPosition(MeditationPicture));
                spinner_MeditationPicture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The choice is saved and the page reloaded with the new picture. Once a
                        // session has run, fileName is no longer "meditate", so loadData also
                        // reselects between the buddha and plain practice pages.
                        MeditationPicture = (String) spinner_MeditationPicture.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_MeditationPicture", MeditationPicture);

                        loadData();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

                String[] entryArray_MeditationSound = {
                        "Không",
                        "Mõ",
                        "Chuông",
                        "Niệm Phật",
                        "Chú Đại Bi",
                        "Kinh 48 Đại Nguyện",
                        "Kinh A Di Đà",
                        "Kinh Dược Sư",
                        "Kinh Lăng Nghiêm",
                        "Kinh Phổ Môn",
                        "Kinh Vu Lan Báo Hiếu",
                        "Thập Chú",
                        "Tiếng Quạt Máy",
                        "Tiếng Mưa Rơi",
                        "Tiếng Suối Chảy"
                };

                ArrayList<String> myList_MeditationSound = new ArrayList<String>(Arrays.asList(entryArray_MeditationSound));
                final ArrayAdapter<String> arrayAdapter_MeditationSound = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_MeditationSound);
                final Spinner spinner_MeditationSound = (Spinner)dialog.findViewById(R.id.spinner_meditate_meditation_sound);
                spinner_MeditationSound.setAdapter(arrayAdapter_MeditationSound);
                spinner_MeditationSound.setSelection(arrayAdapter_MeditationSound.getPosition(MeditationSound));
                spinner_MeditationSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The sound is saved and the page reloaded, but nothing here starts a
                        // player. The new sound is heard only when playSound next runs.
                        MeditationSound = (String) spinner_MeditationSound.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_MeditationSound", MeditationSound);

                        loadData();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

                String[] entryArray_MeditationDuration = {
                        "2 Phút",
                        "5 Phút",
                        "10 Phút",
                        "15 Phút",
                        "20 Phút",
                        "30 Phút"
                };

                ArrayList<String> myList_MeditationDuration = new ArrayList<String>(Arrays.asList(entryArray_MeditationDuration));
                final ArrayAdapter<String> arrayAdapter_MeditationDuration = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_MeditationDuration);
                final Spinner spinner_MeditationDuration = (Spinner)dialog.findViewById(R.id.spinner_meditate_meditation_duration);
                spinner_MeditationDuration.setAdapter(arrayAdapter_MeditationDuration);
                spinner_MeditationDuration.setSelection(arrayAdapter_MeditationDuration.getPosition(MeditationDuration));
                spinner_MeditationDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The page is not reloaded here. The count was already stopped when the
                        // dialog opened, so the new duration reaches both the page and the minute
                        // count when the close action reloads and restarts the session.
                        MeditationDuration = (String) spinner_MeditationDuration.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_MeditationDuration", MeditationDuration);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

                TextView textViewClose = (TextView)dialog.findViewById(R.id.textview_meditate_close);
                textViewClose.setOnClickListener(new TextView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing works like the practice button: it picks a practice page, writes
                        // the current settings into it and starts a fresh sound session.
                        fileName = "meditate_placeholder";
                        loadData();
                        playSound();

                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        buttonPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a non-intro name makes loadData choose the practice page. playSound runs
                // after the page is loaded and starts with stopAllSound, so pressing again
                // mid-session restarts the count from zero.
                fileName = "meditate_placeholder";
                loadData();
                playSound();
            }
        });
    }

    private void loadData() {
        try {
            // Only practice pages are chosen from the picture. The intro page is never swapped
            // here.
            if (!fileName.equals("meditate")) {
                // Identify if MeditationPicture is a Buddha or Bodhisattva.
                int buddha_index = -1;
                // The eight figure labels map to indices 0 through 7. The scenery labels, the
                // stored default and any unknown label fall to -1.
                switch (MeditationPicture) {
                    case "Phật A Di Đà":
                        buddha_index = 0;
                        break;
                    case "Quan Thế Âm Bồ Tát":
                        buddha_index = 1;
                        break;
                    case "Đại Thế Chí Bồ Tát":
                        buddha_index = 2;
                        break;
                    case "Văn Thù Sư Lợi Bồ Tát":
                        buddha_index = 3;
                        break;
                    case "Phổ Hiền Bồ Tát":
                        buddha_index = 4;
                        break;
                    case "Địa Tạng Bồ Tát":
                        buddha_index = 5;
                        break;
                    case "Di Lặc Bồ Tát":
                        buddha_index = 6;
                        break;
                    case "Chuẩn Đề Bồ Tát":
                        buddha_index = 7;
                        break;
                    default:
                        buddha_index = -1;
                        break;
                }

                // Indices 0 to 7 all select the buddha practice page, and -1 selects the plain
                // one. For example, "Hoa Sen" gives -1, so the page is "meditate_placeholder".
                switch (buddha_index) {
                    case 0:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    case 1:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    case 2:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    case 3:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    case 4:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    case 5:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    case 6:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    case 7:
                        fileName = "meditate_placeholder_buddha";
                        break;
                    default:
                        fileName = "meditate_placeholder";
                        break;
                }
            }

            Resources resources = getResources();
            // getIdentifier looks up the resource by name at run time. A name with no raw resource
            // yields 0, and opening id 0 throws Resources.NotFoundException, which falls into the
            // catch below.
            InputStream inputStream = resources.openRawResource(resources.getIdentifier(
                    fileName, "raw", getPackageName()));

            // The buffer is sized from available() and filled by a single read. The bytes are then
            // decoded with the platform default charset.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            inputStream.close();

            String newData = new String(b);
            // The marker comments are replaced with the picture file name and the duration in
            // milliseconds. For example, "Ngọn Nến" with "10 Phút" inserts
            // "meditation_picture_candle.gif" and "600000".
            newData = newData.replace("/* MeditationPicturePlaceholder */", getPictureFile());
            newData = newData.replace("/* MeditationDurationPlaceholder */", String.valueOf(calculateMeditationDuration()));

            // Scroll is reset so the new page opens at its top rather than at the old page's
            // offset.
            webViewMeditate.scrollTo(0,0);
            // The drawable base URL lets the bare picture file name inserted above resolve against
            // the app's drawable resources.
            webViewMeditate.loadDataWithBaseURL(
                    "file:///android_res/drawable/",
                    newData,
                    "text/html",
                    "UTF-8",
                    null);
        } catch (Exception e) {
            // Any failure while reading, decoding or loading the page shows the shared error alert
            // instead of crashing.
            Utilities.alertError(context);
        }
    }

    /**
     * Each call starts from silence: stopAllSound() releases the players and zeroes the minute
     * counter before the one-minute silence is created.
     */
    private void playSound() {
        stopAllSound();

        // A new silence player is made on each call, and looping stays off so that every pass
        // fires the completion listener. The listener counts one minute and starts the clip again.
        player_Silence = MediaPlayer.create(context, R.raw.silence);
        player_Silence.setLooping(false);
        player_Silence.start();
        // Add (tag + 1) when a 1-minute silence is played.
        player_Silence.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Increase counter.
                final int i = Integer.parseInt(buttonPractice.getTag().toString()) + 1;
                buttonPractice.setTag(String.valueOf(i));

                // Repeat 1-minute silence or play a gong AT THE END based on the currently selected practice duration.
                final String MeditationDuration = Utilities.getUserPreference_String(context, "String_MeditationDuration", "20 Phút");
                // For example, with "5 Phút", completions 1 to 4 restart the silence. The fifth
                // gives i = 5, so stopAllSound silences the background and releases this player,
                // and playGongOnce sounds the end. An unknown label behaves like 20 minutes.
                switch (MeditationDuration) {
                    case "2 Phút":
                        if (i < 2) {
                            player_Silence.start();
                        } else {
                            stopAllSound();
                            playGongOnce();
                        }
                        break;
                    case "5 Phút":
                        if (i < 5) {
                            player_Silence.start();
                        } else {
                            stopAllSound();
                            playGongOnce();
                        }
                        break;
                    case "10 Phút":
                        if (i < 10) {
                            player_Silence.start();
                        } else {
                            stopAllSound();
                            playGongOnce();
                        }
                        break;
                    case "15 Phút":
                        if (i < 15) {
                            player_Silence.start();
                        } else {
                            stopAllSound();
                            playGongOnce();
                        }
                        break;
                    case "20 Phút":
                        if (i < 20) {
                            player_Silence.start();
                        } else {
                            stopAllSound();
                            playGongOnce();
                        }
                        break;
                    case "30 Phút":
                        if (i < 30) {
                            player_Silence.start();
                        } else {
                            stopAllSound();
                            playGongOnce();
                        }
                        break;
                    default:
                        if (i < 20) {
                            player_Silence.start();
                        } else {
                            stopAllSound();
                            playGongOnce();
                        }
                        break;
                }
            }
        });

        // The background is chosen by label and loops alongside the silence until stopAllSound
        // ends it. "Không" and any unmatched label start no background player.
        if (MeditationSound.equals("Chuông")) {
            // The bell background uses player_Gong. Before the closing gong, stopAllSound releases
            // it and sets it to null, so playGongOnce starts from an empty field.
            player_Gong = MediaPlayer.create(context, R.raw.gong);
            player_Gong.setLooping(true);
            player_Gong.start();
        } else if (MeditationSound.equals("Mõ")) {
            player_Mokugyo = MediaPlayer.create(context, R.raw.mokugyo);
            player_Mokugyo.setLooping(true);
            player_Mokugyo.start();
        } else if (MeditationSound.equals("Niệm Phật")) {
            player_nam_mo_a_di_da_phat = MediaPlayer.create(context, R.raw.nam_mo_a_di_da_phat_mp3);
            player_nam_mo_a_di_da_phat.setLooping(true);
            player_nam_mo_a_di_da_phat.start();
        } else if (MeditationSound.equals("Chú Đại Bi")) {
            player_chu_dai_bi = MediaPlayer.create(context, R.raw.chu_dai_bi_mp3);
            player_chu_dai_bi.setLooping(true);
            player_chu_dai_bi.start();
        } else if (MeditationSound.equals("Kinh 48 Đại Nguyện")) {
            player_kinh_48_dai_nguyen = MediaPlayer.create(context, R.raw.kinh_48_dai_nguyen_mp3);
            player_kinh_48_dai_nguyen.setLooping(true);
            player_kinh_48_dai_nguyen.start();
        } else if (MeditationSound.equals("Kinh A Di Đà")) {
            player_kinh_a_di_da = MediaPlayer.create(context, R.raw.kinh_a_di_da_mp3);
            player_kinh_a_di_da.setLooping(true);
            player_kinh_a_di_da.start();
        } else if (MeditationSound.equals("Kinh Dược Sư")) {
            player_kinh_duoc_su = MediaPlayer.create(context, R.raw.kinh_duoc_su_mp3);
            player_kinh_duoc_su.setLooping(true);
            player_kinh_duoc_su.start();
        } else if (MeditationSound.equals("Kinh Lăng Nghiêm")) {
            player_kinh_lang_nghiem = MediaPlayer.create(context, R.raw.kinh_lang_nghiem_mp3);
            player_kinh_lang_nghiem.setLooping(true);
            player_kinh_lang_nghiem.start();
        } else if (MeditationSound.equals("Kinh Phổ Môn")) {
            player_kinh_pho_mon = MediaPlayer.create(context, R.raw.kinh_pho_mon_mp3);
            player_kinh_pho_mon.setLooping(true);
            player_kinh_pho_mon.start();
        } else if (MeditationSound.equals("Kinh Vu Lan Báo Hiếu")) {
            player_kinh_vu_lan_bao_hieu = MediaPlayer.create(context, R.raw.kinh_vu_lan_bao_hieu_mp3);
            player_kinh_vu_lan_bao_hieu.setLooping(true);
            player_kinh_vu_lan_bao_hieu.start();
        } else if (MeditationSound.equals("Thập Chú")) {
            player_thap_chu = MediaPlayer.create(context, R.raw.thap_chu_mp3);
            player_thap_chu.setLooping(true);
            player_thap_chu.start();
        } else if (MeditationSound.equals("Tiếng Quạt Máy")) {
            player_white_noise_3 = MediaPlayer.create(context, R.raw.white_noise_3);
            player_white_noise_3.setLooping(true);
            player_white_noise_3.start();
        } else if (MeditationSound.equals("Tiếng Mưa Rơi")) {
            player_white_noise_4 = MediaPlayer.create(context, R.raw.white_noise_4);
            player_white_noise_4.setLooping(true);
            player_white_noise_4.start();
        } else if (MeditationSound.equals("Tiếng Suối Chảy")) {
            player_white_noise_5 = MediaPlayer.create(context, R.raw.white_noise_5);
            player_white_noise_5.setLooping(true);
            player_white_noise_5.start();
        }
    }

    private void playGongOnce() {
        // The closing gong plays once without looping. The player stays in player_Gong until the
        // next stopAllSound releases it.
        player_Gong = MediaPlayer.create(context, R.raw.gong);
        player_Gong.setLooping(false);
        player_Gong.start();
    }

    private void stopAllSound() {
        // Resetting the tag here means every call restarts the minute count, including the call
        // made just before the closing gong.
        buttonPractice.setTag("0");

        // A looping player is stopped, released and set to null only while it is playing. The
        // silence and the closing gong end on their own, so they are released once finished too.
        if (player_Silence != null) {
            if (player_Silence.isPlaying()) {
                player_Silence.stop();
            }
            player_Silence.release();
            player_Silence = null;
        }
        // player_Gong is released whether or not it is playing, like the silence player, because
        // it may hold the one-shot closing gong that has already finished.
        if (player_Gong != null) {
            if (player_Gong.isPlaying()) {
                player_Gong.stop();
            }
            player_Gong.release();
            player_Gong = null;
        }
        if (player_Mokugyo != null) {
            if (player_Mokugyo.isPlaying()) {
                player_Mokugyo.stop();
                player_Mokugyo.release();
                player_Mokugyo = null;
            }
        }
        if (player_nam_mo_a_di_da_phat != null) {
            if (player_nam_mo_a_di_da_phat.isPlaying()) {
                player_nam_mo_a_di_da_phat.stop();
                player_nam_mo_a_di_da_phat.release();
                player_nam_mo_a_di_da_phat = null;
            }
        }
        if (player_chu_dai_bi != null) {
            if (player_chu_dai_bi.isPlaying()) {
                player_chu_dai_bi.stop();
                player_chu_dai_bi.release();
                player_chu_dai_bi = null;
            }
        }
        if (player_kinh_48_dai_nguyen != null) {
            if (player_kinh_48_dai_nguyen.isPlaying()) {
                player_kinh_48_dai_nguyen.stop();
                player_kinh_48_dai_nguyen.release();
                player_kinh_48_dai_nguyen = null;
            }
        }
        if (player_kinh_a_di_da != null) {
            if (player_kinh_a_di_da.isPlaying()) {
                player_kinh_a_di_da.stop();
                player_kinh_a_di_da.release();
                player_kinh_a_di_da = null;
            }
        }
        if (player_kinh_duoc_su != null) {
            if (player_kinh_duoc_su.isPlaying()) {
                player_kinh_duoc_su.stop();
                player_kinh_duoc_su.release();
                player_kinh_duoc_su = null;
            }
        }
        if (player_kinh_lang_nghiem != null) {
            if (player_kinh_lang_nghiem.isPlaying()) {
                player_kinh_lang_nghiem.stop();
                player_kinh_lang_nghiem.release();
                player_kinh_lang_nghiem = null;
            }
        }
        if (player_kinh_pho_mon != null) {
            if (player_kinh_pho_mon.isPlaying()) {
                player_kinh_pho_mon.stop();
                player_kinh_pho_mon.release();
                player_kinh_pho_mon = null;
            }
        }
        if (player_kinh_vu_lan_bao_hieu != null) {
            if (player_kinh_vu_lan_bao_hieu.isPlaying()) {
                player_kinh_vu_lan_bao_hieu.stop();
                player_kinh_vu_lan_bao_hieu.release();
                player_kinh_vu_lan_bao_hieu = null;
            }
        }
        if (player_thap_chu != null) {
            if (player_thap_chu.isPlaying()) {
                player_thap_chu.stop();
                player_thap_chu.release();
                player_thap_chu = null;
            }
        }
        if (player_white_noise_3 != null) {
            if (player_white_noise_3.isPlaying()) {
                player_white_noise_3.stop();
                player_white_noise_3.release();
                player_white_noise_3 = null;
            }
        }
        if (player_white_noise_4 != null) {
            if (player_white_noise_4.isPlaying()) {
                player_white_noise_4.stop();
                player_white_noise_4.release();
                player_white_noise_4 = null;
            }
        }
        if (player_white_noise_5 != null) {
            if (player_white_noise_5.isPlaying()) {
                player_white_noise_5.stop();
                player_white_noise_5.release();
                player_white_noise_5 = null;
            }
        }
    }

    /**
     * Converts the duration label to milliseconds for the page. For example, "2 Phút" gives 2 × 60
     * × 1000 = 120000 and "30 Phút" gives 1800000. An unknown label gives 1200000, matching the
     * 20-minute fallback in playSound's count.
     */
    private int calculateMeditationDuration() {
        int iMeditationJs;
        switch (MeditationDuration) { // in miliseconds
            case "2 Phút":
                iMeditationJs = 2 * 60 * 1000;
                break;
            case "5 Phút":
                iMeditationJs = 5 * 60 * 1000;
                break;
            case "10 Phút":
                iMeditationJs = 10 * 60 * 1000;
                break;
            case "15 Phút":
                iMeditationJs = 15 * 60 * 1000;
                break;
            case "20 Phút":
                iMeditationJs = 20 * 60 * 1000;
                break;
            case "30 Phút":
                iMeditationJs = 30 * 60 * 1000;
                break;
            default:
                iMeditationJs = 20 * 60 * 1000;
                break;
        }
        return iMeditationJs;
    }

    /**
     * Maps the picture label to the image file name that loadData writes into the page. The eight
     * figure labels and the float, field and forest scenes give .jpg files, while lotus, candle
     * and beach give .gif files. Any unmatched label, including the stored default, gives
     * "cuoc_doi_18.jpg".
     */
    public String getPictureFile() {
        String filename;
        switch (MeditationPicture) {
            case "Phật A Di Đà":
                filename = "phat_a_di_da.jpg";
                break;
            case "Quan Thế Âm Bồ Tát":
                filename = "quan_the_am_bo_tat.jpg";
                break;
            case "Đại Thế Chí Bồ Tát":
                filename = "dai_the_chi_bo_tat.jpg";
                break;
            case "Văn Thù Sư Lợi Bồ Tát":
                filename = "van_thu_su_loi_bo_tat.jpg";
                break;
            case "Phổ Hiền Bồ Tát":
                filename = "pho_hien_bo_tat.jpg";
                break;
            case "Địa Tạng Bồ Tát":
                filename = "dia_tang_bo_tat.jpg";
                break;
            case "Di Lặc Bồ Tát":
                filename = "di_lac_bo_tat.jpg";
                break;
            case "Chuẩn Đề Bồ Tát":
                filename = "chuan_de_bo_tat.jpg";
                break;
            case "Hoa Sen":
                filename = "meditation_picture_lotus.gif";
                break;
            case "Ngọn Nến":
                filename = "meditation_picture_candle.gif";
                break;
            case "Bãi Biển":
                filename = "meditation_picture_beach.gif";
                break;
            case "Chiếc Phao":
                filename = "meditation_picture_float.jpg";
                break;
            case "Cánh Đồng":
                filename = "meditation_picture_field.jpg";
                break;
            case "Khu Rừng":
                filename = "meditation_picture_forest.jpg";
                break;
            default:
                filename = "cuoc_doi_18.jpg";
                break;
        }
        return filename;
    }

}
