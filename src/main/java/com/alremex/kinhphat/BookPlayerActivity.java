/*
 * Searches YouTube for a chosen book title inside a full-screen WebView and lets the user save the
 * video's title to their own list. The title and list key come from the intent, and loadData turns
 * them into a search URL. Each page title reported by the WebChromeClient resets the save button,
 * whose tag holds a matching saved name or an empty string. The save dialog writes the edited
 * title to the recent list and to a user list keyed by prefix in preferences. Other controls dim
 * and restore screen brightness, move full-screen video into its own container, and clear cookies
 * before each search.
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

public class BookPlayerActivity extends AppCompatActivity {
    public static final String TAG = BookPlayerActivity.class.getSimpleName();
    private Context context;
    /**
     * selectedSong is the title to search for; fileName is the category key, used only to choose
     * the search phrase.
     */
    private String selectedSong, fileName;
    private LinearLayout layoutFullscreenOn, layoutFullscreenOff;
    private WebView webViewBookPlayer;
    private Button buttonSave, buttonSleep, buttonWake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar and the status bar so the WebView takes the whole screen.
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_book_player);
        setTitle("BookPlayer");

        context = this;

        captureElements();
        registerEvents();

        webViewBookPlayer.getSettings().setJavaScriptEnabled(true);
        clearCookies();

        Intent currentIntent = getIntent();
        selectedSong = currentIntent.getStringExtra("com.alremex.kinhphat.TITLE");
        fileName = currentIntent.getStringExtra("com.alremex.kinhphat.FILENAME");

        loadData();

        // Keeps the screen from turning off while this activity is in the foreground; the sleep
        // button dims it instead.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // A visible wake button means the screen was dimmed by the sleep button, so
                    // Back first gives brightness back to the system.
                    if (buttonWake.getVisibility() == View.VISIBLE) {
                        buttonWake.setVisibility(View.GONE);

                        WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                        myLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                        getWindow().setAttributes(myLayoutParams);
                    }

                    // With WebView history, the user picks between the previous page and leaving
                    // for the list; without history, Back closes the player. Returning true
                    // consumes the key in both cases.
                    if (webViewBookPlayer.canGoBack()) {
                        new AlertDialog.Builder(context)
                                .setMessage("Bạn muốn quay lại đâu?")
                                .setPositiveButton("Trang Trước", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog_Dialog, int which) {
                                        webViewBookPlayer.goBack();
                                    }
                                })
                                .setNegativeButton("Danh sách", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog_Dialog, int id) {
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        finish();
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

        // Pauses and resumes the WebView with the activity; these WebView methods exist only from
        // API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webViewBookPlayer.onResume();
    }

    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webViewBookPlayer.onPause();

        super.onPause();
    }

    private void captureElements() {
        layoutFullscreenOn = (LinearLayout) findViewById(R.id.layout_book_player_fullscreen_on);
        layoutFullscreenOff = (LinearLayout) findViewById(R.id.layout_book_player_fullscreen_off);
        webViewBookPlayer = (WebView) findViewById(R.id.webview_book_player);
        buttonSave = (Button) findViewById(R.id.button_book_player_save);
        buttonSleep = (Button) findViewById(R.id.button_book_player_sleep);
        buttonWake = (Button) findViewById(R.id.button_book_player_wake);
    }

    private void registerEvents() {
        webViewBookPlayer.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load inside this same WebView instead of being handed to another app.
                view.loadUrl(url);
                return false;
            }
        });
        webViewBookPlayer.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String sTitle) {
                super.onReceivedTitle(view, sTitle);

                // Only a watch page can be saved. Its title, minus the " - YouTube" suffix, is
                // compared against the user's saved names.
                if (view.getUrl().contains("youtube.com/watch?")) {
                    String song = Utilities.cleanUpSong(sTitle.replace(" - YouTube", ""));
                    String listContent_User = Utilities.getAllUserSongs(context, "Book");

                    ArrayList<String> array_User = Utilities.parseLines(listContent_User);
                    // Sorted by length, shortest first, so the last match in the loop below is the
                    // longest saved name found in the title. Example: with saved "Kinh A" and
                    // "Kinh A Di Da", the title "Kinh A Di Da Tap 1" contains both, and the tag
                    // ends up as "Kinh A Di Da".
                    Collections.sort(array_User, new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            return o1.length() - o2.length();
                        }
                    });

                    // The button starts in the unsaved state for each new title, so a mark left
                    // from an earlier page does not carry over.
                    buttonSave.setText("Lưu");
                    buttonSave.setTextColor(Color.parseColor("#000000"));
                    buttonSave.setTag("");
                    buttonSave.setEnabled(true);

                    for (String s: array_User) {
                        // A case-insensitive containment test, not equality: a saved name counts
                        // as a match whenever it appears anywhere in the title.
                        if (song.toLowerCase().contains(s.toLowerCase())) {
                            buttonSave.setText("Đã Lưu");
                            buttonSave.setTextColor(Color.parseColor("#ff0000"));
                            buttonSave.setTag(s);
                            buttonSave.setEnabled(true);
                        }
                    }
                } else {
                    // Off a watch page there is nothing to save, so the button is disabled with an
                    // empty tag.
                    buttonSave.setText("Lưu");
                    buttonSave.setTextColor(Color.parseColor("#000000"));
                    buttonSave.setTag("");
                    buttonSave.setEnabled(false);
                }
            }
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // Full-screen video moves into its own container, the normal layout is hidden, and
                // the activity turns to landscape. onHideCustomView reverses all three steps and
                // returns to portrait.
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
            public void onClick(View view) {
                String song = buttonSave.getTag().toString();

                // An empty tag means no saved name matched the title, so the dialog opens at once.
                // Otherwise the user first confirms saving under another name, and "Không" does
                // nothing.
                if (song.equals("")) {
                    save();
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("********************\n" + song + "\n********************\n\nSách này đã có trong danh sách của bạn.\n\nBạn có muốn lưu với tên khác?")
                            .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog_Dialog, int which) {
                                    save();
                                }
                            })
                            .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog_Dialog, int id) {

                                }
                            }).show();
                }
            }
        });

        buttonSleep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                buttonWake.setVisibility(View.VISIBLE);

                WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                // Nearly minimum brightness rather than zero; since the screen is kept on, this
                // acts as a dimmed sleep mode until wake or Back.
                myLayoutParams.screenBrightness = 0.01f;
                getWindow().setAttributes(myLayoutParams);
            }
        });

        buttonWake.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                buttonWake.setVisibility(View.GONE);

                WindowManager.LayoutParams myLayoutParams = getWindow().getAttributes();
                // BRIGHTNESS_OVERRIDE_NONE drops the window override and goes back to the system
                // brightness.
                myLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(myLayoutParams);
            }
        });
    }

    private void loadData() {
        // Cookies are cleared before every search as well as in onCreate.
        clearCookies();

        try {
            String encodedQuery;
            // Only book_thuyet_phap uses the phrase "thuyết pháp"; every other key, known or not,
            // uses "sách nói". A null key throws here and ends in alertError.
            switch (fileName) {
                case "book_phat_giao":
                    // The title is wrapped in double quotes, then encoded as UTF-8 form data:
                    // `sách nói "X"` becomes s%C3%A1ch+n%C3%B3i+%22X%22.
                    encodedQuery = URLEncoder.encode("sách nói \"" + selectedSong + "\"", "utf-8");

                    break;
                case "book_thuyet_phap":
                    encodedQuery = URLEncoder.encode("thuyết pháp \"" + selectedSong + "\"", "utf-8");

                    break;
                case "book_ky_nang_song":
                    encodedQuery = URLEncoder.encode("sách nói \"" + selectedSong + "\"", "utf-8");

                    break;
                default:
                    encodedQuery = URLEncoder.encode("sách nói \"" + selectedSong + "\"", "utf-8");
                    break;
            }

            webViewBookPlayer.loadUrl("https://www.youtube.com/results?search_query=" + encodedQuery);
        } catch (Exception ex) {
            Utilities.alertError(context);
        }
    }

    private void save() {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_book_save);
        // Touching outside does not close the dialog; only confirm on valid input or cancel
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        // The field is prefilled with the page title, with the " - YouTube" suffix removed, then
        // cleaned and capitalized; the user may edit it before saving.
        String title = Utilities.capitalizeWords(Utilities.cleanUpSong(webViewBookPlayer.getTitle().replace(" - YouTube", "")));
        final EditText editTextSong = (EditText) dialog.findViewById(R.id.edittext_book_song);
        editTextSong.setText(title);

        TextView textViewSaveConfirm = (TextView) dialog.findViewById(R.id.textview_book_save_confirm);
        textViewSaveConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {

                    String song = Utilities.cleanUpSong(Utilities.getValue(editTextSong));

                    boolean isValid = true;
                    boolean isFirstInvalid = true;

                    // An empty cleaned title shows an error on the field and keeps the dialog
                    // open.
                    if (song.equals("")) {
                        editTextSong.setError("Bắt buộc");
                        if (isFirstInvalid)
                            editTextSong.requestFocus();
                        isValid = false;
                    }

                    if (isValid) {
                        // The title goes to the recent list and to the user list keyed by its
                        // prefix, the same "String_Book_" plus upper-case scheme that
                        // BookListActivity reads.
                        Utilities.addToRecentSongs(context, "String_Book_Recent", song);

                        String prefix = Utilities.getSongPrefix(song);
                        String listName = "String_Book_" + prefix.toUpperCase();
                        String listContent = Utilities.getUserPreference_String(context, listName, "");

                        Utilities.addToUserSongs(context, listName, listContent, song);

                        // Dismissed only after both writes succeed; an exception shows alertError
                        // and leaves the dialog open.
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    Utilities.alertError(context);
                }
            }
        });

        TextView textViewSaveCancel = (TextView) dialog.findViewById(R.id.textview_book_save_cancel);
        textViewSaveCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void clearCookies() {
        // From Lollipop, cookies are removed asynchronously and flushed to storage. Older versions
        // remove all cookies and session cookies inside a CookieSyncManager sync cycle.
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
