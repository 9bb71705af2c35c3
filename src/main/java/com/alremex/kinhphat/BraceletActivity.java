/*
 * Counts beads. The activity loads its layout, looks up the bead button and the total label, then
 * wires the button so that each tap reads the stored Int_BeadTotal, adds one, writes it back and
 * redraws the label. The preference is the only state, and no count is kept in a field between
 * taps. The views must be looked up before the listener is attached or the total is shown, because
 * both dereference those fields.
 */
package com.alremex.kinhphat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Bead counting: each tap on the bead adds one to Int_BeadTotal, which the main screen shows.
 */
public class BraceletActivity extends AppCompatActivity {
    public static final String TAG = BraceletActivity.class.getSimpleName();
    private Context context;
    private ImageButton imageButtonBead;
    private TextView textViewBeadTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet);
        setTitle("Lần Chuỗi");

        context = this;

        captureElements();
        registerEvents();

        displayBeadTotal();
    }

    private void captureElements() {
        imageButtonBead = (ImageButton) findViewById(R.id.imagebutton_bracelet_bead);
        textViewBeadTotal = (TextView) findViewById(R.id.textview_bracelet_total);
    }

    private void registerEvents() {
        imageButtonBead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tổng số hạt chuỗi
                int BeadTotal = Utilities.getUserPreference_Int(context, "Int_BeadTotal", 0);
                // Each tap does a read, an increment and a write on the preference. A stored value
                // of Integer.MAX_VALUE would wrap to a negative count.
                BeadTotal++;
                Utilities.setUserPreference_Int(context, "Int_BeadTotal", BeadTotal);
                displayBeadTotal();
            }
        });
    }

    /**
     * Formatted as on the main screen: 1234 shows as "1.234".
     */
    private void displayBeadTotal() {
        int BeadTotal = Utilities.getUserPreference_Int(context, "Int_BeadTotal", 0);
        DecimalFormat myDecimalFormat = new DecimalFormat("#,###");
        // In a locale whose grouping separator is a comma, 1234567 formats as "1,234,567", and the
        // replace turns it into "1.234.567". Values under 1000 have no separator and are shown as
        // they are.
        textViewBeadTotal.setText(myDecimalFormat.format(BeadTotal).replace(",", "."));
    }
}
