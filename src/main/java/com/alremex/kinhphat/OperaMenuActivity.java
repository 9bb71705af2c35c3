/*
 * Shows the opera category menu, where each menu view's tag holds a raw resource name that
 * loadList passes to OperaListActivity as the FILENAME extra.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class OperaMenuActivity extends AppCompatActivity {
    public static final String TAG = OperaMenuActivity.class.getSimpleName();

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opera_menu);
        setTitle("Mục Lục");

        context = this;

        captureElements();
        registerEvents();
    }

    private void captureElements() {
    }

    private void registerEvents() {
    }

    /**
     * Layout onClick handler, so it must stay public and take one View; a view without a tag would
     * throw on toString.
     */
    public void loadList(View v) {
        Intent intent = new Intent(context, OperaListActivity.class);
        String fileName = v.getTag().toString();
        intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);
        startActivity(intent);
    }
}
