/*
 * Plays one raw audio resource, named by the intent's file-name extra, with play/pause, 5-second
 * skip buttons, a draggable 0–100 progress bar and a spinner that chooses how many times the track
 * plays. onCreate wires the views, takes audio focus, restores the saved repeat mode and starts
 * playback. A Handler task then refreshes the time labels and the bar every 100 ms until stopMp3
 * removes it. The completion listener counts finished plays in the spinner's tag and either
 * restarts the track or rewinds and pauses, depending on the mode label. The player field is
 * created in startMp3 and released in stopMp3, and the button, seek and timer code all read it, so
 * it must exist before any of them fires.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("deprecation")
public class Mp3Activity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener{

    public static final String TAG = Mp3Activity.class.getSimpleName();

    private SeekBar seekBarProgress;
    private TextView textViewFrom, textViewTo;
    private Spinner spinnerRepeat;

    private Handler myHandler = new Handler();
    private ImageButton buttonBackward, buttonPlay, buttonForward;

    /**
     * Skip steps in milliseconds, used by the backward and forward buttons.
     */
    private int backwardTime = 5000;
    private int forwardTime = 5000;

    /**
     * Current repeat label. It must equal one of the spinner labels, because the completion switch
     * matches it as an exact string and treats anything else as endless repeat.
     */
    private String Mp3Mode;
    private MediaPlayer player;
    private Context context;
    /**
     * Raw resource id looked up from the file-name extra; startMp3 reads it, so it has to be set
     * first.
     */
    private int resourceID;
    private AudioManager myAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3);

        //get title and filename
        Intent intent = getIntent();
        String title = intent.getStringExtra("com.alremex.kinhphat.TITLE");
        String fileName = intent.getStringExtra("com.alremex.kinhphat.FILENAME");

        setTitle(title);
        context = this;

        captureElements();
        registerEvents();

        //AUDIO FOCUS
        myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested before playback starts, but the result is acted on only after
        // startMp3, because pausing needs the player to exist.
        int focusRequest = myAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        //LOAD REPEAT SPINNER
        Mp3Mode = Utilities.getUserPreference_String(context, "String_Mp3Mode", "Nghe 1 Lần");
        // Builds the spinner and its listener, which keeps Mp3Mode and the saved preference in
        // step and resets the play count.
        loadSpinner();

        //PLAY MP3
        Resources resources = this.getResources();
        // getIdentifier matches the extra against the res/raw names and yields 0 when none
        // matches.
        resourceID = resources.getIdentifier(fileName, "raw", this.getPackageName());

        startMp3();
        // Without focus (a call holds it, say) the recording waits paused for the play button.
        if (focusRequest != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss constants (permanent, transient and can-duck) are negative and gains are
        // positive, so every loss pauses; a later gain leaves the track paused until the user
        // presses play.
        if (focusChange <= 0) {
            player.pause();
            buttonPlay.setImageResource(R.drawable.button_play);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the timer and frees the player before focus is given back.
        stopMp3();
        myAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    private void captureElements() {

        spinnerRepeat = (Spinner) findViewById(R.id.spinner_mp3_repeat);
        textViewFrom = (TextView) findViewById(R.id.textview_mp3_from);
        textViewTo = (TextView) findViewById(R.id.textview_mp3_to);
        seekBarProgress = (SeekBar) findViewById(R.id.seekbar_mp3_progress);
        buttonBackward = (ImageButton) findViewById(R.id.button_mp3_backward);
        buttonPlay = (ImageButton) findViewById(R.id.button_mp3_play);
        buttonForward = (ImageButton) findViewById(R.id.button_mp3_forward);

    }

    private void registerEvents() {

        //BACKWARD BUTTON
        buttonBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int from = player.getCurrentPosition();
                // Example: at 3,000 ms the step would reach -2,000, so it seeks to 0 instead; at
                // 12,000 ms it seeks to 7,000.
                if (from - backwardTime > 0)
                    player.seekTo(from - backwardTime);
                else
                    player.seekTo(0);

                //REFRESH FOR CASE THAT MEDIA ISN'T PLAYING
                if (player.isPlaying() == false) {
                    from = player.getCurrentPosition();
                    int to = player.getDuration();
                    int percentage = from * 100 / to;
                    seekBarProgress.setProgress(percentage);
                }
            }
        });

        //PLAY BUTTON
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows what the next press will do: play while paused, pause while
                // playing.
                if (player.isPlaying() == true) {
                    player.pause();
                    buttonPlay.setImageResource(R.drawable.button_play);
                } else {
                    player.start();
                    buttonPlay.setImageResource(R.drawable.button_pause);
                }
            }
        });

        //FORWARD BUTTON
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int from = player.getCurrentPosition();
                int to = player.getDuration();
                // Seeks only when at least twice the step (10 s) remains, so a skip never lands in
                // the last 5 s or ends the track; e.g. on a 60,000 ms track, 49,000 jumps to
                // 54,000 but 52,000 stays put.
                if (from + (forwardTime * 2) < to)
                    player.seekTo(from + forwardTime);

                //REFRESH FOR CASE THAT MEDIA ISN'T PLAYING
                if (player.isPlaying() == false) {
                    from = player.getCurrentPosition();
                    int percentage = from * 100 / to;
                    seekBarProgress.setProgress(percentage);
                }
            }
        });
    }

    public void startMp3() {
        // A fresh player is built from the resource; stopMp3 releases it, so each call pairs with
        // one stopMp3.
        player = MediaPlayer.create(this, resourceID);
        player.start(); //START FILE

        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for drags and for the timer's setProgress calls alike, so the elapsed label
                // follows the bar; e.g. 40 on a 150,000 ms track shows 1:00.
                int percentage = seekBar.getProgress(); //int from 0 to 100
                int to = player.getDuration();
                int from = percentage * to / 100;
                textViewFrom.setText(String.valueOf(formatTime(from)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Suspends the timer's bar updates so they do not pull the thumb away while it is
                // being dragged.
                shouldUpdateProgressBar = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int percentage = seekBar.getProgress(); //int from 0 to 100
                int to = player.getDuration();
                // The seek happens only on release, converting the 0–100 value back to
                // milliseconds; timer updates then resume.
                int from = to * percentage / 100;
                player.seekTo(from);
                shouldUpdateProgressBar = true;
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                //QUERRY VALUES
                int count = Integer.parseInt(spinnerRepeat.getTag().toString()) + 1;
                spinnerRepeat.setTag(String.valueOf(count));

                //IF 1 TIME, WHEN FINISH, BACK TO TIME 0
                switch (Mp3Mode) {
                    case "Nghe 1 Lần":
                        if(count < 1) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 2 Lần":
                        if(count < 2) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 3 Lần":
                        if(count < 3) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 4 Lần":
                        if(count < 4) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 5 Lần":
                        if(count < 5) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 6 Lần":
                        if(count < 6) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 7 Lần":
                        if(count < 7) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 8 Lần":
                        if(count < 8) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 9 Lần":
                        if(count < 9) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    case "Nghe 10 Lần":
                        if(count < 10) player.start();
                        else {
                            player.seekTo(0);
                            spinnerRepeat.setTag(Integer.valueOf(0));
                            buttonPlay.setImageResource(R.drawable.button_play);
                        }
                        break;
                    // Reached by the endless-repeat label and by any unlisted label, so the track
                    // always restarts.
                    default: //INFINITE REPEAT
                        player.start();
                        break;
                }
            }
        });
        // Starts the 100 ms refresh loop; after this the runnable reposts itself.
        myHandler.postDelayed(mUpdateTimeTask, 100);
        buttonPlay.setImageResource(R.drawable.button_pause);
    }

    public void stopMp3() {
        // Removing the callbacks first keeps the timer from calling a released player; the null
        // check lets a second call skip the player steps.
        myHandler.removeCallbacks(mUpdateTimeTask);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Set to false while the user drags the bar and back to true on release; the timer reads it on
     * the same thread.
     */
    private boolean shouldUpdateProgressBar = true;
    /**
     * Refreshes both time labels and the bar from the player, then reposts itself every 100 ms
     * while playing, paused or dragging, until stopMp3 removes it; e.g. 45,000 of 180,000 ms shows
     * 0:45, 3:00 and 25.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (shouldUpdateProgressBar == true) {
                int from = player.getCurrentPosition();
                int to = player.getDuration();

                textViewFrom.setText(String.valueOf(formatTime(from)));
                textViewTo.setText(String.valueOf(formatTime(to)));
                int percentage = from * 100 / to; //percentage in range 0-100
                seekBarProgress.setProgress(percentage);
            }
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Truncates to whole seconds and prints m:ss under an hour (75,500 ms gives 1:15), otherwise
     * h:mm:ss (3,725,000 ms gives 1:02:05).
     */
    private String formatTime(int miliseconds) {

        String output;
        int seconds = miliseconds / 1000;
        if (seconds < 3600)
            output = String.format("%d:%02d", seconds / 60, seconds % 60);
        else
            output = String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 3600) % 60);
        return output;
    }

    //****************************** SUPPORT FUNCTION ********************************

    private void loadSpinner() {

        // These labels must match the completion switch's cases exactly; the last one falls to its
        // default branch and repeats forever.
        ArrayList<String> myList = new ArrayList<String>(Arrays.asList(new String[]{"Nghe 1 Lần", "Nghe 2 Lần", "Nghe 3 Lần", "Nghe 4 Lần",
                "Nghe 5 Lần", "Nghe 6 Lần", "Nghe 7 Lần", "Nghe 8 Lần", "Nghe 9 Lần","Nghe 10 Lần","Nghe Đi Nghe Lại"}));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item, myList);
        spinnerRepeat.setAdapter(arrayAdapter);

        //GET USER CHOICE
        spinnerRepeat.setSelection(arrayAdapter.getPosition(Mp3Mode));

        //ON ITEM SELECT LISTENER
        spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Keeps the mode field and the saved preference in step, and resets the count to
                // "0" so a changed mode counts from the start. The completion listener parses this
                // tag, so it must hold a number before the track first ends.
                Mp3Mode = (String) spinnerRepeat.getSelectedItem();
                Utilities.setUserPreference_String(context,"String_Mp3Mode", Mp3Mode);
                spinnerRepeat.setTag("0");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }
}
