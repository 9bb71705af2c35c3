/*
 * A menu screen whose buttons each open KaraokeListActivity for the list named in the clicked
 * button's tag. captureElements and registerEvents are empty, so the screen's only behaviour is
 * loadList.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class KaraokeMenuActivity extends AppCompatActivity {
    public static final String TAG = KaraokeMenuActivity.class.getSimpleName();
    /* Contexts */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karaoke_menu);
        this.setTitle("Mục Lục");

        /* Initialize */
        context = this;
        captureElements();
        registerEvents();
    }


    /*------------*
    / LISTENERS   /
    *------------*/
    private void captureElements(){

    }

    private void registerEvents(){

    }


    /*--------------*
    / CLICK / TOUCH /
    *--------------*/
    public void loadList(View v) {
        Intent newActivity = new Intent(context, KaraokeListActivity.class);
        // The tag must be a name KaraokeListActivity handles, such as "karaoke_recent" or
        // "karaoke_all", or a raw resource name; any other name ends in its error alert.
        String fileName = v.getTag().toString();
        newActivity.putExtra("com.alremex.kinhphat.FILENAME", fileName);
        startActivity(newActivity);
    }
}
