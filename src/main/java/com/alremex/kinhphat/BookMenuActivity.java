/*
 * Menu screen whose clickable views each open BookListActivity for one category.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BookMenuActivity extends AppCompatActivity {
    public static final String TAG = BookMenuActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_menu);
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
     * Expects a view whose tag is a category key such as "book_a" or "book_recent". The key is
     * sent as the FILENAME extra and decides which branch BookListActivity takes.
     */
    public void loadList(View view) {
        Intent intent = new Intent(context, BookListActivity.class);

        String fileName = view.getTag().toString();
        intent.putExtra("com.alremex.kinhphat.FILENAME", fileName);

        startActivity(intent);
    }
}
