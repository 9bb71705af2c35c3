/*
 * Runs the app's home screen. It binds the layout's views and wires each button or link to another
 * screen, a web page, the store or an email composer. It also shows running totals, a notice for
 * special dates listed in a raw resource, and a web feed of posted notes. Two integer counters are
 * written here through Utilities: the bell total, raised on each gong tap, and the usage count,
 * raised on every resume and compared with thresholds to decide when an interstitial ad may show
 * and when the rating dialog appears. Audio focus is taken in onCreate and given back in
 * onDestroy, and the single gong player is released on focus loss, stop or destroy.
 */
package com.alremex.kinhphat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
        extends AppCompatActivity
        implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Intent extra keys for the title and file name passed to opened screens. Several listeners
     * below pass the same text as string literals rather than these constants, so changing a
     * constant's value does not change those literal keys.
     */
    public final static String EXTRA_TITLE = "com.alremex.kinhphat.TITLE";
    public final static String EXTRA_FILENAME = "com.alremex.kinhphat.FILENAME";
    public final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate. Listeners and helpers use it for intents, dialogs and
     * Utilities calls, so nothing may read it before onCreate assigns it.
     */
    private Context context;
    private AudioManager myAudioManager;
    /**
     * Holds at most one gong player at a time, and null means none exists. Every path that
     * replaces or stops it first stops and releases the old player, then sets the field back to
     * null.
     */
    private MediaPlayer player_Gong;
    private ImageView imageViewMainBell;
    private TextView textViewMainBell;
    private Button buttonMainBell;
    private LinearLayout layoutMainSpecialDate;
    private ImageView imageViewMainSpecialDate;
    private TextView textViewMainSpecialDate;
    private TextView textViewMainIntroduction;
    private TextView textViewMainGuide;
    private TextView textViewMainSummary;
    private Button buttonMainBracelet;
    private Button buttonMainPray;
    private Button buttonMainMeditate;
    private Button buttonMainBreathe;
    private Button buttonMainAction;
    private Button buttonMainCalculator;
    private Button buttonMainOpera;
    private Button buttonMainKaraoke;
    private Button buttonMainBook;
    private WebView webViewForum;
    private Button buttonMainForum;
    private Button buttonMainPost;
    private Button buttonMainCuocDoi;
    private Button buttonMainDieuRan;
    private Button buttonMainTuongTot;
    private Button buttonMainVeDep;
    private Button buttonMainDiaNguc;
    private ImageButton imageButtonMainQuestionAnswer;
    private TextView textViewMainQuestionAnswer;
    private TextView textViewMainRefer;
    private TextView textViewMainRate;
    private TextView textViewMainApps;
    private TextView textViewMainContact;
    private TextView textViewMainCitation;
    /**
     * Only read in the post reply handler, which dismisses it when it is non-null and showing.
     */
    private ProgressDialog progressDialog;
    private AdView adView;
    /**
     * Loaded in onCreate and loaded again after each close. showInterstitialAd shows it only once
     * a load has finished.
     */
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before captureElements, because findViewById searches the
        // layout set here. registerEvents and loadData then dereference the captured views, so the
        // order of the calls below matters.
        setContentView(R.layout.activity_main);
        // khai báo context
        context = this;
        // lấy các đối tượng giao diện
        captureElements();
        // sự kiện
        registerEvents();
        // gọi dịch vụ âm thanh
        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // yêu cầu lấy quyền kiểm soát âm thanh
        myAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // màn hình "diễn đàn" hỗ trợ javascript
        webViewForum.getSettings().setJavaScriptEnabled(true);
        // tải dữ liệu
        loadData();
        // khai báo adview
        AdRequest.Builder builder = new AdRequest.Builder();
        // One request object serves both the banner and the first interstitial load.
        AdRequest adRequest = builder.build();
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilities.adUnitID_Banner);
        adView.loadAd(adRequest);
        // The banner is built in code rather than in the layout, then appended to the container
        // with id layout_main_adview.
        LinearLayout layoutMainAdView = (LinearLayout) findViewById(R.id.layout_main_adview);
        layoutMainAdView.addView(adView);
        // khai báo interstitialad
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Utilities.adUnitID_Interstitial);
        interstitialAd.loadAd(adRequest);
        // A shown interstitial cannot be shown again, so closing it starts a fresh load. Until
        // that load finishes, isLoaded is false and showInterstitialAd skips the ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load quảng cáo mới để lần sau xem
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Audio-focus gains are positive constants and losses are negative, so any non-positive
        // value stops the gong, whether the loss is short or permanent. Regaining focus does not
        // restart it.
        if (focusChange <= 0) {
            //AUDIOFOCUS_LOSS = -1; AUDIOFOCUS_LOSS_TRANSIENT = -2; AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK = -3;
            stopAllSound();
        }
    }
    @Override
    public void onResume() {
        // Runs after onCreate on first start and again on every return to this screen. So loadData
        // runs a second time at startup, and requestRating counts each resume as one usage.
        super.onResume();
        // adview
        if (adView != null) {
            adView.resume();
        }
        // tải dữ liệu
        loadData();
        // xin đánh giá
        requestRating();
    }
    @Override
    public void onPause() {
        // adview
        if (adView != null) {
            // The banner is paused before super.onPause and resumed after super.onResume, which
            // keeps it idle while the screen is in the background.
            adView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onStop() {
        // Stopping here silences the gong as soon as another screen or app covers this one, not
        // only when the activity is destroyed.
        stopAllSound();
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // adview
        if (adView != null) {
            // The banner is destroyed first. stopAllSound then finds player_Gong already null if
            // onStop ran earlier, which its null check allows. Focus is abandoned with the same
            // listener object that was passed to requestAudioFocus.
            adView.destroy();
        }
        stopAllSound();
        // trả lại quyền kiểm soát âm thanh
        myAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    /**
     * Looks up every view that the listeners and display methods touch. An id missing from
     * activity_main would leave its field null and fail later, when registerEvents sets a listener
     * on it.
     */
    private void captureElements() {
        imageViewMainBell = (ImageView) findViewById(R.id.imageview_main_bell);
        textViewMainBell = (TextView) findViewById(R.id.textview_main_bell);
        buttonMainBell = (Button) findViewById(R.id.button_main_bell);
        layoutMainSpecialDate = (LinearLayout) findViewById(R.id.layout_main_special_date);
        imageViewMainSpecialDate = (ImageView) findViewById(R.id.imageview_main_special_date);
        textViewMainSpecialDate = (TextView) findViewById(R.id.textview_main_special_date);
        textViewMainIntroduction = (TextView) findViewById(R.id.textview_main_introduction);
        textViewMainGuide = (TextView) findViewById(R.id.textview_main_guide);
        textViewMainSummary = (TextView) findViewById(R.id.textview_main_summary);
        buttonMainBracelet = (Button) findViewById(R.id.button_main_bracelet);
        buttonMainPray = (Button) findViewById(R.id.button_main_pray);
        buttonMainMeditate = (Button) findViewById(R.id.button_main_meditate);
        buttonMainBreathe = (Button) findViewById(R.id.button_main_breathe);
        buttonMainAction = (Button) findViewById(R.id.button_main_action);
        buttonMainCalculator = (Button) findViewById(R.id.button_main_calculator);
        buttonMainOpera = (Button) findViewById(R.id.button_main_opera);
        buttonMainKaraoke = (Button) findViewById(R.id.button_main_karaoke);
        buttonMainBook = (Button) findViewById(R.id.button_main_book);
        webViewForum = (WebView) findViewById(R.id.webview_main_forum);
        buttonMainForum = (Button) findViewById(R.id.button_main_forum);
        buttonMainPost = (Button) findViewById(R.id.button_main_post);
        buttonMainCuocDoi = (Button) findViewById(R.id.button_main_cuoc_doi);
        buttonMainDieuRan = (Button) findViewById(R.id.button_main_dieu_ran);
        buttonMainTuongTot = (Button) findViewById(R.id.button_main_tuong_tot);
        buttonMainVeDep = (Button) findViewById(R.id.button_main_ve_dep);
        buttonMainDiaNguc = (Button) findViewById(R.id.button_main_dia_nguc);
        imageButtonMainQuestionAnswer = (ImageButton) findViewById(R.id.imagebutton_main_question_answer);
        textViewMainQuestionAnswer = (TextView) findViewById(R.id.textview_main_question_answer);
        textViewMainRefer = (TextView) findViewById(R.id.textview_main_refer);
        textViewMainRate = (TextView) findViewById(R.id.textview_main_rate);
        textViewMainApps = (TextView) findViewById(R.id.textview_main_apps);
        textViewMainContact = (TextView) findViewById(R.id.textview_main_contact);
        textViewMainCitation = (TextView) findViewById(R.id.textview_main_citation);
    }

    /**
     * Attaches one anonymous listener per view. Most listeners only navigate or open a dialog. The
     * exceptions are the bell, which also updates its stored total, and the post dialog, which
     * sends data over the network.
     */
    private void registerEvents() {
        // chuông
        buttonMainBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gõ chuông
                if (player_Gong != null) {
                    player_Gong.stop();
                    player_Gong.release();
                    player_Gong = null;
                }
                // MediaPlayer.create returns a player already prepared from the raw resource, so
                // start can follow at once.
                player_Gong = MediaPlayer.create(context, R.raw.gong);
                player_Gong.setLooping(false);
                player_Gong.start();
                // hiệu ứng
                Animation myAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                imageViewMainBell.startAnimation(myAnimation);
                // tổng số hồi chuông
                int BellTotal = Utilities.getUserPreference_Int(context, "Int_BellTotal", 0);
                BellTotal++;
                // lưu tổng số hồi chuông
                Utilities.setUserPreference_Int(context, "Int_BellTotal", BellTotal);
                // hiển thị tổng số hồi chuông
                displayBellTotal();
            }
        });
        // giới thiệu
        textViewMainIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text screen with a display title and a resource file name. The literal
                // keys have the same text as EXTRA_TITLE and EXTRA_FILENAME.
                Intent intent = new Intent(context, TxtActivity.class);
                String title = "Giới Thiệu";
                String fileName = "introduction";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // hướng dẩn
        textViewMainGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TxtActivity.class);
                String title = "Hướng Dẫn";
                String fileName = "guide";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // đại ý
        textViewMainSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TxtActivity.class);
                String title = "Đại Ý";
                String fileName = "summary";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // lần chuỗi
        buttonMainBracelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, BraceletActivity.class);
                startActivity(intent);
            }
        });
        // niệm phật
        buttonMainPray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, Mp3Activity.class);
                // Passes a title and the name of the audio resource, using the same extra keys as
                // the text screens.
                String Title = "Niệm Phật";
                String FileName = "nam_mo_a_di_da_phat_mp3";
                intent.putExtra("com.alremex.kinhphat.TITLE", Title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", FileName);
                startActivity(intent);
            }
        });
        // thiền phật
        buttonMainMeditate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, MeditateActivity.class);
                startActivity(intent);
            }
        });
        // thở phật
        buttonMainBreathe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, BreatheActivity.class);
                startActivity(intent);
            }
        });
        // hành phật
        buttonMainAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, ActionActivity.class);
                startActivity(intent);
            }
        });
        // máy tính
        buttonMainCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, CalculatorActivity.class);
                startActivity(intent);
            }
        });
        // kịch bản
        buttonMainOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, OperaMenuActivity.class);
                startActivity(intent);
            }
        });
        // karaoke
        buttonMainKaraoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, KaraokeMenuActivity.class);
                startActivity(intent);
            }
        });
        // sách phật
        buttonMainBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, BookMenuActivity.class);
                startActivity(intent);
            }
        });
        // diễn đàn
        buttonMainForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hiển thị interstitialad
                showInterstitialAd();
                // mở màn hình
                Intent intent = new Intent(context, ForumActivity.class);
                startActivity(intent);
            }
        });
        // đăng bài
        buttonMainPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // khai báo dialog
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_main_post);
                dialog.setCanceledOnTouchOutside(false);
                // note author
                String NoteAuthor = Utilities.getUserPreference_String(context, "String_NoteAuthor", "");
                final EditText editTextNoteAuthor = (EditText) dialog.findViewById(R.id.edittext_main_note_author);
                editTextNoteAuthor.setText(NoteAuthor);
                // note content
                final EditText editTextNoteContent = (EditText) dialog.findViewById(R.id.edittext_main_note_content);
                // đăng
                TextView textViewPostConfirm = (TextView) dialog.findViewById(R.id.textview_main_post_confirm);
                textViewPostConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // application state
                        boolean isValid = true;
                        boolean isFirstInvalid = true;
                        // Only the content is required. When it is empty, the field shows an error
                        // and takes focus, and nothing is sent; an empty author is sent as is.
                        if (Utilities.getValue(editTextNoteContent).equals("")) {
                            isValid = false;
                            editTextNoteContent.setError("Bắt buộc");
                            if (isFirstInvalid) {
                                editTextNoteContent.requestFocus();
                            }
                        }
                        // When valid, the request is started, the author name is saved and the
                        // dialog is dismissed, all without waiting for the reply. The name is
                        // therefore kept for next time even if the post later fails.
                        if (isValid) {
                            // author & content
                            String NoteAuthor = Utilities.getValue(editTextNoteAuthor);
                            String NoteContent = Utilities.getValue(editTextNoteContent);
                            // http
                            HttpCall httpCall = new HttpCall();
                            // method type
                            httpCall.setMethodtype(2);
                            // servive url
                            httpCall.setUrl("https://notes.example/Tab/KinhPhat/CreateNote");
                            // parameters
                            HashMap<String, String> params = new HashMap<String, String>();
                            // Author and content travel as two named parameters of the call
                            // configured above.
                            params.put("NoteAuthor", NoteAuthor);
                            params.put("NoteContent", NoteContent);
                            // danh sách thông số
                            httpCall.setParams(params);
                            // httprequest
                            new HttpRequest() {
                                // Receives the server reply. A null reply, a body that is not
                                // JSON, a missing or non-boolean Success value, or Success false
                                // all end in Utilities.alertError. Only Success true calls
                                // loadData, which reloads the forum view so the new note can
                                // appear.
                                @Override
                                public void onResponse(String response) {
                                    super.onResponse(response);
                                    // dừng progress
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // ẩn dialog
                                    dialog.dismiss();
                                    // xử lý kết quả
                                    if (response != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            boolean Success = jsonObject.getBoolean("Success");
                                            if (Success == true) {
                                                // ok
                                                loadData();
                                            } else {
                                                // fail
                                                Utilities.alertError(context);
                                            }
                                        } catch (final JSONException e) {
                                            Utilities.alertError(context);
                                        }
                                    } else {
                                        Utilities.alertError(context);
                                    }
                                }
                            }.execute(httpCall);
                            // tạm lưu tên
                            Utilities.setUserPreference_String(context, "String_NoteAuthor", NoteAuthor);
                            // hủy dialog
                            dialog.dismiss();
                        }
                    }
                });
                // hủy
                TextView textViewPostCancel = (TextView) dialog.findViewById(R.id.textview_main_post_cancel);
                // Cancel discards the typed text; nothing is saved or sent.
                textViewPostCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // mở dialog
                dialog.show();
            }
        });
        // cuộc đời đức phật
        buttonMainCuocDoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same title and file-name extras as the text screens, but targets
                // HtmlActivity.
                Intent intent = new Intent(context, HtmlActivity.class);
                String title = "CUỘC ĐỜI ĐỨC PHẬT";
                String fileName = "cuoc_doi_duc_phat";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // 14 điều răn
        buttonMainDieuRan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtmlActivity.class);
                String title = "14 ĐIỀU RĂN CỦA PHẬT";
                String fileName = "dieu_ran";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // 32 tướng tốt
        buttonMainTuongTot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtmlActivity.class);
                String title = "32 TƯỚNG TỐT";
                String fileName = "tuong_tot";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // 80 vẻ đẹp
        buttonMainVeDep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtmlActivity.class);
                String title = "80 VẺ ĐẸP";
                String fileName = "ve_dep";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // 18 tầng địa ngục
        buttonMainDiaNguc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtmlActivity.class);
                String title = "18 TẦNG ĐỊA NGỤC";
                String fileName = "dia_nguc";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
        // website
        imageButtonMainQuestionAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image button and the text view below both open the same web page in whatever
                // app handles the view action.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://phatgiao.org.vn/hoi-dap/"));
                startActivity(intent);
            }
        });
        textViewMainQuestionAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://phatgiao.org.vn/hoi-dap/"));
                startActivity(intent);
            }
        });
        // giới thiệu ứng dụng
        textViewMainRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a bare mailto URI limits the chooser to email apps. The body
                // is HTML that Html.fromHtml turns into styled text containing a link to the app's
                // store page.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Giới Thiệu Ứng Dụng");
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Xin chào,<br>Tôi nghĩ bạn cũng sẽ thích ứng dụng này:<br>" +
                        "<br>" +
                        "<strong>Kinh Phật (Android)</strong><br>" +
                        "<a href='https://play.google.com/store/apps/details?id=com.alremex.kinhphat'>https://play.google.com/store/apps/details?id=com.alremex.kinhphat</a>"));
                startActivity(Intent.createChooser(intent, "Gửi Email"));
            }
        });
        // đánh giá ứng dụng
        textViewMainRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
        // khám phá ứng dụng khác
        textViewMainApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store app scheme is tried first. When no app handles it, startActivity
                // throws ActivityNotFoundException, and the same publisher search opens on the
                // store's website instead.
                try {
                    // new intent
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:example_publisher&c=apps"));
                    // start
                    startActivity(mIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    // new intent
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:example_publisher&c=apps"));
                    // start
                    startActivity(mIntent);
                }
            }
        });
        // liên hệ
        textViewMainContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUs();
            }
        });
        // tìm hiểu thêm
        textViewMainCitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtmlActivity.class);
                String title = "TÌM HIỂU THÊM";
                String fileName = "citation";
                intent.putExtra("com.alremex.kinhphat.TITLE", title);
                intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
                startActivity(intent);
            }
        });
    }

    /**
     * Public with a single View argument, the form Android requires for a click handler named in a
     * layout. The view must be a Button with a non-null tag: its text becomes the title and its
     * tag's string becomes the file name passed to BibleActivity.
     */
    public void openBible(View v) {
        // hiển thị interstitialad
        showInterstitialAd();
        // mở màn hình
        Intent intent = new Intent(context, BibleActivity.class);
        // tiêu đề
        Button button = (Button) v;
        String title = button.getText().toString();
        String fileName = v.getTag().toString();
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // mở màn hình
        startActivity(intent);
    }
    /**
     * Applies the same ad check as the menu buttons, then opens BuddhaActivity with no extras. The
     * view argument is not read.
     */
    public void openBuddha(View v) {
        // hiển thị interstitialad
        showInterstitialAd();
        // mở màn hình
        Intent intent = new Intent(context, BuddhaActivity.class);
        // mở màn hình
        startActivity(intent);
    }
    /**
     * Works like openBuddha but opens AncestorActivity. Here this and context refer to the same
     * activity.
     */
    public void openAncestor(View v) {
        // hiển thị interstitialad
        showInterstitialAd();
        // mở màn hình
        Intent intent = new Intent(this, AncestorActivity.class);
        startActivity(intent);
    }

    /**
     * Each call re-reads both stored totals, checks the special date against the current clock
     * again and reloads the web feed. Calling it is how any change becomes visible on this screen.
     */
    private void loadData() {
        // hiển thị số hồi chuông
        displayBellTotal();
        // hiển thị số hạt chuỗi
        displayBeadTotal();
        // hiển thị ngày đặt biệt
        displaySpecialDate();
        // hiển thị diễn đàn
        displayForum();
    }
    /**
     * Formats with grouping, then swaps commas for dots. In a locale that groups with commas,
     * 1234567 becomes "1,234,567" and then "1.234.567"; in a locale with another separator,
     * replace finds no comma and leaves the text as formatted.
     */
    private void displayBellTotal() {
        int BellTotal = Utilities.getUserPreference_Int(context, "Int_BellTotal", 0);
        DecimalFormat myDecimalFormat = new DecimalFormat("#,###");
        textViewMainBell.setText(myDecimalFormat.format(BellTotal).replace(",", "."));
    }
    /**
     * This class only reads Int_BeadTotal. The count is formatted like the bell total and placed
     * inside the bracelet button's label, so 1500 shows as "Lần Chuỗi (1.500)" when the locale
     * groups with commas.
     */
    private void displayBeadTotal() {
        int BeadTotal = Utilities.getUserPreference_Int(context, "Int_BeadTotal", 0);
        DecimalFormat myDecimalFormat = new DecimalFormat("#,###");
        buttonMainBracelet.setText("Lần Chuỗi (" + myDecimalFormat.format(BeadTotal).replace(",", ".") + ")");
    }
    private void displaySpecialDate() {
        // lấy ngày hôm nay
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 that gives 1 to 12. Adding one day below
        // rolls over month and year ends, so the last day of a month gives day 1 of the next
        // month, and the last day of the year also advances the year.
        int year_Today = calendar.get(Calendar.YEAR);
        int month_Today = calendar.get(Calendar.MONTH) + 1;
        int day_Today = calendar.get(Calendar.DAY_OF_MONTH);
        // chuyển sang ngày hôm sau
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // lấy ngày hôm sau
        int year_Tomorrow = calendar.get(Calendar.YEAR);
        int month_Tomorrow = calendar.get(Calendar.MONTH) + 1;
        int day_Tomorrow = calendar.get(Calendar.DAY_OF_MONTH);
        // kiểm tra 2,4 ngày đặt biệt
        int mode = checkSpecialDate(year_Today, month_Today, day_Today, year_Tomorrow, month_Tomorrow, day_Tomorrow);
        // hiển thị
        switch (mode) {
            // Modes 1 and 2 announce tomorrow, and 3 and 4 announce today. Each sets its own icon
            // and text and makes the row visible. Zero or any other value sets GONE, so on
            // ordinary days the row takes no layout space.
            case 1:
                // ngày mai mùng một
                imageViewMainSpecialDate.setImageResource(R.drawable.lotus_bud);
                textViewMainSpecialDate.setText("Ngày mai Mùng Một");
                layoutMainSpecialDate.setVisibility(View.VISIBLE);
                break;
            case 2:
                // ngày mai rằm
                imageViewMainSpecialDate.setImageResource(R.drawable.moon_crescent);
                textViewMainSpecialDate.setText("Ngày mai Rằm");
                layoutMainSpecialDate.setVisibility(View.VISIBLE);
                break;
            case 3:
                // hôm nay mùng một
                imageViewMainSpecialDate.setImageResource(R.drawable.lotus_flower);
                textViewMainSpecialDate.setText("Hôm nay Mùng Một");
                layoutMainSpecialDate.setVisibility(View.VISIBLE);
                break;
            case 4:
                // hôm nay rằm
                imageViewMainSpecialDate.setImageResource(R.drawable.moon_full);
                textViewMainSpecialDate.setText("Hôm nay Rằm");
                layoutMainSpecialDate.setVisibility(View.VISIBLE);
                break;
            default:
                // ngày bình thường
                layoutMainSpecialDate.setVisibility(View.GONE);
                break;
        }
    }
    // 1:ngày mai mùng một, 2:ngày mai rằm, 3:hôm nay mùng một, 4:hôm nay rằm, 0:ngày bình thường
    private int checkSpecialDate(int year_Today, int month_Today, int day_Today, int year_Tomorrow, int month_Tomorrow, int day_Tomorrow) {
        // cờ báo
        int mode = 0;
        // The whole raw resource special_dates is read into memory and split on CRLF breaks. Each
        // line is expected to hold four space-separated tokens: a flag, a year, a month and a day.
        // Lines with another token count are skipped. A four-token line whose date parts do not
        // parse as integers throws and ends the scan in the catch below.
        try {
            // đọc file toàn bộ nội dung
            Resources resources = getResources();
            // getIdentifier returns 0 when no such resource exists. openRawResource then throws
            // Resources.NotFoundException, which the catch below turns into an alert and the mode
            // found so far.
            int resourceID = resources.getIdentifier("special_dates", "raw", getPackageName());
            InputStream inputStream = resources.openRawResource(resourceID);
            byte[] by = new byte[inputStream.available()];
            inputStream.read(by);
            inputStream.close();
            String fileContent = new String(by);
            // lấy từng dòng
            String[] lines = fileContent.split("\r\n");
            // xét từng dòng
            for (String line : lines) {
                String[] sArray = line.split(" ");
                if (sArray.length == 4) {
                    // flag
                    String flag = sArray[0];
                    // năm
                    int year_Special = Integer.parseInt(sArray[1]);
                    // tháng
                    int month_Special = Integer.parseInt(sArray[2]);
                    // ngày
                    int day_Special = Integer.parseInt(sArray[3]);
                    // nếu là ngày mai
                    if (year_Special >= year_Tomorrow) {
                        // The nested checks reduce to an exact match of year, month and day with
                        // tomorrow. Flag M gives 1, and any other flag gives 2. A later matching
                        // line sets the mode again, overwriting any earlier result.
                        if (year_Special == year_Tomorrow) {
                            if (month_Special >= month_Tomorrow) {
                                if (month_Special == month_Tomorrow) {
                                    if (day_Special == day_Tomorrow) {
                                        if (flag.equals("M")) {
                                            mode = 1;
                                        } else {
                                            mode = 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // nếu là hôm nay
                    if (mode == 0) {
                        // This block runs only while mode is 0. Once any line has matched, today
                        // is no longer checked, but a tomorrow entry reached later still
                        // overwrites a today result, so tomorrow wins when both dates are listed.
                        if (year_Special >= year_Today) {
                            if (year_Special == year_Today) {
                                if (month_Special >= month_Today) {
                                    if (month_Special == month_Today) {
                                        if (day_Special == day_Today) {
                                            // Flag M gives 3, and any other flag gives 4,
                                            // mirroring 1 and 2 for tomorrow.
                                            if (flag.equals("M")) {
                                                mode = 3;
                                            } else {
                                                mode = 4;
                                            }
                                        }
                                    } else {
                                        // While nothing has matched, the first entry in today's
                                        // year with a later month stops the scan. Entries are
                                        // therefore expected in ascending date order.
                                        break;
                                    }
                                }
                            } else {
                                // Likewise, while nothing has matched, an entry in a later year
                                // than today stops the scan at once.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Any failure, such as a missing resource, a read error or a token that is not an
            // integer, shows the error alert and returns the mode reached so far. That mode is 0
            // unless a match came before the failing line.
            Utilities.alertError(context);
        }
        // trả lại
        return mode;
    }
    /**
     * Loads the top-notes page into the embedded WebView. JavaScript was enabled in onCreate
     * before the first loadData, and each call reloads the page, which is how a successful post
     * becomes visible.
     */
    private void displayForum() {
        webViewForum.loadUrl("https://www.notes.example/Tab/KinhPhat/ViewTopNotes");
    }

    private void showInterstitialAd() {
        // Shows the ad only when the stored usage count is strictly above Utilities.adThreshold
        // and an ad has finished loading; otherwise the call does nothing. The count grows only in
        // requestRating. With a threshold of 10, ads become possible after the resume that raises
        // the stored count from 10 to 11.
        int CountUsages = Utilities.getUserPreference_Int(context, "Int_CountUsages", 0);
        if (CountUsages > Utilities.adThreshold) {
            // hiển thị interstitialad
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
    /**
     * Called on every resume. The dialog shows only when the count, read before this resume's
     * increment, equals ratingThreshold exactly, so it appears once and not again as the count
     * moves past. With a threshold of 5, the resume that reads 5 shows it and stores 6.
     */
    private void requestRating() {
        int CountUsages = Utilities.getUserPreference_Int(context, "Int_CountUsages", 0);
        if (CountUsages == Utilities.ratingThreshold) {
            // khai báo dialog
            final Dialog dialog = new Dialog(context);
            // Outside taps do not close the dialog, but the back key can still cancel it without
            // calling either action.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_main_rating);
            dialog.setCanceledOnTouchOutside(false);
            // thích
            TextView textViewLike = (TextView) dialog.findViewById(R.id.textview_main_rating_like);
            // Like opens the store rating page, and dislike opens an email to the contact address.
            // Either way the dialog is then dismissed.
            textViewLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // đánh giá
                    rateApp();
                    // ẩn dialog
                    dialog.dismiss();
                }
            });
            // chưa thích
            TextView textViewDislike = (TextView) dialog.findViewById(R.id.textview_main_rating_dislike);
            textViewDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // liên hệ
                    contactUs();
                    // ẩn dialog
                    dialog.dismiss();
                }
            });
            // mở dialog
            dialog.show();
        }
        // cập nhật số lần dùng ứng dụng
        if (CountUsages < Integer.MAX_VALUE) {
            // The cap at Integer.MAX_VALUE stops the increment from wrapping to a negative number,
            // which would drop the count below both thresholds. At the cap, the value is left as
            // it is and not written again.
            CountUsages++;
            Utilities.setUserPreference_Int(context, "Int_CountUsages", CountUsages);
        }
    }
    /**
     * Same fallback as the other-apps link: the store app scheme first, then the store's web page
     * when ActivityNotFoundException is thrown.
     */
    private void rateApp() {
        try {
            // new intent
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alremex.kinhphat"));
            // start
            startActivity(mIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            // new intent
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alremex.kinhphat"));
            // start
            startActivity(mIntent);
        }
    }
    private void contactUs() {
        // The recipient and subject come from the mailto URI itself. The chooser lists only apps
        // that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@mail.example?subject=Kinh Phật"));
        startActivity(Intent.createChooser(intent, "Gửi Email"));
    }
    /**
     * The gong is stopped, released and cleared here, whether it still plays or has finished.
     */
    private void stopAllSound() {
        // The null check makes repeated calls harmless. onStop, onDestroy and focus loss can all
        // reach this point, and only the first of them finds a player to release.
        if (player_Gong != null) {
            player_Gong.stop();
            player_Gong.release();
            player_Gong = null;
        }
    }

}
