/*
 * Displays one of eight devotional images in a WebView, which the previous and next buttons step
 * through in a fixed order, with an optional offering or coin animation drawn beneath it. A
 * settings dialog sets four shared boolean flags through linked check boxes. Closing that dialog
 * calls loadData, which reads the flags plus title and fileName to build an HTML page whose
 * relative image names resolve against the app's drawable resources. A gong button toggles a
 * looping MediaPlayer whose sound depends on a speed preference read once at creation.
 * stopAllSound resets the gong button and frees the player; it runs on audio focus loss, onStop
 * and onDestroy, and focus is requested in onCreate and abandoned in onDestroy.
 */
package com.alremex.kinhphat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Random;

/**
 * Implements the focus listener itself, so the request made in onCreate routes focus changes to
 * onAudioFocusChange below.
 */
public class BuddhaActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    // Global variables
    public static final String TAG = BuddhaActivity.class.getSimpleName();
    /**
     * Holds this activity so the anonymous listeners can pass it as a Context to dialogs, media
     * players and intents.
     */
    private Context context;
    private AudioManager myAudioManager;
    /**
     * Offering flags shared by the dialog listeners and loadData; the dialog keeps coin exclusive
     * of the other three and never leaves water or fruit on without incense.
     */
    boolean isIncenseOn, isWaterOn, isFruitOn, isCoinOn; // For Incense Settings

    // Components
    private WebView webViewBuddha;
    private Button buttonSettings, buttonPrevious, buttonNext, buttonGong, buttonStory;

    // Intent Extra
    private String title, fileName;

    // Sound
    private MediaPlayer player_Gong;

    // Buddha Preferences
    private String GongSpeed;

    // Initial Event
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddha);

        // Initialize
        context = this;
        // Order matters here: views must be captured before registerEvents attaches listeners to
        // them, and title, fileName and the flags must be set before loadData builds the first
        // page.
        captureElements();
        registerEvents();

        // Audio Manager
        myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // AUDIOFOCUS_GAIN
        myAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Buddha Healing
        title = "Phật A Di Đà";
        // The chain starts at this entry, so the first render disables the previous button.
        fileName = "phat_a_di_da";
        isIncenseOn = false;
        isWaterOn = false;
        isFruitOn = false;
        isCoinOn = false;

        // Buddha Preferences
        GongSpeed = Utilities.getUserPreference_String(context, "String_GongSpeed", "Bình Thường");

        // Load Data
        loadData();
    }

    // Audio Focus Control
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss of audio focus stops all sounds
        if (focusChange <= 0) {
            // Focus loss codes are negative and gain codes positive, so permanent, transient and
            // duck-able losses all stop the gong; regaining focus does not restart it.
            stopAllSound();
        }
    }

    // Stop Event
    @Override
    protected void onStop() {
        // Stops the gong whenever the activity stops being visible, including when the story
        // screen opens on top of it.
        stopAllSound();
        super.onStop();
    }

    // Destroy Event
    @Override
    public void onDestroy() {
        // Sound is stopped before focus is abandoned, so playback ends before this listener is
        // unregistered.
        stopAllSound();

        // Release Audio Focus
        myAudioManager.abandonAudioFocus(this);

        super.onDestroy();
    }

    // Capture Components
    private void captureElements() {
        webViewBuddha = (WebView) findViewById(R.id.webview_buddha);
        buttonSettings = (Button) findViewById(R.id.button_buddha_settings);
        buttonPrevious = (Button) findViewById(R.id.button_buddha_previous);
        buttonNext = (Button) findViewById(R.id.button_buddha_next);
        buttonGong = (Button) findViewById(R.id.button_buddha_gong);
        buttonStory = (Button) findViewById(R.id.button_buddha_story);
    }

    // Register Events
    private void registerEvents() {
        // Settings Event
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog
                final Dialog dialog = new Dialog(context);
                // Each click builds a fresh dialog with fresh check boxes and listeners; touching
                // outside cannot dismiss it, and only the close text below calls loadData to apply
                // the choices.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_buddha_settings);
                dialog.setCanceledOnTouchOutside(false);

                final CheckBox checkBoxIncense = (CheckBox) dialog.findViewById(R.id.checkbox_buddha_incense);
                final CheckBox checkBoxWater = (CheckBox) dialog.findViewById(R.id.checkbox_buddha_water);
                final CheckBox checkBoxFruit = (CheckBox) dialog.findViewById(R.id.checkbox_buddha_fruit);
                final CheckBox checkBoxCoin = (CheckBox) dialog.findViewById(R.id.checkbox_buddha_coin);

                // All flags are cleared whenever the dialog opens, so it always starts with
                // nothing checked and earlier offerings vanish from the page once it is closed.
                isIncenseOn = false;
                isWaterOn = false;
                isFruitOn = false;
                isCoinOn = false;

                // The boxes get their states before any listener is attached, so these calls do
                // not trigger the linking logic below.
                checkBoxIncense.setChecked(isIncenseOn);
                checkBoxWater.setChecked(isWaterOn);
                checkBoxFruit.setChecked(isFruitOn);
                checkBoxCoin.setChecked(isCoinOn);

                // Calling setChecked on another box fires that box's listener when its state
                // actually changes, so the listeners cascade; for example, checking water turns
                // incense on, whose listener then clears coin, and checking coin clears incense,
                // whose listener then clears water and fruit.
                checkBoxIncense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                              isIncenseOn = checkBoxIncense.isChecked();
                                                              // Incense rules out coin; turning incense off also
                                                              // clears water and fruit, since those are only drawn
                                                              // as part of the incense animation.
                                                              if (isIncenseOn) {
                                                                  isCoinOn = false;
                                                                  checkBoxCoin.setChecked(isCoinOn);
                                                              }
                                                              else {
                                                                  isWaterOn = false; isFruitOn = false;
                                                                  checkBoxWater.setChecked(isWaterOn);
                                                                  checkBoxFruit.setChecked(isFruitOn);
                                                              }
                                                          }
                                                      }
                );

                checkBoxWater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                              isWaterOn = checkBoxWater.isChecked();
                                                              if (isWaterOn) {
                                                                  // Water requires incense, so incense is forced on
                                                                  // and coin off; unchecking water changes nothing
                                                                  // else.
                                                                  isIncenseOn = true; isCoinOn = false;
                                                                  checkBoxIncense.setChecked(isIncenseOn);
                                                                  checkBoxCoin.setChecked(isCoinOn);
                                                              }
                                                          }
                                                      });

                checkBoxFruit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                              isFruitOn = checkBoxFruit.isChecked();
                                                              if (isFruitOn) {
                                                                  // Same rule as water: checking fruit forces incense
                                                                  // on and coin off.
                                                                  isIncenseOn = true; isCoinOn = false;
                                                                  checkBoxIncense.setChecked(isIncenseOn);
                                                                  checkBoxCoin.setChecked(isCoinOn);
                                                              }
                                                          }
                                                      });

                checkBoxCoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                              isCoinOn = checkBoxCoin.isChecked();
                                                              if (isCoinOn) {
                                                                  // Coin excludes all three offerings at once.
                                                                  isIncenseOn = false; isWaterOn = false; isFruitOn = false;
                                                                  checkBoxIncense.setChecked(isIncenseOn);
                                                                  checkBoxWater.setChecked(isWaterOn);
                                                                  checkBoxFruit.setChecked(isFruitOn);
                                                              }
                                                          }
                                                      });

                TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_buddha_close);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the page with the current flags; loadData then clears isCoinOn,
                        // so coins appear only on this one render and not after the next
                        // navigation.
                        dialog.dismiss();
                        loadData();
                    }
                });

                // Show Dialog
                dialog.show();
            }
        });

        // Previous Event
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set Title and FileName
                switch (fileName) {
                    // Each case steps one entry back along the order the next button walks; the
                    // first entry has no case and stays put, though its previous button is
                    // disabled anyway.
                    case "quan_the_am_bo_tat":
                        title = "Phật A Di Đà";
                        fileName = "phat_a_di_da";
                        break;

                    case "dai_the_chi_bo_tat":
                        title = "Quan Thế Âm Bồ Tát";
                        fileName = "quan_the_am_bo_tat";
                        break;

                    case "van_thu_su_loi_bo_tat":
                        title = "Đại Thế Chí Bồ Tát";
                        fileName = "dai_the_chi_bo_tat";
                        break;

                    case "pho_hien_bo_tat":
                        title = "Văn Thù Sư Lợi Bồ Tát";
                        fileName = "van_thu_su_loi_bo_tat";
                        break;

                    case "dia_tang_bo_tat":
                        title = "Phổ Hiền Bồ Tát";
                        fileName = "pho_hien_bo_tat";
                        break;

                    case "di_lac_bo_tat":
                        title = "Địa Tạng Bồ Tát";
                        fileName = "dia_tang_bo_tat";
                        break;

                    case "chuan_de_bo_tat":
                        title = "Di Lặc Bồ Tát";
                        fileName = "di_lac_bo_tat";
                        break;

                    default:
                        break;
                }

                // Load Data
                loadData();
            }
        });

        // Next Event
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set Title and FileName
                switch (fileName) {
                    // Walks forward through phat_a_di_da, quan_the_am_bo_tat, dai_the_chi_bo_tat,
                    // van_thu_su_loi_bo_tat, pho_hien_bo_tat, dia_tang_bo_tat, di_lac_bo_tat and
                    // chuan_de_bo_tat, with the last falling to default. The offering flags are
                    // kept, so an incense overlay follows to the next image while coins do not.
                    case "phat_a_di_da":
                        title = "Quan Thế Âm Bồ Tát";
                        fileName = "quan_the_am_bo_tat";
                        break;

                    case "quan_the_am_bo_tat":
                        title = "Đại Thế Chí Bồ Tát";
                        fileName = "dai_the_chi_bo_tat";
                        break;

                    case "dai_the_chi_bo_tat":
                        title = "Văn Thù Sư Lợi Bồ Tát";
                        fileName = "van_thu_su_loi_bo_tat";
                        break;

                    case "van_thu_su_loi_bo_tat":
                        title = "Phổ Hiền Bồ Tát";
                        fileName = "pho_hien_bo_tat";
                        break;

                    case "pho_hien_bo_tat":
                        title = "Địa Tạng Bồ Tát";
                        fileName = "dia_tang_bo_tat";
                        break;

                    case "dia_tang_bo_tat":
                        title = "Di Lặc Bồ Tát";
                        fileName = "di_lac_bo_tat";
                        break;

                    case "di_lac_bo_tat":
                        title = "Chuẩn Đề Bồ Tát";
                        fileName = "chuan_de_bo_tat";
                        break;

                    default:
                        break;
                }

                // Load Data
                loadData();
            }
        });

        // Gong Event
        buttonGong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the playing state: "Tắt" means the gong is running,
                // so this click turns it off.
                if (buttonGong.getText().equals("Tắt")) {
                    // Stop Gong
                    stopAllSound();
                }
                else {
                    // Any earlier player is stopped and released first, and the text reset, before
                    // the text is switched to the playing state.
                    stopAllSound();

                    // Change Button Text
                    buttonGong.setText("Tắt");
                    buttonGong.setTextColor(Color.parseColor("#ff0000")); // Red

                    // Start Gong
                    switch (GongSpeed)
                    {
                        case "Chậm":
                            player_Gong = MediaPlayer.create(context, R.raw.gong_slow);
                            break;

                        case "Bình Thường":
                            player_Gong = MediaPlayer.create(context, R.raw.gong_normal);
                            break;

                        case "Nhanh":
                            player_Gong = MediaPlayer.create(context, R.raw.gong_fast);
                            break;

                        // Unknown preference values fall back to the normal-speed sound, the same
                        // one used for "Bình Thường", the default read in onCreate.
                        default:
                            player_Gong = MediaPlayer.create(context, R.raw.gong_normal);
                            break;
                    }
                    // Looping keeps the gong sounding until stopAllSound runs from this button,
                    // from focus loss, from onStop or from onDestroy.
                    player_Gong.setLooping(true);
                    player_Gong.start();
                }
            }
        });

        // Story Event
        buttonStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current title and file name to TxtActivity under these extra keys, so
                // the story opened matches the image on screen.
                Intent intent = new Intent(context, TxtActivity.class);
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
    }

    // Load Data
    private void loadData() {
        // Builds one of three layouts: the image alone, the image over two coins, or the image
        // over an incense animation. Incense is checked first, so it wins if both flags were set.
        setTitle(title);

        // Any exception while building or loading goes to Utilities.alertError, and the button
        // states and the coin flag reset below are then skipped.
        try {
            String htmlString;

            if (!isIncenseOn) {
                if (!isCoinOn) {
                    htmlString = "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />" +
                            "<title></title>" +
                            "<style>" +
                            "html, body { margin: 0; padding: 0; height: 100%; } " +
                            "img { margin: 0 auto; padding: 0; display: block; max-width: 100%; max-height: 100%; }" +
                            "</style>" +
                            "</head>";
                    htmlString += "<body>";
                    // The source name is relative and is resolved against the drawable base URL
                    // given to loadDataWithBaseURL, so fileName plus ".jpg" is looked up among the
                    // drawables.
                    htmlString += "<img src='" + fileName + ".jpg'>";
                    htmlString += "</body>";
                    htmlString += "</html>";
                }
                else {
                    // The main image is capped at 70% of the page height and the coins at 30%, so
                    // both fit on one screen.
                    int maxTopHeight = 70;
                    int maxBottomHeight = 30;
                    Random myRandom = new Random();
                    // Picks the coin faces and which coin spins slowly. For example, randomCoin 1
                    // with randomSpeed 0 gives coin_back_slow.gif then coin_front_fast.gif, and
                    // with randomSpeed 1 it gives coin_back_fast.gif then coin_front_slow.gif. A
                    // front coin before a back coin never occurs.
                    int randomCoin = myRandom.nextInt(3); // 0, 1, 2
                    int randomSpeed = myRandom.nextInt(2); // 0, 1
                    String coinFileName1 = "coin_front";
                    String coinFileName2 = "coin_back";

                    if (randomCoin == 0) {
                        coinFileName1 = "coin_front"; coinFileName2 = "coin_front";
                    }
                    else if (randomCoin == 1) {
                        coinFileName1 = "coin_back"; coinFileName2 = "coin_front";
                    }
                    else if (randomCoin == 2) {
                        coinFileName1 = "coin_back"; coinFileName2 = "coin_back";
                    }

                    if (randomSpeed == 0) { // Slow
                        coinFileName1 += "_slow.gif";
                        coinFileName2 += "_fast.gif";
                    }
                    else { // Fast
                        coinFileName1 += "_fast.gif";
                        coinFileName2 += "_slow.gif";
                    }

                    htmlString = "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />" +
                            "<title></title>" +
                            "<style>" +
                            "html, body { margin: 0; padding: 0; height: 100%; } " +
                            "img.top { margin: 0 auto; padding: 0; display: block; max-width: 100%; max-height: " + maxTopHeight + "%; } " +
                            "img.bottom { max-width: 50%; max-height: " + maxBottomHeight + "%; }" +
                            "</style>" +
                            "</head>";
                    htmlString += "<body>";
                    htmlString += "<img class='top' src='" + fileName + ".jpg'>";
                    // Each coin is capped at half the width, so the two sit side by side in one
                    // centered row.
                    htmlString += "<div style='text-align: center;'><img class='bottom' src='" + coinFileName1+ "'><img class='bottom' src='" + coinFileName2 + "'></div>";
                    htmlString += "</body>";
                    htmlString += "</html>";
                }
            }
            else {
                int maxTopHeight = 70;
                int maxBottomHeight = 30;
                // Water and fruit select among four animations; with neither set, incense.gif
                // stays, and water alone gives incense_water.gif.
                String incenseFileName = "incense.gif";

                if (isWaterOn && !isFruitOn) {
                    incenseFileName = "incense_water.gif";
                }
                else if (!isWaterOn && isFruitOn) {
                    incenseFileName = "incense_fruit.gif";
                }
                else if (isWaterOn && isFruitOn) {
                    incenseFileName = "incense_water_fruit.gif";
                }

                htmlString = "<!DOCTYPE html>" +
                        "<html>" +
                        "<head>" +
                        "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />" +
                        "<title></title>" +
                        "<style>" +
                        "html, body { margin: 0; padding: 0; height: 100%; } " +
                        "img.top { margin: 0 auto; padding: 0; display: block; max-width: 100%; max-height: " + maxTopHeight + "%; } " +
                        "img.bottom { margin: 0 auto; padding: 0; display: block; max-width: 100%; max-height: " + maxBottomHeight + "%; }" +
                        "</style>" +
                        "</head>";
                htmlString += "<body>";
                htmlString += "<img class='top' src='" + fileName + ".jpg'>";
                // Unlike the coins, the incense animation is a single centered block under the
                // main image, capped at maxBottomHeight percent.
                htmlString += "<img class='bottom' src='" + incenseFileName + "'>";
                htmlString += "</body>";
                htmlString += "</html>";
            }

            // Clears the WebView cache, disk files included, before every load, so the images are
            // read again instead of being served from cache.
            webViewBuddha.clearCache(true);

            // Load HTML String
            webViewBuddha.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);

            // Set Button Status
            switch (fileName) {
                // Disables previous on the first entry and next on the last, matching the two ends
                // of the navigation chain.
                case "phat_a_di_da":
                    buttonPrevious.setEnabled(false);
                    buttonNext.setEnabled(true);
                    break;
                case "chuan_de_bo_tat":
                    buttonPrevious.setEnabled(true);
                    buttonNext.setEnabled(false);
                    break;
                // Every entry between the two ends allows movement both ways.
                default:
                    buttonPrevious.setEnabled(true);
                    buttonNext.setEnabled(true);
                    break;
            }

            // Always set to false after done
            isCoinOn = false;
        }
        catch (Exception ex) {
            // Show Error
            Utilities.alertError(context);
        }
    }

    // Stop All Sound
    private void stopAllSound() {
        // Turn Off
        {
            // Change Button Text
            buttonGong.setText("Chuông");
            // Resetting the text to "Chuông" also resets the state the gong button reads, even
            // when nothing was playing.
            buttonGong.setTextColor(Color.parseColor("#000000")); // Black

            // Stop Gong
            if (player_Gong != null && player_Gong.isPlaying())
            {
                // Only a player that exists and is playing gets stopped and released; nulling the
                // reference makes the next gong click create a new player.
                player_Gong.stop();
                player_Gong.release();
                player_Gong = null;
            }
        }
    }
}
