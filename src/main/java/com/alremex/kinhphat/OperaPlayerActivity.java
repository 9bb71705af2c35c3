/*
 * Runs a full-screen player that searches YouTube for the chosen title inside a WebView and lets
 * the user save the title of the video being watched. onCreate reads the TITLE and FILENAME
 * extras, and loadData turns them into a category-specific search URL. The chrome client's title
 * callback checks each watch page against the saved titles and updates the save button, whose tag
 * carries the matched title for the click handler. Sleep and wake buttons dim and restore the
 * screen, and the back key either steps back in the page or closes the activity. Cookies are
 * cleared at start and before every search.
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

public class OperaPlayerActivity extends AppCompatActivity {
    public static final String TAG = OperaPlayerActivity.class.getSimpleName();

    private Context context;
    private WebView webViewOperaPlayer;
    private LinearLayout layoutFullscreenOn, layoutFullscreenOff;
    private Button buttonSave, buttonSleep, buttonWake;
    /**
     * fileName selects the search phrase; loadData switches on it, and a switch on a null String
     * throws, so the extra must be present.
     */
    private String selectedSong, fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden and the fullscreen flag set before the layout is inflated.
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_opera_player);
        setTitle("OperaPlayer");

        context = this;

        captureElements();
        registerEvents();

        webViewOperaPlayer.getSettings().setJavaScriptEnabled(true);
        // loadData clears cookies again, so this runs twice during creation.
        clearCookies();

        Intent intent = getIntent();
        selectedSong = intent.getStringExtra("com.alremex.kinhphat.TITLE");
        fileName = intent.getStringExtra("com.alremex.kinhphat.FILENAME");
        loadData();

        // Keeps the screen from timing out while this window is visible, which matters during long
        // videos.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back events that are not ACTION_DOWN fall through into default and reach
                // super.onKeyDown; returning true consumes the down press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (buttonWake.getVisibility() == View.VISIBLE) {
                        buttonWake.setVisibility(View.GONE);
                        WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                        myLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                        getWindow().setAttributes(myLayoutParams);
                    }

                    // History exists once the user has moved from the results page to a video, so
                    // the dialog offers going back in the page or closing.
                    if (webViewOperaPlayer.canGoBack()) {
                        new AlertDialog.Builder(context)
                                .setMessage("Bạn muốn quay lại đâu?")
                                .setPositiveButton("Trang Trước", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog_Dialog, int which) {
                                        webViewOperaPlayer.goBack();
                                    }
                                })
                                .setNegativeButton("Danh sách", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog_Dialog, int id) {
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        finish();
                    }
                    return true;
                }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // WebView.onResume and onPause exist from API 11, hence the version check; they resume
            // and pause the page's processing with the activity.
            webViewOperaPlayer.onResume();
        }
    }

    @Override
    public void onPause() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Called before super.onPause so the page is paused while the activity is still
            // active.
            webViewOperaPlayer.onPause();
        }

        super.onPause();
    }

    private void captureElements() {
        layoutFullscreenOn = (LinearLayout) findViewById(R.id.layout_opera_player_fullscreen_on);
        layoutFullscreenOff = (LinearLayout) findViewById(R.id.layout_opera_player_fullscreen_off);
        webViewOperaPlayer = (WebView) findViewById(R.id.webview_opera_player);
        buttonSave = (Button) findViewById(R.id.button_opera_player_save);
        buttonSleep = (Button) findViewById(R.id.button_opera_player_sleep);
        buttonWake = (Button) findViewById(R.id.button_opera_player_wake);
    }

    private void registerEvents() {
        webViewOperaPlayer.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        webViewOperaPlayer.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String sTitle) {
                super.onReceivedTitle(view, sTitle);
                // Only YouTube watch pages can be saved; the " - YouTube" suffix is removed before
                // the title is compared with the user's titles.
                if (view.getUrl().contains("youtube.com/watch?")) {
                    String song = Utilities.cleanUpSong(sTitle.replace(" - YouTube", ""));
                    String listContent_User = Utilities.getAllUserSongs(context, "Opera");
                    ArrayList<String> array_User = Utilities.parseLines(listContent_User);

                    // Sorting by length makes longer matches come later and overwrite shorter
                    // ones, so the tag ends with the longest saved title found; with saved "Lan"
                    // and "Lan Va Diep", a video "Lan Va Diep phan 1" tags "Lan Va Diep".
                    Collections.sort(array_User, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.length() - o2.length();
                        }
                    });

                    // Reset before matching so the state from an earlier page does not linger.
                    buttonSave.setText("Lưu");
                    buttonSave.setTextColor(Color.parseColor("#000000"));
                    buttonSave.setTag("");
                    buttonSave.setEnabled(true);

                    for (String s : array_User) {
                        if (song.toLowerCase().contains(s.toLowerCase())) {
                            buttonSave.setText("Đã Lưu");
                            buttonSave.setTextColor(Color.parseColor("#ff0000"));
                            buttonSave.setTag(s);
                            buttonSave.setEnabled(true);
                        }
                    }

                } else {
                    // Any other page disables saving and clears the tag.
                    buttonSave.setText("Lưu");
                    buttonSave.setTextColor(Color.parseColor("#000000"));
                    buttonSave.setTag("");
                    buttonSave.setEnabled(false);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video is moved into its own container, the normal layout is hidden
                // and landscape is forced; onHideCustomView reverses each step and forces
                // portrait.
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

                // An empty tag means no saved title matched; otherwise the matched title is shown
                // so the user can confirm saving under a different name.
                final String song = buttonSave.getTag().toString();

                if (song.equals("")) {
                    save();
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("********************\n" + song + "\n********************\n\nTuồng này đã có trong danh sách của bạn.\n\nBạn có muốn lưu với tên khác?")
                            .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog_Dialog, int which) {
                                    save();
                                }
                            })
                            .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog_Dialog, int id) {
                                    // CANCELLED
                                }
                            })
                            .show();
                }
            }
        });

        buttonSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonWake.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                // Brightness runs from 0 to 1, so 0.01 nearly blanks the screen; the wake button
                // and the back key restore the system setting with BRIGHTNESS_OVERRIDE_NONE.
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

    /**
     * The query is a category phrase plus the title in quotes, URL-encoded as UTF-8; with
     * opera_tan_co and title Abc it searches cải lương Tân Cổ "Abc", and letter files use the
     * plain phrase. Failures end in Utilities.alertError.
     */
    private void loadData() {
        clearCookies();

        try {
            String textSearch;

            switch (fileName) {
                case "opera_phat_giao":
                    textSearch = URLEncoder.encode("cải lương Phật Giáo \"" + selectedSong + "\"", "utf-8");
                    break;

                case "opera_tan_co":
                    textSearch = URLEncoder.encode("cải lương Tân Cổ \"" + selectedSong + "\"", "utf-8");
                    break;

                case "opera_thieu_nhi":
                    textSearch = URLEncoder.encode("cải lương Thiếu Nhi \"" + selectedSong + "\"", "utf-8");
                    break;

                default:
                    textSearch = URLEncoder.encode("cải lương \"" + selectedSong + "\"", "utf-8");
                    break;
            }

            webViewOperaPlayer.loadUrl("https://www.youtube.com/results?search_query=" + textSearch);
        } catch (Exception e) {
            Utilities.alertError(context);
        }
    }

    /**
     * Opens a dialog prefilled with the cleaned, capitalised page title; confirm validates the
     * name and stores it, and cancel simply closes the dialog.
     */
    private void save() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_opera_save);
        // Touching outside does not dismiss the dialog, so it closes only through confirm or
        // cancel.
        dialog.setCanceledOnTouchOutside(false);

        String title = Utilities.capitalizeWords(Utilities.cleanUpSong(webViewOperaPlayer.getTitle().replace(" - YouTube", "")));
        final EditText editTextSong = (EditText) dialog.findViewById(R.id.edittext_opera_song);
        editTextSong.setText(title);

        TextView textViewSaveConfirm = (TextView) dialog.findViewById(R.id.textview_opera_save_confirm);
        textViewSaveConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The edited name is cleaned again, so a name that cleans down to empty is
                    // rejected as required.
                    String song = Utilities.cleanUpSong(Utilities.getValue(editTextSong));

                    boolean isValid = true;
                    boolean isFirstInvalid = true;

                    if (song.equals("")) {
                        editTextSong.setError("Bắt buộc");
                        if (isFirstInvalid) {
                            editTextSong.requestFocus();
                        }
                        isValid = false;
                    }

                    if (isValid) {
                        // Stores the title in the recent list and in its per-prefix list, using
                        // the same "String_Opera_" key scheme that OperaListActivity reads.
                        Utilities.addToRecentSongs(context, "String_Opera_Recent", song);
                        String prefix = Utilities.getSongPrefix(song);
                        String listName = "String_Opera_" + prefix.toUpperCase();
                        String listContent = Utilities.getUserPreference_String(context, listName, "");
                        Utilities.addToUserSongs(context, listName, listContent, song);
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Utilities.alertError(context);
                }
            }
        });

        TextView textViewSaveCancel = (TextView) dialog.findViewById(R.id.textview_opera_save_cancel);
        textViewSaveCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * API 21 and later use removeAllCookies and flush; older versions go through
     * CookieSyncManager, so no cookie state carries over between searches.
     */
    private void clearCookies() {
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
