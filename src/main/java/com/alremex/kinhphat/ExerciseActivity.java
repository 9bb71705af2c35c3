/*
 * Runs a timed workout of six exercises inside one WebView. On creation it reads sound, color,
 * duration and exercise preferences, builds the list of six exercises, and posts a ready page, six
 * exercise pages and a closing applause page on separate handlers at fixed delays. Each exercise
 * page is an HTML template from the raw resources whose placeholders are replaced with the
 * exercise name, color, duration in milliseconds and skip data. Losing audio focus, stopping or
 * destroying the activity cancels every posted step, stops the looping background sound and shows
 * a try-again page. Only the applause step records the session, storing today's date under its
 * weekday and adding the session minutes to the stored counters.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * Holds audio focus for its whole life: it is requested in onCreate and abandoned in onDestroy,
 * with this activity registered as the focus listener.
 */
public class ExerciseActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = ExerciseActivity.class.getSimpleName();

    private Context context;

    private WebView webViewExercise;

    /**
     * One handler per scheduled step, so cancelAllTasks can clear each one. They are created with
     * the activity, so their runnables run on the thread that constructs it, the main thread, and
     * may touch the WebView directly. handler_1a to handler_1f are positions 0 to 5 in the
     * session, whatever set is chosen.
     */
    private Handler handler_Ready = new Handler();
    private Handler handler_1a = new Handler();
    private Handler handler_1b = new Handler();
    private Handler handler_1c = new Handler();
    private Handler handler_1d = new Handler();
    private Handler handler_1e = new Handler();
    private Handler handler_1f = new Handler();

    private Handler handler_Applause = new Handler();

    /**
     * Exercise names per slot, looked up in getExercise by a set digit 1 to 5 and a letter a to f;
     * they are loaded from preferences with built-in defaults.
     */
    private String Exercise1a;
    private String Exercise1b;
    private String Exercise1c;
    private String Exercise1d;
    private String Exercise1e;
    private String Exercise1f;

    private String Exercise2a;
    private String Exercise2b;
    private String Exercise2c;
    private String Exercise2d;
    private String Exercise2e;
    private String Exercise2f;

    private String Exercise3a;
    private String Exercise3b;
    private String Exercise3c;
    private String Exercise3d;
    private String Exercise3e;
    private String Exercise3f;

    private String Exercise4a;
    private String Exercise4b;
    private String Exercise4c;
    private String Exercise4d;
    private String Exercise4e;
    private String Exercise4f;

    private String Exercise5a;
    private String Exercise5b;
    private String Exercise5c;
    private String Exercise5d;
    private String Exercise5e;
    private String Exercise5f;

    /**
     * Theme color labels for sets 1 to 5, turned into HTML colors by
     * Utilities.getThemeColorForHtml inside getColor.
     */
    private String ThemeColor1;
    private String ThemeColor2;
    private String ThemeColor3;
    private String ThemeColor4;
    private String ThemeColor5;

    /**
     * Duration label that calculateExerciseDuration maps to milliseconds per exercise.
     * ShouldRandomizeColor only matters in set modes, because quick mode always uses a random
     * color.
     */
    private String SetDuration;
    private boolean ShouldRandomizeColor;
    private boolean ShouldPlayGong;
    private boolean ShouldPlayMokugyo;
    private boolean ShouldPlayApplause;

    /**
     * Last date, formatted yyyy/MM/dd, on which a session finished on each weekday; loaded at
     * start so updateProgress can overwrite the matching day.
     */
    private String Monday;
    private String Tuesday;
    private String Wednesday;
    private String Thursday;
    private String Friday;
    private String Saturday;
    private String Sunday;
    /**
     * Minute counters read at start and written back after a finished session; nothing in this
     * activity resets TodayMinutes.
     */
    private int TodayMinutes;
    private int TotalMinutes;

    /**
     * player_Mokugyo loops for the whole session and is stopped at the applause step or on
     * cancellation; the gong and applause players play once and are kept only so they can be
     * released.
     */
    private MediaPlayer player_Mokugyo;
    private MediaPlayer player_Applause;
    private MediaPlayer player_Gong;

    private AudioManager myAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        this.context = this;
        // captureElements must run before the WebView is configured and before loadData posts
        // pages into it.
        captureElements();
        registerEvents();

        // Focus is requested before anything is scheduled; a later focus loss reaches
        // onAudioFocusChange and ends the session.
        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        myAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // These preferences must be read before loadData, because the scheduled steps, getColor
        // and calculateExerciseDuration read SetDuration, the sound flags and the theme colors.
        this.ThemeColor1 = Utilities.getUserPreference_String(this.context, "String_ThemeColor1", "Xanh Dương");
        this.ThemeColor2 = Utilities.getUserPreference_String(this.context, "String_ThemeColor2", "Cam");
        this.ThemeColor3 = Utilities.getUserPreference_String(this.context, "String_ThemeColor3", "Xanh Lá Cây");
        this.ThemeColor4 = Utilities.getUserPreference_String(this.context, "String_ThemeColor4", "Đỏ");
        this.ThemeColor5 = Utilities.getUserPreference_String(this.context, "String_ThemeColor5", "Tím");

        this.SetDuration = Utilities.getUserPreference_String(this.context, "String_SetDuration", "2 Phút");
        this.ShouldRandomizeColor = Utilities.getUserPreference_Boolean(this.context, "Boolean_ShouldRandomizeColor", false);
        this.ShouldPlayGong = Utilities.getUserPreference_Boolean(this.context, "Boolean_ShouldPlayGong", true);
        this.ShouldPlayMokugyo = Utilities.getUserPreference_Boolean(this.context, "Boolean_ShouldPlayMokugyo", false);
        this.ShouldPlayApplause = Utilities.getUserPreference_Boolean(this.context, "Boolean_ShouldPlayApplause", true);

        loadDayPreferences();
        // getExercise reads these slot fields when set-mode pages are shown, so they must be
        // loaded before scheduling.
        loadExercisePreferences();

        // JavaScript is enabled for the HTML templates loaded below; the cache mode prefers cached
        // copies of anything those pages fetch.
        webViewExercise.getSettings().setJavaScriptEnabled(true);
        webViewExercise.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // loadData runs only here in onCreate; after onStop the session is not rescheduled, so
        // coming back to the activity leaves the try-again page showing.
        this.loadData();

        // Stop the screen from turning off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss of audio focus aborts the running exercise
        if (focusChange <= 0) {
            // Callbacks are cleared first so a pending exercise page cannot replace the try-again
            // page loaded just after.
            cancelAllTasks();
            stopMokugyo();
            webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", Utilities.BuildHtmlString_TryAgain(), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onStop() {
        // Same teardown as a focus loss, so leaving the screen ends the session; the pending
        // applause step, which records progress, is cancelled too, so an unfinished session is
        // never counted.
        cancelAllTasks();
        stopMokugyo();
        webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", Utilities.BuildHtmlString_TryAgain(), "text/html", "UTF-8", null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        cancelAllTasks();
        stopMokugyo();
        // The last gong and the applause play once and are released here.
        if (player_Gong != null) {
            player_Gong.release();
        }
        if (player_Applause != null) {
            player_Applause.release();
        }
        // Pairs with the focus request in onCreate.
        myAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    private void captureElements() {
        this.webViewExercise = (WebView) findViewById(R.id.webview_exercise);
    }

    private void registerEvents() {
    }

    /**
     * Builds the exercise list for the mode extra and schedules every step of the session. Modes 1
     * and 2 use the six slot IDs of set setID, for example "3a" to "3f", in order or shuffled. Any
     * other mode draws exercise names from the raw library file, one entry per line via
     * Utilities.parseLines.
     */
    private void loadData() {
        Intent intent = getIntent();
        String setID = intent.getStringExtra(ActionActivity.EXTRA_SETID);
        // The mode extra arrives as a string and is parsed to int; it is final so the anonymous
        // runnables can capture it.
        final int mode = Integer.valueOf(intent.getStringExtra(ActionActivity.EXTRA_MODE));

        final ArrayList<String> setArray = new ArrayList<String>();
        final ArrayList<String> arrayList = new ArrayList<String>();

        if (mode == 1 || mode == 2) {
            setArray.add(setID + "a");
            setArray.add(setID + "b");
            setArray.add(setID + "c");
            setArray.add(setID + "d");
            setArray.add(setID + "e");
            setArray.add(setID + "f");

            if (mode == 2) {
                Collections.shuffle(setArray);
            }
        } else {
            try {
                Resources resources = getResources();
                int id = resources.getIdentifier("library", "raw", getPackageName());
                InputStream inputStream = resources.openRawResource(id);
                // The whole resource is read with one read into a buffer sized by available(), the
                // same pattern used for every HTML template below.
                byte[] content = new byte[inputStream.available()];
                inputStream.read(content);
                inputStream.close();
                String fileData = new String(content);
                ArrayList<String> myArrayList = Utilities.parseLines(fileData);

                // Pick distinct random exercises: six to play, the rest for the skip list
                while (arrayList.size() < Utilities.skipArraySize + 6) {
                    Random myRandom = new Random();
                    // The loop ends only once skipArraySize + 6 distinct lines are collected, so
                    // the library must hold at least that many distinct lines.
                    int limit = myArrayList.size();
                    String randomExercise = myArrayList.get(myRandom.nextInt(limit));
                    if (!arrayList.contains(randomExercise)) {
                        arrayList.add(randomExercise);
                    }
                }
            } catch (Exception e) {
                Utilities.alertError(this.context);
            }
        }

        final String skipArray;

        if (mode == 1 || mode == 2) {
            skipArray = "[]";
        } else {
            // Quick mode turns entries 6 to 10 into a single-quoted array literal, e.g. ['p', 'q',
            // 'r', 's', 't'] for entries p to t. These indexes need at least eleven entries; set
            // modes pass the empty literal instead.
            skipArray = "['" + arrayList.get(6) + "', '" + arrayList.get(7) + "', '" + arrayList.get(8) + "', '" + arrayList.get(9) + "', '" + arrayList.get(10) + "']";
        }

        if (mode == 1 || mode == 2) {
            setTitle("Bài Tập " + setID);
        } else {
            setTitle("Tập Nhanh");
        }

        // Background sound starts before scheduling and runs through the ready page and all six
        // exercises until the applause step or a cancellation stops it.
        if (this.ShouldPlayMokugyo) {
            this.player_Mokugyo = MediaPlayer.create(this.context, R.raw.mokugyo);
            this.player_Mokugyo.setLooping(true);
            this.player_Mokugyo.start();
        }

        // Clears any steps still queued on these handlers before posting a fresh set, so two
        // schedules never overlap.
        cancelAllTasks();

        // A delay of 0 still goes through the message queue, so the ready page loads after
        // onCreate returns rather than inside it.
        handler_Ready.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = "start_exercise_ready_placeholder";

                    Resources resources = getResources();
                    int id = resources.getIdentifier(fileName, "raw", getPackageName());
                    InputStream inputStream = resources.openRawResource(id);
                    byte[] content = new byte[inputStream.available()];
                    inputStream.read(content);
                    inputStream.close();
                    String htmlString = new String(content);

                    webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", htmlString, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    Utilities.alertError(context);
                }
            }
        }, 0);

        // Step k (0 for this slot up to 5, and 6 for applause) fires at readyDuration + k *
        // (exercise duration + exerciseTolerance); with the "3 Phút" label, step 2 fires at
        // readyDuration + 2 * (30000 + exerciseTolerance) ms. Set modes resolve slot IDs through
        // the two-argument displayExercise; quick mode passes the library line as the name with a
        // random color.
        handler_1a.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    displayExercise(setArray.get(0), skipArray);
                } else {
                    displayExercise(arrayList.get(0), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 0));

        handler_1b.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    displayExercise(setArray.get(1), skipArray);
                } else {
                    displayExercise(arrayList.get(1), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 1));

        handler_1c.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    displayExercise(setArray.get(2), skipArray);
                } else {
                    displayExercise(arrayList.get(2), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 2));

        handler_1d.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    displayExercise(setArray.get(3), skipArray);
                } else {
                    displayExercise(arrayList.get(3), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 3));

        handler_1e.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    displayExercise(setArray.get(4), skipArray);
                } else {
                    displayExercise(arrayList.get(4), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 4));

        handler_1f.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == 1 || mode == 2) {
                    displayExercise(setArray.get(5), skipArray);
                } else {
                    displayExercise(arrayList.get(5), skipArray, getRandomColor());
                }
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 5));

        // Final step: stops the background loop, optionally plays applause, shows the closing page
        // and then records progress, so a session counts only if this step runs.
        handler_Applause.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopMokugyo();

                if (ShouldPlayApplause) {
                    player_Applause = MediaPlayer.create(context, R.raw.applause);
                    player_Applause.setLooping(false);
                    player_Applause.start();
                }

                try {
                    String fileName = "start_exercise_applause_placeholder";

                    Resources resources = getResources();
                    int id = resources.getIdentifier(fileName, "raw", getPackageName());
                    InputStream inputStream = resources.openRawResource(id);
                    byte[] content = new byte[inputStream.available()];
                    inputStream.read(content);
                    inputStream.close();
                    String htmlString = new String(content);

                    webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", htmlString, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    Utilities.alertError(context);
                }

                // Runs even when the closing page fails to load, because the try block covers only
                // the HTML loading.
                updateProgress();
            }
        }, Utilities.readyDuration + ((calculateExerciseDuration() + Utilities.exerciseTolerance) * 6));
    }

    /**
     * Builds one exercise page: the gong first if enabled, then the template with its placeholders
     * replaced by plain string substitution. A placeholder absent from the template is simply left
     * out of the result, and the color argument is inserted as given.
     */
    private void displayExercise(String exerciseName, String skipArray, String color) {
        if (this.ShouldPlayGong) {
            // The previous page's gong is released before its reference is replaced.
            if (this.player_Gong != null) {
                this.player_Gong.release();
            }
            this.player_Gong = MediaPlayer.create(context, R.raw.gong);
            this.player_Gong.setLooping(false);
            this.player_Gong.start();
        }

        try {
            String fileName = "start_exercise_placeholder";

            Resources resources = getResources();
            int id = resources.getIdentifier(fileName, "raw", getPackageName());
            InputStream inputStream = resources.openRawResource(id);
            byte[] content = new byte[inputStream.available()];
            inputStream.read(content);
            inputStream.close();
            String fileData = new String(content);

            Random myRandom = new Random();
            // skipCount is uniform in 0 to skipArraySize - 1 and drawn fresh for each page; with a
            // size of 5 it would range from 0 to 4.
            int skipCount = myRandom.nextInt(Utilities.skipArraySize);

            // The name-with-space placeholder is always blanked; the duration goes in as
            // milliseconds, e.g. "20000" for the "2 Phút" label.
            String htmlString = fileData
                    .replace("/* ExerciseColorPlaceholder */", color)
                    .replace("/* ExerciseNamePlaceholder */", exerciseName)
                    .replace("/* ExerciseNameWithSpacePlaceholder */", "")
                    .replace("/* ExerciseDurationPlaceholder */", String.valueOf(calculateExerciseDuration()))
                    .replace("/* SkipArrayPlaceholder */", skipArray)
                    .replace("/* SkipCountPlaceholder */", String.valueOf(skipCount));

            webViewExercise.loadDataWithBaseURL("file:///android_res/raw/", htmlString, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Utilities.alertError(context);
        }
    }

    /**
     * Set-mode entry: maps a slot ID to its stored exercise name and its color, then renders
     * through the three-argument overload.
     */
    private void displayExercise(String exerciseID, String skipArray) {
        String exerciseName = getExercise(exerciseID);
        String color = getColor(exerciseID);
        displayExercise(exerciseName, skipArray, color);
    }

    /**
     * Maps IDs "1a" to "5f" to the matching field; any other ID yields an empty string. For
     * example "3d" returns Exercise3d, which defaults to plank_jump_ins.
     */
    private String getExercise(String exerciseID) {
        String fileName = "";

        switch(exerciseID) {
            case "1a":
                fileName = Exercise1a;
                break;
            case "1b":
                fileName = Exercise1b;
                break;
            case "1c":
                fileName = Exercise1c;
                break;
            case "1d":
                fileName = Exercise1d;
                break;
            case "1e":
                fileName = Exercise1e;
                break;
            case "1f":
                fileName = Exercise1f;
                break;
            case "2a":
                fileName = Exercise2a;
                break;
            case "2b":
                fileName = Exercise2b;
                break;
            case "2c":
                fileName = Exercise2c;
                break;
            case "2d":
                fileName = Exercise2d;
                break;
            case "2e":
                fileName = Exercise2e;
                break;
            case "2f":
                fileName = Exercise2f;
                break;
            case "3a":
                fileName = Exercise3a;
                break;
            case "3b":
                fileName = Exercise3b;
                break;
            case "3c":
                fileName = Exercise3c;
                break;
            case "3d":
                fileName = Exercise3d;
                break;
            case "3e":
                fileName = Exercise3e;
                break;
            case "3f":
                fileName = Exercise3f;
                break;
            case "4a":
                fileName = Exercise4a;
                break;
            case "4b":
                fileName = Exercise4b;
                break;
            case "4c":
                fileName = Exercise4c;
                break;
            case "4d":
                fileName = Exercise4d;
                break;
            case "4e":
                fileName = Exercise4e;
                break;
            case "4f":
                fileName = Exercise4f;
                break;
            case "5a":
                fileName = Exercise5a;
                break;
            case "5b":
                fileName = Exercise5b;
                break;
            case "5c":
                fileName = Exercise5c;
                break;
            case "5d":
                fileName = Exercise5d;
                break;
            case "5e":
                fileName = Exercise5e;
                break;
            case "5f":
                fileName = Exercise5f;
                break;
        }

        return fileName;
    }

    /**
     * With randomizing on, every slot gets a random color; otherwise the set digit selects
     * ThemeColor1 to ThemeColor5, so all six slots of a set share one color, and an unknown ID
     * gets an empty string.
     */
    private String getColor(String exerciseID) {
        String color = "";

        if (this.ShouldRandomizeColor) {
            color = getRandomColor();
        } else {
            switch(exerciseID) {
                case "1a":
                case "1b":
                case "1c":
                case "1d":
                case "1e":
                case "1f":
                    color = Utilities.getThemeColorForHtml(ThemeColor1);
                    break;
                case "2a":
                case "2b":
                case "2c":
                case "2d":
                case "2e":
                case "2f":
                    color = Utilities.getThemeColorForHtml(ThemeColor2);
                    break;
                case "3a":
                case "3b":
                case "3c":
                case "3d":
                case "3e":
                case "3f":
                    color = Utilities.getThemeColorForHtml(ThemeColor3);
                    break;
                case "4a":
                case "4b":
                case "4c":
                case "4d":
                case "4e":
                case "4f":
                    color = Utilities.getThemeColorForHtml(ThemeColor4);
                    break;
                case "5a":
                case "5b":
                case "5c":
                case "5d":
                case "5e":
                case "5f":
                    color = Utilities.getThemeColorForHtml(ThemeColor5);
                    break;
            }
        }

        return color;
    }

    /**
     * Picks uniformly from five fixed hex colors with a new Random on each call, so consecutive
     * pages may repeat a color.
     */
    private String getRandomColor() {
        ArrayList<String> colorArray = new ArrayList<String>();

        colorArray.add("#136eb7");
        colorArray.add("#db5d23");
        colorArray.add("#006401");
        colorArray.add("#d51c3c");
        colorArray.add("#81007f");

        Random myRandom = new Random();
        int limit = colorArray.size();
        String color = colorArray.get(myRandom.nextInt(limit));

        return color;
    }

    /**
     * An empty default means no finished session has been recorded for that weekday; both minute
     * counters default to 0.
     */
    private void loadDayPreferences() {
        this.Monday = Utilities.getUserPreference_String(this.context, "String_Monday", "");
        this.Tuesday = Utilities.getUserPreference_String(this.context, "String_Tuesday", "");
        this.Wednesday = Utilities.getUserPreference_String(this.context, "String_Wednesday", "");
        this.Thursday = Utilities.getUserPreference_String(this.context, "String_Thursday", "");
        this.Friday = Utilities.getUserPreference_String(this.context, "String_Friday", "");
        this.Saturday = Utilities.getUserPreference_String(this.context, "String_Saturday", "");
        this.Sunday = Utilities.getUserPreference_String(this.context, "String_Sunday", "");
        this.TodayMinutes = Utilities.getUserPreference_Int(this.context, "Int_TodayMinutes", 0);
        this.TotalMinutes = Utilities.getUserPreference_Int(this.context, "Int_TotalMinutes", 0);
    }

    /**
     * Each of the 30 slots falls back to a built-in exercise name when no preference is stored for
     * it.
     */
    private void loadExercisePreferences() {
        this.Exercise1a = Utilities.getUserPreference_String(this.context, "String_Exercise1a", "high_knees");
        this.Exercise1b = Utilities.getUserPreference_String(this.context, "String_Exercise1b", "jumping_jacks");
        this.Exercise1c = Utilities.getUserPreference_String(this.context, "String_Exercise1c", "squats");
        this.Exercise1d = Utilities.getUserPreference_String(this.context, "String_Exercise1d", "side_leg_raises_1");
        this.Exercise1e = Utilities.getUserPreference_String(this.context, "String_Exercise1e", "lunges");
        this.Exercise1f = Utilities.getUserPreference_String(this.context, "String_Exercise1f", "plank_arm_raises_1");
        this.Exercise2a = Utilities.getUserPreference_String(this.context, "String_Exercise2a", "jumping_jacks");
        this.Exercise2b = Utilities.getUserPreference_String(this.context, "String_Exercise2b", "jump_squats");
        this.Exercise2c = Utilities.getUserPreference_String(this.context, "String_Exercise2c", "high_knees");
        this.Exercise2d = Utilities.getUserPreference_String(this.context, "String_Exercise2d", "side_to_side_lunges");
        this.Exercise2e = Utilities.getUserPreference_String(this.context, "String_Exercise2e", "squats");
        this.Exercise2f = Utilities.getUserPreference_String(this.context, "String_Exercise2f", "climbers");
        this.Exercise3a = Utilities.getUserPreference_String(this.context, "String_Exercise3a", "squats");
        this.Exercise3b = Utilities.getUserPreference_String(this.context, "String_Exercise3b", "jumping_jacks");
        this.Exercise3c = Utilities.getUserPreference_String(this.context, "String_Exercise3c", "hop_heel_clicks_1");
        this.Exercise3d = Utilities.getUserPreference_String(this.context, "String_Exercise3d", "plank_jump_ins");
        this.Exercise3e = Utilities.getUserPreference_String(this.context, "String_Exercise3e", "push_ups");
        this.Exercise3f = Utilities.getUserPreference_String(this.context, "String_Exercise3f", "sit_ups");
        this.Exercise4a = Utilities.getUserPreference_String(this.context, "String_Exercise4a", "chair_squats");
        this.Exercise4b = Utilities.getUserPreference_String(this.context, "String_Exercise4b", "chair_chest_squeezes");
        this.Exercise4c = Utilities.getUserPreference_String(this.context, "String_Exercise4c", "chair_criss_cross_arms");
        this.Exercise4d = Utilities.getUserPreference_String(this.context, "String_Exercise4d", "chair_leg_extensions");
        this.Exercise4e = Utilities.getUserPreference_String(this.context, "String_Exercise4e", "chair_body_lifts");
        this.Exercise4f = Utilities.getUserPreference_String(this.context, "String_Exercise4f", "chair_knee_pull_ins");
        this.Exercise5a = Utilities.getUserPreference_String(this.context, "String_Exercise5a", "reverse_crunches");
        this.Exercise5b = Utilities.getUserPreference_String(this.context, "String_Exercise5b", "sitting_twists");
        this.Exercise5c = Utilities.getUserPreference_String(this.context, "String_Exercise5c", "butterfly_sit_ups");
        this.Exercise5d = Utilities.getUserPreference_String(this.context, "String_Exercise5d", "crunch_kicks_2");
        this.Exercise5e = Utilities.getUserPreference_String(this.context, "String_Exercise5e", "raised_leg_circles");
        this.Exercise5f = Utilities.getUserPreference_String(this.context, "String_Exercise5f", "plank_back_kicks");
    }

    /**
     * Only a playing loop is stopped and released; the reference is then nulled so later calls
     * from focus loss, onStop and onDestroy do nothing.
     */
    private void stopMokugyo() {
        if (player_Mokugyo != null) {
            if (player_Mokugyo.isPlaying()) {
                player_Mokugyo.stop();
                player_Mokugyo.release();
                player_Mokugyo = null;
            }
        }
    }

    /**
     * Called only from the applause step. Stores today's date as yyyy/MM/dd under the current
     * weekday's key, replacing any earlier date for that weekday, then adds the session minutes to
     * both counters.
     */
    private void updateProgress() {
        String pattern = "yyyy/MM/dd";
        SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat(pattern);
        mySimpleDateFormat.setLenient(false);

        Calendar myCalendar = Calendar.getInstance();
        int dayOfTheWeek = myCalendar.get(Calendar.DAY_OF_WEEK);
        Date myDate = new Date(myCalendar.getTimeInMillis());
        String todayDate = mySimpleDateFormat.format(myDate);

        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                this.Monday = todayDate;
                Utilities.setUserPreference_String(this.context, "String_Monday", this.Monday);
                break;
            case Calendar.TUESDAY:
                this.Tuesday = todayDate;
                Utilities.setUserPreference_String(this.context, "String_Tuesday", this.Tuesday);
                break;
            case Calendar.WEDNESDAY:
                this.Wednesday = todayDate;
                Utilities.setUserPreference_String(this.context, "String_Wednesday", this.Wednesday);
                break;
            case Calendar.THURSDAY:
                this.Thursday = todayDate;
                Utilities.setUserPreference_String(this.context, "String_Thursday", this.Thursday);
                break;
            case Calendar.FRIDAY:
                this.Friday = todayDate;
                Utilities.setUserPreference_String(this.context, "String_Friday", this.Friday);
                break;
            case Calendar.SATURDAY:
                this.Saturday = todayDate;
                Utilities.setUserPreference_String(this.context, "String_Saturday", this.Saturday);
                break;
            case Calendar.SUNDAY:
                this.Sunday = todayDate;
                Utilities.setUserPreference_String(this.context, "String_Sunday", this.Sunday);
                break;
        }

        // Six exercises times the per-exercise milliseconds, converted with integer division:
        // 20000 * 6 = 120000 ms gives 2 minutes, 30000 gives 3 and 40000 gives 4; the ready time
        // and the tolerance gaps are not counted.
        int sessionMinutes = calculateExerciseDuration() * 6 / 1000 / 60;
        // TodayMinutes is only added to here and stored as is, with no check against the date.
        this.TodayMinutes += sessionMinutes;
        this.TotalMinutes += sessionMinutes;

        Utilities.setUserPreference_Int(this.context, "Int_TodayMinutes", this.TodayMinutes);
        Utilities.setUserPreference_Int(this.context, "Int_TotalMinutes", this.TotalMinutes);
    }

    /**
     * Per-exercise milliseconds from the SetDuration label; any label other than the three listed
     * keeps the 20000 default.
     */
    private int calculateExerciseDuration() {
        int exerciseDuration = 20000;

        switch (this.SetDuration) {
            case "2 Phút":
                exerciseDuration = 20000;
                break;
            case "3 Phút":
                exerciseDuration = 30000;
                break;
            case "4 Phút":
                exerciseDuration = 40000;
                break;
        }

        return exerciseDuration;
    }

    /**
     * A null token removes every pending callback and message on each handler; calling it with
     * nothing pending has no effect, which is why it can run before scheduling and again in every
     * teardown path.
     */
    private void cancelAllTasks() {
        handler_Ready.removeCallbacksAndMessages(null);
        handler_1a.removeCallbacksAndMessages(null);
        handler_1b.removeCallbacksAndMessages(null);
        handler_1c.removeCallbacksAndMessages(null);
        handler_1d.removeCallbacksAndMessages(null);
        handler_1e.removeCallbacksAndMessages(null);
        handler_1f.removeCallbacksAndMessages(null);
        handler_Applause.removeCallbacksAndMessages(null);
    }
}
