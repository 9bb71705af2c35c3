/*
 * Plays karaoke by loading a YouTube search for a song title from the launching Intent into a
 * WebView, then lets the user save the title of a watched video into stored song lists. onCreate
 * finds the views and wires the listeners, clears cookies, reads the title and file-name extras
 * and calls loadData, which builds the search URL. Each time a page title arrives, the chrome
 * client updates the save button and puts any matching saved name in its tag. The save click reads
 * that tag to choose between opening the save dialog at once and asking first. Sleep and wake dim
 * and restore window brightness, and the back key also restores it before leaving or going back a
 * page.
 */
package com.alremex.kinhphat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KaraokePlayerActivity extends AppCompatActivity {
    public static final String TAG = KaraokePlayerActivity.class.getSimpleName();
    private Context context;
    private WebView webViewKaraokePlayer;
    private Button buttonSave, buttonSleep, buttonWake;
    private LinearLayout layoutFullscreenOn, layoutFullscreenOff;

    /**
     * Title from the launching Intent; loadData wraps it in double quotes inside the search query.
     */
    private String selectedSong;
    /**
     * Category key from the Intent; loadData switches on it to pick the words put before the
     * title. A null value makes that switch throw, which loadData's catch turns into an error
     * alert.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_karaoke_player);
        setTitle("KaraokePlayer");

        context = this;
        // captureElements must run before registerEvents and every later step, because they all
        // use the view fields it fills.
        captureElements();
        registerEvents();

        // JavaScript is enabled before loadData so the first page already runs with scripts on.
        webViewKaraokePlayer.getSettings().setJavaScriptEnabled(true);

        clearCookies();

        Intent intent = getIntent();
        selectedSong = intent.getStringExtra("com.alremex.kinhphat.TITLE");
        fileName = intent.getStringExtra("com.alremex.kinhphat.FILENAME");

        loadData();

        // Keeps the display from timing out while a video plays without touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key: it undoes sleep dimming first, then either offers a choice
        // between the previous page and the list or finishes. Returning true stops the default
        // back handling from also closing the activity; other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The wake button is shown only while sleep dimming is active, so its
                    // visibility serves as the dimmed flag.
                    if (buttonWake.getVisibility() == View.VISIBLE) {
                        buttonWake.setVisibility(View.GONE);
                        WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                        // Dropping the brightness override sends the window back to the
                        // user's normal brightness.
                        myLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                        getWindow().setAttributes(myLayoutParams);
                    }

                    // With page history, a dialog offers the previous page or a return to the list
                    // by finishing; with no history the activity finishes at once.
                    if (webViewKaraokePlayer.canGoBack()) {
                        new AlertDialog.Builder(context).setMessage("Bạn muốn quay lại đâu?")
                                .setPositiveButton("Trang Trước", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        webViewKaraokePlayer.goBack();
                                    }
                                }).setNegativeButton("Danh sách", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                KaraokePlayerActivity.this.finish();
                            }
                        }).show();
                    } else {
                        KaraokePlayerActivity.this.finish();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView's paused processing, such as media playback, when the activity
        // returns to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webViewKaraokePlayer.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the superclass call, so the page stops its extra processing
        // as the activity leaves the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webViewKaraokePlayer.onPause();
        super.onPause();
    }

    private void captureElements() {
        layoutFullscreenOn = (LinearLayout) findViewById(R.id.layout_karaoke_player_fullscreen_on);
        layoutFullscreenOff = (LinearLayout) findViewById(R.id.layout_karaoke_player_fullscreen_off);
        webViewKaraokePlayer = (WebView) findViewById(R.id.webview_karaoke_player);
        buttonSave = (Button) findViewById(R.id.button_karaoke_player_save);
        buttonSleep = (Button) findViewById(R.id.button_karaoke_player_sleep);
        buttonWake = (Button) findViewById(R.id.button_karaoke_player_wake);
    }

    private void registerEvents() {
        webViewKaraokePlayer.setWebViewClient(new WebViewClient() {
            // Loads each clicked link in this same WebView, so navigation stays inside the player.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        webViewKaraokePlayer.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only a watch page enables saving; search results and other pages disable the
                // button in the else branch.
                if (view.getUrl().contains("youtube.com/watch?")) {
                    // A page title like "Song A - YouTube" becomes "Song A" before cleanUpSong
                    // runs.
                    String song = Utilities.cleanUpSong(title.replace(" - YouTube", ""));
                    String listContentUser = Utilities.getAllUserSongs(context, "Karaoke");
                    ArrayList<String> userSongs = Utilities.parseLines(listContentUser);
                    // Sorts saved names by length, shortest first. Because every match below
                    // overwrites the tag, the last match wins, which is the longest saved name
                    // found in the title. With saved "Ca" and "Ca Dao" and title "karaoke ca dao",
                    // both match and the tag ends as "Ca Dao".
                    Collections.sort(userSongs, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.length() - o2.length();
                        }
                    });

                    // Resets to the unsaved state, empty tag meaning no match, so a previous
                    // page's match never carries over.
                    buttonSave.setText("Lưu");
                    buttonSave.setTextColor(Color.parseColor("#000000"));
                    buttonSave.setTag("");
                    buttonSave.setEnabled(true);
                    for (String s : userSongs) {
                        // Case-insensitive substring test: the video counts as saved when its
                        // title contains a saved name.
                        if (song.toLowerCase().contains(s.toLowerCase())) {
                            buttonSave.setText("Đã Lưu");
                            buttonSave.setTextColor(Color.parseColor("#ff0000"));
                            buttonSave.setTag(s);
                            buttonSave.setEnabled(true);
                        }
                    }
                } else {
                    buttonSave.setText("Lưu");
                    buttonSave.setTextColor(Color.parseColor("#000000"));
                    buttonSave.setTag("");
                    buttonSave.setEnabled(false);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                layoutFullscreenOn.setVisibility(View.VISIBLE);
                layoutFullscreenOn.addView(view);
                layoutFullscreenOff.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                layoutFullscreenOn.removeAllViews();
                layoutFullscreenOn.setVisibility(View.GONE);
                layoutFullscreenOff.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag comes from onReceivedTitle. Empty means no saved name matched, so the
                // dialog opens directly; otherwise the user first confirms saving under another
                // name.
                final String song = buttonSave.getTag().toString();
                if (song.equals("")) {
                    save();
                } else {
                    new AlertDialog.Builder(context).setMessage("********************\n" + song + "\n********************\n\nBài hát này đã có trong danh sách của bạn.\n\nBạn có muốn lưu với tên khác?")
                            .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    save();
                                }
                            }).setNegativeButton("Không", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                }
            }
        });

        buttonSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonWake.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                // Brightness runs from 0 to 1, so 0.01 dims the screen to near its minimum while
                // playback continues.
                myLayoutParams.screenBrightness = 0.01f;
                getWindow().setAttributes(myLayoutParams);
            }
        });

        buttonWake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonWake.setVisibility(View.GONE);
                WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                myLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(myLayoutParams);
            }
        });
    }

    private void loadData() {
        clearCookies();

        try {
            String encodedQuery;
            // Picks category words for the query. For "karaoke_tan_co" and title "Abc" the text is
            // karaoke Tân Cổ "Abc". URLEncoder form-encodes it as UTF-8, so spaces become '+' and
            // accented letters become percent-escaped bytes.
            switch (fileName) {
                case "karaoke_phat_giao":
                    encodedQuery = URLEncoder.encode("karaoke Phật Giáo \"" + selectedSong + "\"", "utf-8");
                    break;
                case "karaoke_tan_co":
                    encodedQuery = URLEncoder.encode("karaoke Tân Cổ \"" + selectedSong + "\"", "utf-8");
                    break;
                case "karaoke_thieu_nhi":
                    encodedQuery = URLEncoder.encode("karaoke Thiếu Nhi \"" + selectedSong + "\"", "utf-8");
                    break;
                default:
                    encodedQuery = URLEncoder.encode("karaoke \"" + selectedSong + "\"", "utf-8");
            }

            webViewKaraokePlayer.loadUrl("https://www.youtube.com/results?search_query=" + encodedQuery);
        } catch (Exception ex) {
            Utilities.alertError(context);
        }
    }

    /**
     * Opens a save dialog whose text field is prefilled with the current page title. Confirming
     * validates the name, records it in the recent list and in a list picked from the name's
     * prefix, then closes the dialog.
     */
    private void save() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_karaoke_save);
        // Outside touches are ignored, so the dialog closes only through confirm or cancel.
        dialog.setCanceledOnTouchOutside(false);

        // Title is taken from the page now showing, trimmed of " - YouTube", cleaned and
        // capitalized; the user can edit it before confirming.
        String title = Utilities.capitalizeWords(Utilities.cleanUpSong(webViewKaraokePlayer.getTitle().replace(" - YouTube", "")));
        final EditText editTextSong = (EditText) dialog.findViewById(R.id.edittext_karaoke_song);
        editTextSong.setText(title);

        TextView textViewSaveConfirm = (TextView) dialog.findViewById(R.id.textview_karaoke_save_confirm);
        textViewSaveConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean isValid = true;
                    boolean isFirstInvalid = true;
                    String song = Utilities.cleanUpSong(Utilities.getValue(editTextSong));

                    // An empty name marks the field with an error and keeps the dialog open for
                    // correction.
                    if (song.equals("")) {
                        editTextSong.setError("Bắt buộc");
                        if (isFirstInvalid) {
                            editTextSong.requestFocus();
                        }
                        isValid = false;
                    }

                    if (isValid) {
                        Utilities.addToRecentSongs(context, "String_Karaoke_Recent", song);

                        String prefix = Utilities.getSongPrefix(song);
                        // The prefix is upper-cased to form the preference key, so if
                        // getSongPrefix returns "a" the song goes into String_Karaoke_A.
                        String listName = "String_Karaoke_" + prefix.toUpperCase();
                        String listContent = Utilities.getUserPreference_String(context, listName, "");
                        Utilities.addToUserSongs(context, listName, listContent, song);

                        // Dismissed only after both list updates; an exception there leaves the
                        // dialog open and shows an error alert.
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    Utilities.alertError(context);
                }
            }
        });

        TextView textViewSaveCancel = (TextView) dialog.findViewById(R.id.textview_karaoke_save_cancel);
        textViewSaveCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Removes all WebView cookies.
     */
    private void clearCookies() {
        // From API 21 the cookies are removed through CookieManager with no callback and then
        // flushed to storage. Older releases need CookieSyncManager to start, remove, stop and
        // sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
