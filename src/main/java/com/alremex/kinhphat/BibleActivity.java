/*
 * Shows one scripture text in a WebView as generated HTML styled from stored font-size and theme
 * preferences, with optional looping gong and mokugyo sounds. onCreate reads the title and
 * file-name extras and four preference strings, then loadData builds the page either from a raw
 * resource named by the file name or, for "OtherBible", from text the user typed and saved. The
 * settings dialog writes each spinner choice back to preferences and rebuilds the page for font
 * and theme changes. Each sound button uses its own label as its play state, and stopAllSound
 * resets both labels and players; it runs on audio focus loss, in onStop and onDestroy, and before
 * any sound starts.
 */
package com.alremex.kinhphat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class BibleActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = BibleActivity.class.getSimpleName();
    /**
     * Shown as the screen title and handed on to Mp3Activity.
     */
    private String title;
    /**
     * Either the name of a raw resource holding the text, or "OtherBible", which makes loadData
     * and the Mp3 button work with user-entered text instead.
     */
    private String fileName;
    private Context context;
    private WebView webViewBible;
    private Button buttonSettings;
    private Button buttonMp3;
    private Button buttonGong;
    private Button buttonMokugyo;
    private Button buttonScroll;
    private LinearLayout layoutBible;
    private AudioManager myAudioManager;
    /**
     * These four hold the exact strings shown in the spinners; the CSS getters and the sound
     * switches compare against these same strings.
     */
    private String FontSize;
    private String ThemeColor;
    private String GongSpeed;
    private String MokugyoSpeed;
    /**
     * Null until a gong loop is started, and set back to null when stopAllSound releases a playing
     * loop; the mokugyo player follows the same rule.
     */
    private MediaPlayer player_Gong;
    private MediaPlayer player_Mokugyo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible);

        Intent intent = getIntent();

        title = intent.getStringExtra("com.alremex.kinhphat.TITLE");
        setTitle(title);

        context = this;

        captureElements();

        registerEvents();

        // Focus is requested once here and given up in onDestroy; any later loss arrives in
        // onAudioFocusChange.
        myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        myAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // These must be read before loadData runs, since the page style depends on FontSize and
        // ThemeColor.
        FontSize = Utilities.getUserPreference_String(context, "String_FontSize", "100%");
        ThemeColor = Utilities.getUserPreference_String(context, "String_ThemeColor", "Vàng");
        GongSpeed = Utilities.getUserPreference_String(context, "String_GongSpeed", "Bình Thường");
        MokugyoSpeed = Utilities.getUserPreference_String(context, "String_MokugyoSpeed", "Bình Thường");

        // The intent must carry this extra: fileName is dereferenced right below and inside
        // loadData and the Mp3 click handler.
        fileName = intent.getStringExtra("com.alremex.kinhphat.FILENAME");

        // In user-text mode the same button opens the text entry dialog rather than the mp3
        // screen, so its label changes to match.
        if(fileName.equals("OtherBible")) {
            buttonMp3.setText("Nhập");
        }

        loadData();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The Android loss codes (permanent, transient and can-duck) are all negative, so any loss
        // stops both loops, while a gain leaves them alone.
        if (focusChange <= 0) {
            stopAllSound();
        }
    }

    @Override
    protected void onStop() {
        stopAllSound();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopAllSound();
        myAudioManager.abandonAudioFocus(this);

        super.onDestroy();
    }

    /**
     * Must run before registerEvents and loadData, which both use these views.
     */
    private void captureElements() {
        layoutBible = (LinearLayout) findViewById(R.id.layout_bible);
        webViewBible = (WebView) findViewById(R.id.webview_bible);
        buttonSettings = (Button) findViewById(R.id.button_bible_settings);
        buttonMp3 = (Button) findViewById(R.id.button_bible_mp3);
        buttonGong = (Button) findViewById(R.id.button_bible_gong);
        buttonMokugyo = (Button) findViewById(R.id.button_bible_mokugyo);
        buttonScroll = (Button) findViewById(R.id.button_bible_scroll);
    }

    private void registerEvents() {
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sounds stop as the dialog opens, so a speed picked here takes effect the next
                // time a loop is started.
                stopAllSound();

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_bible_settings);
                dialog.setCanceledOnTouchOutside(false);

                // region Font Size
                ArrayList<String> myList_FontSize = new ArrayList<>(Arrays.asList("100%", "150%", "200%"));
                ArrayAdapter<String> arrayAdapter_FontSize = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, myList_FontSize);
                final Spinner spinner_FontSize = (Spinner) dialog.findViewById(R.id.spinner_bible_font_size);
                spinner_FontSize.setAdapter(arrayAdapter_FontSize);
                // Preselects the stored value by looking up its position in the list.
                spinner_FontSize.setSelection(arrayAdapter_FontSize.getPosition(FontSize));
                spinner_FontSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Font size and theme choices are saved and the page is rebuilt at once,
                        // so the new style shows behind the dialog.
                        FontSize = (String) spinner_FontSize.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_FontSize", FontSize);
                        loadData();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                // endregion

                // region Theme Color
                ArrayList<String> myList_ThemeColor = new ArrayList<>(Arrays.asList("Trắng", "Đen", "Vàng", "Xanh Dương", "Xanh Lá Cây", "Hồng", "Tím"));
                final ArrayAdapter<String> arrayAdapter_ThemeColor = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor);
                final Spinner spinner_ThemeColor = (Spinner) dialog.findViewById(R.id.spinner_bible_theme_color);
                spinner_ThemeColor.setAdapter(arrayAdapter_ThemeColor);
                spinner_ThemeColor.setSelection(arrayAdapter_ThemeColor.getPosition(ThemeColor));
                spinner_ThemeColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        ThemeColor = (String) spinner_ThemeColor.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_ThemeColor", ThemeColor);
                        loadData();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                // endregion

                // region Gong Speed
                ArrayList<String> myList_GongSpeed = new ArrayList<>(Arrays.asList("Nhanh", "Bình Thường", "Chậm"));
                ArrayAdapter<String> arrayAdapter_GongSpeed = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, myList_GongSpeed);
                final Spinner spinner_GongSpeed = (Spinner) dialog.findViewById(R.id.spinner_bible_gong_speed);
                spinner_GongSpeed.setAdapter(arrayAdapter_GongSpeed);
                spinner_GongSpeed.setSelection(arrayAdapter_GongSpeed.getPosition(GongSpeed));
                spinner_GongSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Speed is only saved here; the gong switch reads GongSpeed when the loop
                        // is next started.
                        GongSpeed = (String) spinner_GongSpeed.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_GongSpeed", GongSpeed);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                // endregion

                // region Mokugyo Speed
                ArrayList<String> myList_MokugyoSpeed = new ArrayList<>(Arrays.asList("Nhanh", "Bình Thường", "Chậm"));
                ArrayAdapter<String> arrayAdapter_MokugyoSpeed = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, myList_MokugyoSpeed);
                final Spinner spinner_MokugyoSpeed = (Spinner) dialog.findViewById(R.id.spinner_bible_mokugyo_speed);
                spinner_MokugyoSpeed.setAdapter(arrayAdapter_MokugyoSpeed);
                spinner_MokugyoSpeed.setSelection(arrayAdapter_MokugyoSpeed.getPosition(MokugyoSpeed));
                spinner_MokugyoSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        MokugyoSpeed = (String) spinner_MokugyoSpeed.getSelectedItem();
                        Utilities.setUserPreference_String(context, "String_MokugyoSpeed", MokugyoSpeed);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                // endregion

                TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_buddha_close);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        buttonMp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In user-text mode the dialog's editor is prefilled with the text saved earlier,
                // so the user edits rather than retypes it.
                if (fileName.equals("OtherBible")) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_bible_add);
                    dialog.setCanceledOnTouchOutside(false);

                    final EditText editTextContent = (EditText) dialog.findViewById(R.id.edittext_bible_content);
                    String OtherBible = Utilities.getUserPreference_String(context, "String_OtherBible", "");
                    editTextContent.setText(OtherBible);

                    TextView textViewAddConfirm = (TextView) dialog.findViewById(R.id.textview_bible_add_confirm);
                    textViewAddConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isValid = true;
                            boolean isFirstInvalid = true;

                            // region EditText Content
                            if (Utilities.getValue(editTextContent).equals("")) {
                                isValid = false;
                                editTextContent.setError("Bắt buộc");
                                if (isFirstInvalid) {
                                    editTextContent.requestFocus();
                                }
                            }
                            // endregion

                            if(isValid){
                                // After saving, loadData reads the text back from the same
                                // preference key, so the page shows it before the dialog closes.
                                String OtherBible = Utilities.getValue(editTextContent);
                                Utilities.setUserPreference_String(context, "String_OtherBible", OtherBible);
                                loadData();
                                dialog.dismiss();
                            }
                        }
                    });

                    TextView textViewAddCancel = (TextView) dialog.findViewById(R.id.textview_bible_add_cancel);
                    textViewAddCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                else {
                    // Loops stop before leaving; Mp3Activity gets the same title and the file name
                    // with "_mp3" appended, e.g. "abc" becomes "abc_mp3".
                    stopAllSound();

                    Intent intent = new Intent(context, Mp3Activity.class);
                    intent.putExtra("com.alremex.kinhphat.TITLE", title);
                    intent.putExtra("com.alremex.kinhphat.FILENAME", fileName + "_mp3");
                    startActivity(intent);
                }
            }
        });

        buttonGong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is the play state: "Tắt" is set only when this loop starts, and
                // stopAllSound restores the idle label, so a second tap stops the sound.
                if (buttonGong.getText().equals("Tắt")) {
                    stopAllSound();
                } else {
                    // Stopping first also ends a running mokugyo loop, so starting one sound
                    // silences the other.
                    stopAllSound();

                    buttonGong.setText("Tắt");
                    buttonGong.setTextColor(Color.parseColor("#ff0000"));

                    // region Gong Sound
                    switch (GongSpeed) {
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

                    // Looping keeps the beat going until a toggle, focus loss or lifecycle call
                    // reaches stopAllSound.
                    player_Gong.setLooping(true);
                    player_Gong.start();
                    // endregion
                }
            }
        });

        buttonMokugyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle scheme as the gong button, using the mokugyo label and player.
                if (buttonMokugyo.getText().equals("Tắt")) {
                    stopAllSound();
                } else {
                    // Stopping first ends a running gong loop before the mokugyo loop begins.
                    stopAllSound();

                    buttonMokugyo.setText("Tắt");
                    buttonMokugyo.setTextColor(Color.parseColor("#ff0000"));

                    // region Mokugyo Sound
                    switch (MokugyoSpeed) {
                        case "Nhanh":
                            player_Mokugyo = MediaPlayer.create(context, R.raw.mokugyo_fast);
                            break;
                        case "Bình Thường":
                            player_Mokugyo = MediaPlayer.create(context, R.raw.mokugyo_normal);
                            break;
                        case "Chậm":
                            player_Mokugyo = MediaPlayer.create(context, R.raw.mokugyo_slow);
                            break;
                        default:
                            player_Mokugyo = MediaPlayer.create(context, R.raw.mokugyo_normal);
                            break;
                    }

                    player_Mokugyo.setLooping(true);
                    player_Mokugyo.start();
                    // endregion
                }
            }
        });

        buttonScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves down by one visible height, e.g. scrollY 300 with a view height of 800
                // goes to 1100.
                webViewBible.scrollTo(0, webViewBible.getScrollY() + webViewBible.getHeight());
            }
        });
    }

    /**
     * Rebuilds the whole page from the current fileName, FontSize and ThemeColor; it runs at start
     * and after each font, theme or saved-text change.
     */
    private void loadData() {
        //region Theme Color
        int color = Color.parseColor(getBackgroundColorCss());
        layoutBible.setBackgroundColor(color);
        webViewBible.setBackgroundColor(color);
        //endregion

        try {
            String fileContent;

            // User text comes from the preference, and a built-in instruction message is shown
            // while nothing has been saved yet.
            if(fileName.equals("OtherBible")) {
                fileContent = Utilities.getUserPreference_String(context, "String_OtherBible", "Bạn muốn tụng một bộ kinh khác không có trong ứng dụng?\n\nVui lòng bấm nút \"Nhập\" bên dưới để nhập dữ liệu.");
            }
            else {
                // region Read Raw File
                Resources res = getResources();
                // getIdentifier looks the name up among raw resources and returns 0 when none
                // matches; openRawResource then throws and the catch below shows the error alert.
                InputStream in_s = res.openRawResource(res.getIdentifier(fileName, "raw", getPackageName()));

                // The buffer is sized from available() and filled by a single read before the
                // stream is closed.
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                in_s.close();
                fileContent = new String(b);
                // endregion
            }

            String htmlString = "<!DOCTYPE html><html>";
            htmlString += "<head>";
            htmlString += "<meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />";
            htmlString += "<title></title>";
            htmlString += "</head>";
            // Font size comes from Utilities.getFontSizeCss and both colors from the theme
            // getters, so a theme change alters text and background together.
            htmlString += "<body style='margin: 0; padding: 0; font-size: "+Utilities.getFontSizeCss(FontSize)+"; color: "+ getForegroundColorCss() +"; background-color: "+ getBackgroundColorCss() +";'>";
            htmlString += "<br><div>";

            // Newlines become <br> so the text keeps its line breaks once rendered as HTML; other
            // characters are inserted as they are.
            fileContent = fileContent.replace("\n","<br>");
            htmlString += fileContent;
            htmlString += "</div><br>";
            htmlString += "</body>";
            htmlString += "</html>";

            // With this base URL, relative references inside the content resolve under the app's
            // drawable resources.
            webViewBible.loadDataWithBaseURL("file:///android_res/drawable/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception ex) {
            // Any failure reading the text or building the page skips loading the WebView and only
            // shows the error alert.
            Utilities.alertError(context);
        }
    }

    /**
     * Text color for the theme: white only for "Đen", black for every other value, unknown ones
     * included.
     */
    private String getForegroundColorCss() {
        String result;

        switch (ThemeColor) {
            case "Trắng":
                result = "#000000";
                break;
            case "Đen":
                result = "#ffffff";
                break;
            case "Vàng":
                result = "#000000";
                break;
            case "Xanh Dương":
                result = "#000000";
                break;
            case "Xanh Lá Cây":
                result = "#000000";
                break;
            case "Hồng":
                result = "#000000";
                break;
            case "Tím":
                result = "#000000";
                break;
            default:
                result = "#000000";
                break;
        }

        return result;
    }

    /**
     * Background color for the theme; "Đen" gives #000000 to pair with white text, and an unknown
     * theme gets #ffffdd, a shade distinct from the #ffffcc of "Vàng".
     */
    private String getBackgroundColorCss() {
        String result;

        switch (ThemeColor) {
            case "Trắng":
                result = "#ffffff";
                break;
            case "Đen":
                result = "#000000";
                break;
            case "Vàng":
                result = "#ffffcc";
                break;
            case "Xanh Dương":
                result = "#d8ecf3";
                break;
            case "Xanh Lá Cây":
                result = "#d3f8d3";
                break;
            case "Hồng":
                result = "#ffccd4";
                break;
            case "Tím":
                result = "#eaccff";
                break;
            default:
                result = "#ffffdd";
                break;
        }

        return result;
    }

    /**
     * Both labels and colors are reset every time, because the toggle handlers read the label to
     * decide whether a sound is on.
     */
    private void stopAllSound() {

        // region Gong Sound
        buttonGong.setText("Chuông");
        buttonGong.setTextColor(Color.parseColor("#000000"));

        // Only a player that is currently playing is stopped, released and nulled, so calling this
        // again with nothing playing does nothing to the players.
        if (player_Gong != null && player_Gong.isPlaying()) {
            player_Gong.stop();
            player_Gong.release();
            player_Gong = null;
        }
        // endregion

        // region Mokugyo Sound
        buttonMokugyo.setText("Mõ");
        buttonMokugyo.setTextColor(Color.parseColor("#000000"));

        // Same handling for the mokugyo player as for the gong above.
        if (player_Mokugyo != null && player_Mokugyo.isPlaying()) {
            player_Mokugyo.stop();
            player_Mokugyo.release();
            player_Mokugyo = null;
        }
        // endregion

    }
}
