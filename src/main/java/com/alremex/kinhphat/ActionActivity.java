/*
 * Runs the main workout screen: five sets of six exercise slots, a Monday-to-Sunday progress
 * strip, and today and total minute counters. onCreate finds the views and wires the settings
 * dialog. It then reads preferences into fields before loadData paints colors, progress and
 * thumbnails, and onResume repeats only the day and progress part. Slot choices, theme colors and
 * day dates are all stored as user preferences through Utilities, and the fields here mirror them.
 * Tapping a slot stores its tag in exerciseID, and the library dialog then writes the chosen name
 * back through updateImage. start, startRandomly and quickStart pass a set's tag and a mode string
 * to ExerciseActivity.
 */
package com.alremex.kinhphat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class ActionActivity extends AppCompatActivity {

    public static final String TAG = ActionActivity.class.getSimpleName();
    /**
     * Intent extra keys shared with ExerciseActivity, which reads them through these same
     * constants.
     */
    public static final String EXTRA_SETID = "";
    /**
     * Carries the mode string: start sends "1", startRandomly "2" and quickStart "3".
     */
    public static final String EXTRA_MODE = "1";

    /**
     * One marker per weekday, each shown by displayProgress as a yes or no image. A marker stays
     * invisible for days of the current week that have not yet been reached.
     */
    private ImageView imageViewMonday;
    private ImageView imageViewTuesday;
    private ImageView imageViewWednesday;
    private ImageView imageViewThursday;
    private ImageView imageViewFriday;
    private ImageView imageViewSaturday;
    private ImageView imageViewSunday;
    /**
     * Show formatMinutes output for TodayMinutes and TotalMinutes, refreshed in displayProgress.
     */
    private TextView textViewTodayMinutes;
    private TextView textViewTotalMinutes;

    /**
     * Titles and layouts are indexed 1 to 5 by set. loadData colors set n from ThemeColor n, or
     * from slot n of a shuffled color list.
     */
    private TextView textViewTitle1;
    private TextView textViewTitle2;
    private TextView textViewTitle3;
    private TextView textViewTitle4;
    private TextView textViewTitle5;
    private LinearLayout layoutSet1;
    private LinearLayout layoutSet2;
    private LinearLayout layoutSet3;
    private LinearLayout layoutSet4;
    private LinearLayout layoutSet5;

    /**
     * Thirty slot buttons named by set number plus letter a to f. The same suffix is used as the
     * exerciseID value and in the preference key "String_Exercise" plus suffix, so all three must
     * stay in step.
     */
    private ImageButton imageButton1a;
    private ImageButton imageButton1b;
    private ImageButton imageButton1c;
    private ImageButton imageButton1d;
    private ImageButton imageButton1e;
    private ImageButton imageButton1f;
    private ImageButton imageButton2a;
    private ImageButton imageButton2b;
    private ImageButton imageButton2c;
    private ImageButton imageButton2d;
    private ImageButton imageButton2e;
    private ImageButton imageButton2f;
    private ImageButton imageButton3a;
    private ImageButton imageButton3b;
    private ImageButton imageButton3c;
    private ImageButton imageButton3d;
    private ImageButton imageButton3e;
    private ImageButton imageButton3f;
    private ImageButton imageButton4a;
    private ImageButton imageButton4b;
    private ImageButton imageButton4c;
    private ImageButton imageButton4d;
    private ImageButton imageButton4e;
    private ImageButton imageButton4f;
    private ImageButton imageButton5a;
    private ImageButton imageButton5b;
    private ImageButton imageButton5c;
    private ImageButton imageButton5d;
    private ImageButton imageButton5e;
    private ImageButton imageButton5f;
    private Button buttonSettings;

    /**
     * Each holds a stored date string in yyyy/MM/dd form, or "" when nothing is stored.
     * displayProgress shows "yes" for a weekday only when this string equals that weekday's date
     * in the current week.
     */
    private String Monday;
    private String Tuesday;
    private String Wednesday;
    private String Thursday;
    private String Friday;
    private String Saturday;
    private String Sunday;
    /**
     * Date that TodayMinutes belongs to, in the same yyyy/MM/dd form. loadDayPreferences compares
     * it with today's date to decide whether to zero TodayMinutes.
     */
    private String TodayDate;
    /**
     * Both counters are read from preferences in loadDayPreferences; this class writes only the
     * reset of TodayMinutes back.
     */
    private int TodayMinutes;
    private int TotalMinutes;

    /**
     * Set to this activity in onCreate before any other call, because every preference and dialog
     * helper below is passed this field.
     */
    private Context context;
    /**
     * Exercise names parsed from the raw "library" resource, in file order. Filled each time
     * loadLibrary runs and read by loadPage and the Quick Pick handlers.
     */
    private ArrayList<String> array;
    /**
     * Inclusive start and end positions in array of the page that loadPage adds next. The Next
     * button advances both by Utilities.subsequentPageSize.
     */
    private int indexFrom;
    private int indexTo;
    /**
     * Current exercise name per slot, used to build thumbnail resource names as "exercise_" + name
     * + "_thumbnail". loadExercisePreferences fills them, and updateImage changes one at a time.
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
     * Tag of the slot being edited, such as "3c", set by pick. updateImage,
     * updateImagesForQuickPickAll and resetExercisePreferences all branch on it, and the
     * quick-pick-all path rewrites it while it works.
     */
    private String exerciseID;
    /**
     * Color names chosen per set. They must be one of the five names listed in the settings
     * spinners, since Utilities.getThemeColor and getThemeColorForSet are looked up by these
     * names.
     */
    private String ThemeColor1;
    private String ThemeColor2;
    private String ThemeColor3;
    private String ThemeColor4;
    private String ThemeColor5;
    /**
     * Loaded here and shown and saved by the settings dialog. Nothing else in this class reads
     * them.
     */
    private String SetDuration;
    private boolean ShouldRandomizeColor;
    private boolean ShouldPlayGong;
    private boolean ShouldPlayMokugyo;
    private boolean ShouldPlayApplause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // set title bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        setTitle("Thể Dục");

        // Must be assigned first: captureElements, registerEvents and every Utilities call below
        // depend on context or on the views it finds.
        context=this;
        // View lookup has to come before registerEvents, which attaches a listener to
        // buttonSettings, and before loadData, which writes to the title, layout and slot views.
        captureElements();
        registerEvents();

        // load user preferences
        ThemeColor1 = Utilities.getUserPreference_String(context, "String_ThemeColor1", "Xanh Dương");
        ThemeColor2 = Utilities.getUserPreference_String(context, "String_ThemeColor2", "Cam");
        ThemeColor3 = Utilities.getUserPreference_String(context, "String_ThemeColor3", "Xanh Lá Cây");
        ThemeColor4 = Utilities.getUserPreference_String(context, "String_ThemeColor4", "Đỏ");
        ThemeColor5 = Utilities.getUserPreference_String(context, "String_ThemeColor5", "Tím");
        SetDuration = Utilities.getUserPreference_String(context, "String_SetDuration", "2 Phút");
        ShouldRandomizeColor = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldRandomizeColor", false);
        ShouldPlayGong = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayGong", true);
        ShouldPlayMokugyo = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayMokugyo", false);
        ShouldPlayApplause = Utilities.getUserPreference_Boolean(context, "Boolean_ShouldPlayApplause", true);

        // Order matters: loadDayPreferences resets TodayMinutes on a new day before
        // displayProgress shows it, and loadExercisePreferences fills the Exercise fields that
        // displayAllImages reads inside loadData.
        loadDayPreferences();
        loadExercisePreferences();
        loadData();

    }

    @Override
    public void onResume(){
        super.onResume();

        // load updated preferences
        loadDayPreferences();

        // update all progress displays
        displayProgress();

    }

    /**
     * Every field looked up here is used later without a null check, so each id must exist in
     * activity_action.
     */
    private void captureElements(){

        imageViewMonday=findViewById(R.id.imageview_action_monday);
        imageViewTuesday=findViewById(R.id.imageview_action_tuesday);
        imageViewWednesday=findViewById(R.id.imageview_action_wednesday);
        imageViewThursday=findViewById(R.id.imageview_action_thursday);
        imageViewFriday=findViewById(R.id.imageview_action_friday);
        imageViewSaturday=findViewById(R.id.imageview_action_saturday);
        imageViewSunday=findViewById(R.id.imageview_action_sunday);
        textViewTodayMinutes=findViewById(R.id.layout_action_today_minutes);
        textViewTotalMinutes=findViewById(R.id.layout_action_total_minutes);

        textViewTitle1=findViewById(R.id.layout_action_title_1);
        textViewTitle2=findViewById(R.id.layout_action_title_2);
        textViewTitle3=findViewById(R.id.layout_action_title_3);
        textViewTitle4=findViewById(R.id.layout_action_title_4);
        textViewTitle5=findViewById(R.id.layout_action_title_5);
        layoutSet1=findViewById(R.id.layout_action_set_1);
        layoutSet2=findViewById(R.id.layout_action_set_2);
        layoutSet3=findViewById(R.id.layout_action_set_3);
        layoutSet4=findViewById(R.id.layout_action_set_4);
        layoutSet5=findViewById(R.id.layout_action_set_5);

        imageButton1a=findViewById(R.id.imagebutton_action_1a);
        imageButton1b=findViewById(R.id.imagebutton_action_1b);
        imageButton1c=findViewById(R.id.imagebutton_action_1c);
        imageButton1d=findViewById(R.id.imagebutton_action_1d);
        imageButton1e=findViewById(R.id.imagebutton_action_1e);
        imageButton1f=findViewById(R.id.imagebutton_action_1f);
        imageButton2a=findViewById(R.id.imagebutton_action_2a);
        imageButton2b=findViewById(R.id.imagebutton_action_2b);
        imageButton2c=findViewById(R.id.imagebutton_action_2c);
        imageButton2d=findViewById(R.id.imagebutton_action_2d);
        imageButton2e=findViewById(R.id.imagebutton_action_2e);
        imageButton2f=findViewById(R.id.imagebutton_action_2f);
        imageButton3a=findViewById(R.id.imagebutton_action_3a);
        imageButton3b=findViewById(R.id.imagebutton_action_3b);
        imageButton3c=findViewById(R.id.imagebutton_action_3c);
        imageButton3d=findViewById(R.id.imagebutton_action_3d);
        imageButton3e=findViewById(R.id.imagebutton_action_3e);
        imageButton3f=findViewById(R.id.imagebutton_action_3f);
        imageButton4a=findViewById(R.id.imagebutton_action_4a);
        imageButton4b=findViewById(R.id.imagebutton_action_4b);
        imageButton4c=findViewById(R.id.imagebutton_action_4c);
        imageButton4d=findViewById(R.id.imagebutton_action_4d);
        imageButton4e=findViewById(R.id.imagebutton_action_4e);
        imageButton4f=findViewById(R.id.imagebutton_action_4f);
        imageButton5a=findViewById(R.id.imagebutton_action_5a);
        imageButton5b=findViewById(R.id.imagebutton_action_5b);
        imageButton5c=findViewById(R.id.imagebutton_action_5c);
        imageButton5d=findViewById(R.id.imagebutton_action_5d);
        imageButton5e=findViewById(R.id.imagebutton_action_5e);
        imageButton5f=findViewById(R.id.imagebutton_action_5f);

        buttonSettings=findViewById(R.id.button_action_settings);

    }

    /**
     * Only the settings button is wired here. The slot and start buttons reach pick, start,
     * startRandomly and quickStart through their public View signatures.
     */
    private void registerEvents(){

        buttonSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A new dialog and new spinners are built on every click, so each opening reads
                // the current field values as its starting state.
                final Dialog dialog=new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_action_settings);
                dialog.setCanceledOnTouchOutside(false);

                // set up theme color spinner for set 1
                ArrayList<String> myList_ThemeColor1=new ArrayList<String>(Arrays.asList("Xanh Dương","Cam","Xanh Lá Cây","Đỏ","Tím"));
                ArrayAdapter<String> arrayAdapter_ThemeColor1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor1);
                final Spinner spinner_ThemeColor1=dialog.findViewById(R.id.spinner_action_theme_color_1);
                spinner_ThemeColor1.setAdapter(arrayAdapter_ThemeColor1);
                // getPosition returns the stored name's index in the list, so the spinner opens on
                // the saved choice. It returns -1 when the stored name is not in the list.
                spinner_ThemeColor1.setSelection(arrayAdapter_ThemeColor1.getPosition(ThemeColor1)); // default
                spinner_ThemeColor1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                        // Every change is saved at once; there is no confirm step, so dismissing
                        // the dialog keeps all edits.
                        ThemeColor1=spinner_ThemeColor1.getSelectedItem().toString();
                        Utilities.setUserPreference_String(context,"String_ThemeColor1",ThemeColor1);
                        // When random colors are on, loadData reshuffles here, so any change to a
                        // set color also gives new random colors.
                        loadData(); // redraw image
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView){}
                });

                // set up theme color spinner for set 2
                ArrayList<String> myList_ThemeColor2=new ArrayList<String>(Arrays.asList("Xanh Dương","Cam","Xanh Lá Cây","Đỏ","Tím"));
                // Sets 2 to 5 repeat the set 1 pattern, each with its own preference key and
                // field.
                ArrayAdapter<String> arrayAdapter_ThemeColor2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor2);
                final Spinner spinner_ThemeColor2=dialog.findViewById(R.id.spinner_action_theme_color_2);
                spinner_ThemeColor2.setAdapter(arrayAdapter_ThemeColor2);
                spinner_ThemeColor2.setSelection(arrayAdapter_ThemeColor2.getPosition(ThemeColor2)); // default
                spinner_ThemeColor2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                        ThemeColor2=spinner_ThemeColor2.getSelectedItem().toString();
                        Utilities.setUserPreference_String(context,"String_ThemeColor2",ThemeColor2);
                        loadData(); // redraw image
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView){}
                });

                // set up theme color spinner for set 3
                ArrayList<String> myList_ThemeColor3=new ArrayList<String>(Arrays.asList("Xanh Dương","Cam","Xanh Lá Cây","Đỏ","Tím"));
                ArrayAdapter<String> arrayAdapter_ThemeColor3 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor3);
                final Spinner spinner_ThemeColor3=dialog.findViewById(R.id.spinner_action_theme_color_3);
                spinner_ThemeColor3.setAdapter(arrayAdapter_ThemeColor3);
                spinner_ThemeColor3.setSelection(arrayAdapter_ThemeColor3.getPosition(ThemeColor3)); // default
                spinner_ThemeColor3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                        ThemeColor3=spinner_ThemeColor3.getSelectedItem().toString();
                        Utilities.setUserPreference_String(context,"String_ThemeColor3",ThemeColor3);
                        loadData(); // redraw image
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView){}
                });

                // set up theme color spinner for set 4
                ArrayList<String> myList_ThemeColor4=new ArrayList<String>(Arrays.asList("Xanh Dương","Cam","Xanh Lá Cây","Đỏ","Tím"));
                ArrayAdapter<String> arrayAdapter_ThemeColor4 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor4);
                final Spinner spinner_ThemeColor4=dialog.findViewById(R.id.spinner_action_theme_color_4);
                spinner_ThemeColor4.setAdapter(arrayAdapter_ThemeColor4);
                spinner_ThemeColor4.setSelection(arrayAdapter_ThemeColor4.getPosition(ThemeColor4)); // default
                spinner_ThemeColor4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                        ThemeColor4=spinner_ThemeColor4.getSelectedItem().toString();
                        Utilities.setUserPreference_String(context,"String_ThemeColor4",ThemeColor4);
                        loadData(); // redraw image
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView){}
                });

                // set up theme color spinner for set 5
                ArrayList<String> myList_ThemeColor5=new ArrayList<String>(Arrays.asList("Xanh Dương","Cam","Xanh Lá Cây","Đỏ","Tím"));
                ArrayAdapter<String> arrayAdapter_ThemeColor5 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_ThemeColor5);
                final Spinner spinner_ThemeColor5=dialog.findViewById(R.id.spinner_action_theme_color_5);
                spinner_ThemeColor5.setAdapter(arrayAdapter_ThemeColor5);
                spinner_ThemeColor5.setSelection(arrayAdapter_ThemeColor5.getPosition(ThemeColor5)); // default
                spinner_ThemeColor5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                        ThemeColor5=spinner_ThemeColor5.getSelectedItem().toString();
                        Utilities.setUserPreference_String(context,"String_ThemeColor5",ThemeColor5);
                        loadData(); // redraw image
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView){}
                });

                // set up duration per set spinner
                ArrayList<String> myList_SetDuration=new ArrayList<String>(Arrays.asList("2 Phút","3 Phút","4 Phút"));
                ArrayAdapter<String> arrayAdapter_SetDuration = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_SetDuration);
                final Spinner spinner_SetDuration=dialog.findViewById(R.id.spinner_action_duration);
                spinner_SetDuration.setAdapter(arrayAdapter_SetDuration);
                spinner_SetDuration.setSelection(arrayAdapter_SetDuration.getPosition(SetDuration)); // default
                spinner_SetDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                        SetDuration=spinner_SetDuration.getSelectedItem().toString();
                        Utilities.setUserPreference_String(context,"String_SetDuration",SetDuration);
                        // No view here depends on SetDuration, so this redraw only refreshes
                        // colors, progress and thumbnails.
                        loadData(); // redraw image
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView){}
                });

                // set up randomize color menu option
                final CheckBox checkBoxRandomizeColor=dialog.findViewById(R.id.checkbox_action_randomize_color);
                // The saved state is applied before the listener is attached, so setting up the
                // box does not fire a save or a redraw.
                checkBoxRandomizeColor.setChecked(ShouldRandomizeColor);
                checkBoxRandomizeColor.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                        // Reads the box itself rather than the isChecked argument; both give the
                        // new state.
                        ShouldRandomizeColor=checkBoxRandomizeColor.isChecked();
                        Utilities.setUserPreference_Boolean(context,"Boolean_ShouldRandomizeColor",ShouldRandomizeColor);
                        loadData(); // redraw image
                    }
                });

                // set up play gong menu option
                final CheckBox checkBoxPlayGong=dialog.findViewById(R.id.checkbox_action_play_gong);
                checkBoxPlayGong.setChecked(ShouldPlayGong);
                checkBoxPlayGong.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                        // Sound flags only change the saved preference and this field; nothing on
                        // screen depends on them.
                        ShouldPlayGong=checkBoxPlayGong.isChecked();
                        Utilities.setUserPreference_Boolean(context,"Boolean_ShouldPlayGong",ShouldPlayGong);
                        // no need to redraw image
                    }
                });

                // set up play mokugyo menu option
                final CheckBox checkBoxPlayMokugyo=dialog.findViewById(R.id.checkbox_action_play_mokugyo);
                checkBoxPlayMokugyo.setChecked(ShouldPlayMokugyo);
                checkBoxPlayMokugyo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                        ShouldPlayMokugyo=checkBoxPlayMokugyo.isChecked();
                        Utilities.setUserPreference_Boolean(context,"Boolean_ShouldPlayMokugyo",ShouldPlayMokugyo);
                        // no need to redraw image
                    }
                });

                // set up play applause menu option
                final CheckBox checkBoxPlayApplause=dialog.findViewById(R.id.checkbox_action_play_applause);
                checkBoxPlayApplause.setChecked(ShouldPlayApplause);
                checkBoxPlayApplause.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                        ShouldPlayApplause=checkBoxPlayApplause.isChecked();
                        Utilities.setUserPreference_Boolean(context,"Boolean_ShouldPlayApplause",ShouldPlayApplause);
                        // no need to redraw image
                    }
                });

                // close dialog when done
                TextView textViewClose=dialog.findViewById(R.id.textview_action_settings_close);
                textViewClose.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Only dismisses; every setting was already saved as it changed.
                        dialog.dismiss();
                    }
                });

                // display dialog
                dialog.show();

            }

        });

    }

    /**
     * Repaints everything that depends on state: progress and minutes, set colors, then all thirty
     * thumbnails. Callers use it after any setting change that could affect the screen.
     */
    private void loadData(){

        // update all progress displays
        displayProgress();

        // update all exercise title colors and layout colors
        if(ShouldRandomizeColor){

            // load all colors into an array and randomize it
            ArrayList <String> colorArray=new ArrayList<String>();
            colorArray.add("Xanh Dương");
            colorArray.add("Cam");
            colorArray.add("Xanh Lá Cây");
            colorArray.add("Đỏ");
            colorArray.add("Tím");
            // The shuffle is a permutation of five distinct names, so the five sets always get
            // five different colors. A new order is drawn on each loadData call.
            Collections.shuffle(colorArray);
            // Index k of the shuffled list colors both the title and the layout of set k+1, so
            // each set's title and background stay matched.
            textViewTitle1.setTextColor(Utilities.getThemeColor(colorArray.get(0)));
            textViewTitle2.setTextColor(Utilities.getThemeColor(colorArray.get(1)));
            textViewTitle3.setTextColor(Utilities.getThemeColor(colorArray.get(2)));
            textViewTitle4.setTextColor(Utilities.getThemeColor(colorArray.get(3)));
            textViewTitle5.setTextColor(Utilities.getThemeColor(colorArray.get(4)));
            layoutSet1.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(0)));
            layoutSet2.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(1)));
            layoutSet3.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(2)));
            layoutSet4.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(3)));
            layoutSet5.setBackgroundResource(Utilities.getThemeColorForSet(colorArray.get(4)));

        }
        else{

            // Two sets can share a color here when the user picks the same name for both.
            textViewTitle1.setTextColor(Utilities.getThemeColor(ThemeColor1));
            textViewTitle2.setTextColor(Utilities.getThemeColor(ThemeColor2));
            textViewTitle3.setTextColor(Utilities.getThemeColor(ThemeColor3));
            textViewTitle4.setTextColor(Utilities.getThemeColor(ThemeColor4));
            textViewTitle5.setTextColor(Utilities.getThemeColor(ThemeColor5));
            layoutSet1.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor1));
            layoutSet2.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor2));
            layoutSet3.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor3));
            layoutSet4.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor4));
            layoutSet5.setBackgroundResource(Utilities.getThemeColorForSet(ThemeColor5));

        }

        // update all images
        displayAllImages();

    }

    /**
     * Marks each weekday of the current Monday-to-Sunday week that has already arrived, walking
     * backwards from today, then refreshes both minute labels. For example, on Thursday it marks
     * Thursday, Wednesday, Tuesday and Monday, then reaching Sunday ends the walk, so Friday,
     * Saturday and Sunday stay hidden. On a Sunday all seven markers are shown.
     */
    private void displayProgress(){

        // initialize variables
        String pattern="yyyy/MM/dd";
        // Same pattern as loadDayPreferences uses, so today's date string and the stored day
        // strings compare as equal text.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(pattern);
        simpleDateFormat.setLenient(false);

        // get current day of week and date
        Calendar calendar=Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so "today" follows the local
        // clock.
        int dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
        Date date=new Date(calendar.getTimeInMillis());
        // This string is compared with the stored day strings by exact text equality.
        String date_String=simpleDateFormat.format(date);

        // hide all day indicators
        imageViewMonday.setVisibility(View.INVISIBLE);
        // Hiding all markers first keeps a weekday that has not yet arrived from showing a marker
        // left over from an earlier call.
        imageViewTuesday.setVisibility(View.INVISIBLE);
        imageViewWednesday.setVisibility(View.INVISIBLE);
        imageViewThursday.setVisibility(View.INVISIBLE);
        imageViewFriday.setVisibility(View.INVISIBLE);
        imageViewSaturday.setVisibility(View.INVISIBLE);
        imageViewSunday.setVisibility(View.INVISIBLE);

        // display progress for today if it is Sunday
        if(dayOfWeek==Calendar.SUNDAY){
            // Sunday is the last day of the displayed week, but it is also the loop's stop value,
            // so it is handled here before the loop starts.
            if(date_String.equals(Sunday)){
                imageViewSunday.setImageResource(R.drawable.yes);
                imageViewSunday.setVisibility(View.VISIBLE);
            }
            else{
                imageViewSunday.setImageResource(R.drawable.no);
                imageViewSunday.setVisibility(View.VISIBLE);
            }
            // Stepping back one day moves to Saturday, so the loop below covers Saturday back to
            // Monday and stops at the previous Sunday.
            calendar.add(Calendar.DAY_OF_MONTH,-1); // previous day
            dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
            date=new Date(calendar.getTimeInMillis());
            date_String=simpleDateFormat.format(date);
        }

        // display progress for the days of the current week, going backwards until Sunday
        while(dayOfWeek!=Calendar.SUNDAY){
            // The loop condition already excludes Sunday, so only the Monday to Saturday cases
            // act. Each compares that day's date with its stored string.
            switch(dayOfWeek){
                case Calendar.SUNDAY:
                    if(date_String.equals(Sunday)){
                        imageViewSunday.setImageResource(R.drawable.yes);
                        imageViewSunday.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageViewSunday.setImageResource(R.drawable.no);
                        imageViewSunday.setVisibility(View.VISIBLE);
                    }
                    break;
                case Calendar.MONDAY:
                    if(date_String.equals(Monday)){
                        imageViewMonday.setImageResource(R.drawable.yes);
                        imageViewMonday.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageViewMonday.setImageResource(R.drawable.no);
                        imageViewMonday.setVisibility(View.VISIBLE);
                    }
                    break;
                case Calendar.TUESDAY:
                    if(date_String.equals(Tuesday)){
                        imageViewTuesday.setImageResource(R.drawable.yes);
                        imageViewTuesday.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageViewTuesday.setImageResource(R.drawable.no);
                        imageViewTuesday.setVisibility(View.VISIBLE);
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if(date_String.equals(Wednesday)){
                        imageViewWednesday.setImageResource(R.drawable.yes);
                        imageViewWednesday.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageViewWednesday.setImageResource(R.drawable.no);
                        imageViewWednesday.setVisibility(View.VISIBLE);
                    }
                    break;
                case Calendar.THURSDAY:
                    if(date_String.equals(Thursday)){
                        imageViewThursday.setImageResource(R.drawable.yes);
                        imageViewThursday.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageViewThursday.setImageResource(R.drawable.no);
                        imageViewThursday.setVisibility(View.VISIBLE);
                    }
                    break;
                case Calendar.FRIDAY:
                    if(date_String.equals(Friday)){
                        imageViewFriday.setImageResource(R.drawable.yes);
                        imageViewFriday.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageViewFriday.setImageResource(R.drawable.no);
                        imageViewFriday.setVisibility(View.VISIBLE);
                    }
                    break;
                case Calendar.SATURDAY:
                    if(date_String.equals(Saturday)){
                        imageViewSaturday.setImageResource(R.drawable.yes);
                        imageViewSaturday.setVisibility(View.VISIBLE);
                    }
                    else{
                        imageViewSaturday.setImageResource(R.drawable.no);
                        imageViewSaturday.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
            }
            // DAY_OF_MONTH with -1 also crosses month and year boundaries, so walking back from
            // the 1st reaches the last day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH,-1); // previous day
            dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
            date=new Date(calendar.getTimeInMillis());
            date_String=simpleDateFormat.format(date);
        }

        // display minutes for today and in total
        textViewTodayMinutes.setText("Hôm Nay: "+formatMinutes(TodayMinutes));
        // Both counters use the same formatting. The total is never reset here, only shown.
        textViewTotalMinutes.setText("Tổng Cộng: "+formatMinutes(TotalMinutes));

    }

    /**
     * Splits a minute count into whole hours and leftover minutes, using a suffix g for hours and
     * p for minutes and dropping any part that is zero. Examples: 0 gives "0", 45 gives "45p", 60
     * gives "1g", and 135 gives 2 hours and 15 minutes, so "2g 15p".
     */
    private String formatMinutes(int numberOfMinutes){

        // initialize variables
        String myTimeString;
        // Integer division and remainder: 135 gives hours 2 and minutes 15. A negative input such
        // as -5 gives hours 0 and minutes -5, so "-5p".
        int hours=numberOfMinutes/60;
        int minutes=numberOfMinutes%60;
        String hoursString;
        String minutesString;

        // determine hoursString
        if(hours==0){
            hoursString="";
        }
        else if(hours==1){
            hoursString="1g";
        }
        else{
            hoursString=hours+"g";
        }

        // determine minutesString
        if(minutes==0){
            minutesString="";
        }
        else if(minutes==1){
            minutesString="1p";
        }
        else{
            minutesString=minutes+"p";
        }

        // format myTimeString
        if(hoursString.equals("")&&minutesString.equals("")){
            // Only input 0 reaches this branch, because any positive count yields a nonzero hour
            // or minute part.
            myTimeString="0";
        }
        else if(hoursString.equals("")&&!minutesString.equals("")){
            myTimeString=minutesString;
        }
        else if(!hoursString.equals("")&&minutesString.equals("")){
            myTimeString=hoursString;
        }
        else{
            // Reached when both parts are nonzero; a single space separates them.
            myTimeString=hoursString+" "+minutesString;
        }

        // return
        return myTimeString;

    }

    /**
     * Sets all thirty slot thumbnails from the Exercise fields. It is used after loading and after
     * Reset All, where many slots can change at once.
     */
    private void displayAllImages(){

        // refresh all images
        Resources res=getResources();
        String packageName=getPackageName();
        // Thumbnails are looked up by name in the raw resource type. getIdentifier returns 0 when
        // no resource has that name.
        imageButton1a.setImageResource(res.getIdentifier("exercise_"+Exercise1a+"_thumbnail","raw",packageName));
        imageButton1b.setImageResource(res.getIdentifier("exercise_"+Exercise1b+"_thumbnail","raw",packageName));
        imageButton1c.setImageResource(res.getIdentifier("exercise_"+Exercise1c+"_thumbnail","raw",packageName));
        imageButton1d.setImageResource(res.getIdentifier("exercise_"+Exercise1d+"_thumbnail","raw",packageName));
        imageButton1e.setImageResource(res.getIdentifier("exercise_"+Exercise1e+"_thumbnail","raw",packageName));
        imageButton1f.setImageResource(res.getIdentifier("exercise_"+Exercise1f+"_thumbnail","raw",packageName));
        imageButton2a.setImageResource(res.getIdentifier("exercise_"+Exercise2a+"_thumbnail","raw",packageName));
        imageButton2b.setImageResource(res.getIdentifier("exercise_"+Exercise2b+"_thumbnail","raw",packageName));
        imageButton2c.setImageResource(res.getIdentifier("exercise_"+Exercise2c+"_thumbnail","raw",packageName));
        imageButton2d.setImageResource(res.getIdentifier("exercise_"+Exercise2d+"_thumbnail","raw",packageName));
        imageButton2e.setImageResource(res.getIdentifier("exercise_"+Exercise2e+"_thumbnail","raw",packageName));
        imageButton2f.setImageResource(res.getIdentifier("exercise_"+Exercise2f+"_thumbnail","raw",packageName));
        imageButton3a.setImageResource(res.getIdentifier("exercise_"+Exercise3a+"_thumbnail","raw",packageName));
        imageButton3b.setImageResource(res.getIdentifier("exercise_"+Exercise3b+"_thumbnail","raw",packageName));
        imageButton3c.setImageResource(res.getIdentifier("exercise_"+Exercise3c+"_thumbnail","raw",packageName));
        imageButton3d.setImageResource(res.getIdentifier("exercise_"+Exercise3d+"_thumbnail","raw",packageName));
        imageButton3e.setImageResource(res.getIdentifier("exercise_"+Exercise3e+"_thumbnail","raw",packageName));
        imageButton3f.setImageResource(res.getIdentifier("exercise_"+Exercise3f+"_thumbnail","raw",packageName));
        imageButton4a.setImageResource(res.getIdentifier("exercise_"+Exercise4a+"_thumbnail","raw",packageName));
        imageButton4b.setImageResource(res.getIdentifier("exercise_"+Exercise4b+"_thumbnail","raw",packageName));
        imageButton4c.setImageResource(res.getIdentifier("exercise_"+Exercise4c+"_thumbnail","raw",packageName));
        imageButton4d.setImageResource(res.getIdentifier("exercise_"+Exercise4d+"_thumbnail","raw",packageName));
        imageButton4e.setImageResource(res.getIdentifier("exercise_"+Exercise4e+"_thumbnail","raw",packageName));
        imageButton4f.setImageResource(res.getIdentifier("exercise_"+Exercise4f+"_thumbnail","raw",packageName));
        imageButton5a.setImageResource(res.getIdentifier("exercise_"+Exercise5a+"_thumbnail","raw",packageName));
        imageButton5b.setImageResource(res.getIdentifier("exercise_"+Exercise5b+"_thumbnail","raw",packageName));
        imageButton5c.setImageResource(res.getIdentifier("exercise_"+Exercise5c+"_thumbnail","raw",packageName));
        imageButton5d.setImageResource(res.getIdentifier("exercise_"+Exercise5d+"_thumbnail","raw",packageName));
        imageButton5e.setImageResource(res.getIdentifier("exercise_"+Exercise5e+"_thumbnail","raw",packageName));
        imageButton5f.setImageResource(res.getIdentifier("exercise_"+Exercise5f+"_thumbnail","raw",packageName));

    }

    /**
     * Applies one chosen exercise to the slot named by exerciseID. It saves the name under
     * "String_Exercise" plus the slot tag, so "3c" becomes key String_Exercise3c, the same key
     * loadExercisePreferences reads. It then updates the matching field and thumbnail.
     */
    public void updateImage(String selectedExercise){

        // initialize variables
        Resources res=getResources();
        String packageName=getPackageName();

        // store selectedExercise in memory for next launch
        Utilities.setUserPreference_String(context, "String_Exercise"+exerciseID, selectedExercise);

        // refresh ImageButton
        switch(exerciseID){
            // The save above runs before this switch, so a tag outside 1a to 5f is still written
            // to preferences but changes no field or button.
            case "1a":
                Exercise1a=selectedExercise;
                imageButton1a.setImageResource(res.getIdentifier("exercise_"+Exercise1a+"_thumbnail","raw",packageName));
                break;
            case "1b":
                Exercise1b=selectedExercise;
                imageButton1b.setImageResource(res.getIdentifier("exercise_"+Exercise1b+"_thumbnail","raw",packageName));
                break;
            case "1c":
                Exercise1c=selectedExercise;
                imageButton1c.setImageResource(res.getIdentifier("exercise_"+Exercise1c+"_thumbnail","raw",packageName));
                break;
            case "1d":
                Exercise1d=selectedExercise;
                imageButton1d.setImageResource(res.getIdentifier("exercise_"+Exercise1d+"_thumbnail","raw",packageName));
                break;
            case "1e":
                Exercise1e=selectedExercise;
                imageButton1e.setImageResource(res.getIdentifier("exercise_"+Exercise1e+"_thumbnail","raw",packageName));
                break;
            case "1f":
                Exercise1f=selectedExercise;
                imageButton1f.setImageResource(res.getIdentifier("exercise_"+Exercise1f+"_thumbnail","raw",packageName));
                break;
            case "2a":
                Exercise2a=selectedExercise;
                imageButton2a.setImageResource(res.getIdentifier("exercise_"+Exercise2a+"_thumbnail","raw",packageName));
                break;
            case "2b":
                Exercise2b=selectedExercise;
                imageButton2b.setImageResource(res.getIdentifier("exercise_"+Exercise2b+"_thumbnail","raw",packageName));
                break;
            case "2c":
                Exercise2c=selectedExercise;
                imageButton2c.setImageResource(res.getIdentifier("exercise_"+Exercise2c+"_thumbnail","raw",packageName));
                break;
            case "2d":
                Exercise2d=selectedExercise;
                imageButton2d.setImageResource(res.getIdentifier("exercise_"+Exercise2d+"_thumbnail","raw",packageName));
                break;
            case "2e":
                Exercise2e=selectedExercise;
                imageButton2e.setImageResource(res.getIdentifier("exercise_"+Exercise2e+"_thumbnail","raw",packageName));
                break;
            case "2f":
                Exercise2f=selectedExercise;
                imageButton2f.setImageResource(res.getIdentifier("exercise_"+Exercise2f+"_thumbnail","raw",packageName));
                break;
            case "3a":
                Exercise3a=selectedExercise;
                imageButton3a.setImageResource(res.getIdentifier("exercise_"+Exercise3a+"_thumbnail","raw",packageName));
                break;
            case "3b":
                Exercise3b=selectedExercise;
                imageButton3b.setImageResource(res.getIdentifier("exercise_"+Exercise3b+"_thumbnail","raw",packageName));
                break;
            case "3c":
                Exercise3c=selectedExercise;
                imageButton3c.setImageResource(res.getIdentifier("exercise_"+Exercise3c+"_thumbnail","raw",packageName));
                break;
            case "3d":
                Exercise3d=selectedExercise;
                imageButton3d.setImageResource(res.getIdentifier("exercise_"+Exercise3d+"_thumbnail","raw",packageName));
                break;
            case "3e":
                Exercise3e=selectedExercise;
                imageButton3e.setImageResource(res.getIdentifier("exercise_"+Exercise3e+"_thumbnail","raw",packageName));
                break;
            case "3f":
                Exercise3f=selectedExercise;
                imageButton3f.setImageResource(res.getIdentifier("exercise_"+Exercise3f+"_thumbnail","raw",packageName));
                break;
            case "4a":
                Exercise4a=selectedExercise;
                imageButton4a.setImageResource(res.getIdentifier("exercise_"+Exercise4a+"_thumbnail","raw",packageName));
                break;
            case "4b":
                Exercise4b=selectedExercise;
                imageButton4b.setImageResource(res.getIdentifier("exercise_"+Exercise4b+"_thumbnail","raw",packageName));
                break;
            case "4c":
                Exercise4c=selectedExercise;
                imageButton4c.setImageResource(res.getIdentifier("exercise_"+Exercise4c+"_thumbnail","raw",packageName));
                break;
            case "4d":
                Exercise4d=selectedExercise;
                imageButton4d.setImageResource(res.getIdentifier("exercise_"+Exercise4d+"_thumbnail","raw",packageName));
                break;
            case "4e":
                Exercise4e=selectedExercise;
                imageButton4e.setImageResource(res.getIdentifier("exercise_"+Exercise4e+"_thumbnail","raw",packageName));
                break;
            case "4f":
                Exercise4f=selectedExercise;
                imageButton4f.setImageResource(res.getIdentifier("exercise_"+Exercise4f+"_thumbnail","raw",packageName));
                break;
            case "5a":
                Exercise5a=selectedExercise;
                imageButton5a.setImageResource(res.getIdentifier("exercise_"+Exercise5a+"_thumbnail","raw",packageName));
                break;
            case "5b":
                Exercise5b=selectedExercise;
                imageButton5b.setImageResource(res.getIdentifier("exercise_"+Exercise5b+"_thumbnail","raw",packageName));
                break;
            case "5c":
                Exercise5c=selectedExercise;
                imageButton5c.setImageResource(res.getIdentifier("exercise_"+Exercise5c+"_thumbnail","raw",packageName));
                break;
            case "5d":
                Exercise5d=selectedExercise;
                imageButton5d.setImageResource(res.getIdentifier("exercise_"+Exercise5d+"_thumbnail","raw",packageName));
                break;
            case "5e":
                Exercise5e=selectedExercise;
                imageButton5e.setImageResource(res.getIdentifier("exercise_"+Exercise5e+"_thumbnail","raw",packageName));
                break;
            case "5f":
                Exercise5f=selectedExercise;
                imageButton5f.setImageResource(res.getIdentifier("exercise_"+Exercise5f+"_thumbnail","raw",packageName));
                break;
            default:
        }

    }

    /**
     * Expects at least six names. Any slot tag in a set selects the whole set, and the list is
     * applied in order a to f, so tempArray.get(0) goes to slot a and get(5) to slot f.
     */
    public void updateImagesForQuickPickAll(ArrayList<String> tempArray){

        // refresh all ImageButtons in one set
        switch(exerciseID){
            case "1a":
            case "1b":
            case "1c":
            case "1d":
            case "1e":
            case "1f":
                // updateImage reads exerciseID, so it is set to each slot in turn before each
                // call. Afterwards it holds the set's f slot, which still selects the same set for
                // a later Reset All.
                exerciseID="1a";
                updateImage(tempArray.get(0));
                exerciseID="1b";
                updateImage(tempArray.get(1));
                exerciseID="1c";
                updateImage(tempArray.get(2));
                exerciseID="1d";
                updateImage(tempArray.get(3));
                exerciseID="1e";
                updateImage(tempArray.get(4));
                exerciseID="1f";
                updateImage(tempArray.get(5));
                break;
            case "2a":
            case "2b":
            case "2c":
            case "2d":
            case "2e":
            case "2f":
                exerciseID="2a";
                updateImage(tempArray.get(0));
                exerciseID="2b";
                updateImage(tempArray.get(1));
                exerciseID="2c";
                updateImage(tempArray.get(2));
                exerciseID="2d";
                updateImage(tempArray.get(3));
                exerciseID="2e";
                updateImage(tempArray.get(4));
                exerciseID="2f";
                updateImage(tempArray.get(5));
                break;
            case "3a":
            case "3b":
            case "3c":
            case "3d":
            case "3e":
            case "3f":
                exerciseID="3a";
                updateImage(tempArray.get(0));
                exerciseID="3b";
                updateImage(tempArray.get(1));
                exerciseID="3c";
                updateImage(tempArray.get(2));
                exerciseID="3d";
                updateImage(tempArray.get(3));
                exerciseID="3e";
                updateImage(tempArray.get(4));
                exerciseID="3f";
                updateImage(tempArray.get(5));
                break;
            case "4a":
            case "4b":
            case "4c":
            case "4d":
            case "4e":
            case "4f":
                exerciseID="4a";
                updateImage(tempArray.get(0));
                exerciseID="4b";
                updateImage(tempArray.get(1));
                exerciseID="4c";
                updateImage(tempArray.get(2));
                exerciseID="4d";
                updateImage(tempArray.get(3));
                exerciseID="4e";
                updateImage(tempArray.get(4));
                exerciseID="4f";
                updateImage(tempArray.get(5));
                break;
            case "5a":
            case "5b":
            case "5c":
            case "5d":
            case "5e":
            case "5f":
                exerciseID="5a";
                updateImage(tempArray.get(0));
                exerciseID="5b";
                updateImage(tempArray.get(1));
                exerciseID="5c";
                updateImage(tempArray.get(2));
                exerciseID="5d";
                updateImage(tempArray.get(3));
                exerciseID="5e";
                updateImage(tempArray.get(4));
                exerciseID="5f";
                updateImage(tempArray.get(5));
                break;
            default:
        }

    }

    /**
     * Click handler for a slot button. The button's tag must be a slot id such as "2d"; it is
     * stored before the dialog opens because all pick actions act on exerciseID.
     */
    public void pick(View v){

        // initialize variables
        exerciseID=v.getTag().toString();

        // display dialog
        loadLibrary();

    }

    /**
     * Builds the pick dialog. It reads and parses the exercise library, adds the first page, and
     * wires Quick Pick, Quick Pick All, Reset All, Next and Close; each action except Next and
     * Close ends by dismissing the dialog.
     */
    private void loadLibrary(){

        // initialize variables
        final Dialog dialog=new Dialog(context);
        // The no-title feature must be requested before setContentView sets the dialog's layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action_pick);
        dialog.setCanceledOnTouchOutside(false);
        // Pages are appended into this layout; loadPage adds views and never removes any, so Next
        // extends the list rather than replacing it.
        final LinearLayout layoutLibrary=dialog.findViewById(R.id.layout_action_library);

        // load exercises into a local array
        try{
            // The library is read again each time the dialog opens, replacing array.
            Resources res=getResources();
            InputStream inputStream=res.openRawResource(res.getIdentifier("library","raw",getPackageName()));
            // The buffer is sized from available() and filled with one read call. The bytes are
            // decoded with the platform default charset.
            byte[] buffer=new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String contentString=new String(buffer);
            // Utilities.parseLines turns the file text into the list of exercise names used to
            // build thumbnail names.
            array=Utilities.parseLines(contentString);

            // display first page
            indexFrom=0;
            // The first page covers positions 0 through initialPageSize-1.
            indexTo=Utilities.initialPageSize-1;
            // loadPage must run before indexFrom is moved, since it reads the first-page bounds.
            loadPage(dialog,layoutLibrary);
            // Moves indexFrom back so the Next handler's shared step works. With hypothetical
            // sizes of 10 first and 5 after, indexTo is 9 and indexFrom becomes 5; one Next then
            // gives 10 to 14, the page right after the first.
            indexFrom=(indexTo-Utilities.subsequentPageSize)+1;

        }
        catch(Exception e){
            // Any failure in reading or parsing, or in building the first page, shows the
            // Utilities error alert. The dialog is still set up and shown afterwards.
            Utilities.alertError(context);
        }

        // set up Quick Pick option
        TextView textViewQuickPick=dialog.findViewById(R.id.textview_action_quick_pick);
        textViewQuickPick.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // randomize and replace image
                Random myRandom=new Random();
                // nextInt(size) yields 0 to size-1, so any library entry can be chosen, including
                // the one already in the slot.
                String selectedExercise=array.get(myRandom.nextInt(array.size()));
                updateImage(selectedExercise);
                dialog.dismiss();

            }
        });

        // set up Quick Pick All option
        TextView textViewQuickPickAll=dialog.findViewById(R.id.textview_action_quick_pick_all);
        textViewQuickPickAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // randomize and replace images
                ArrayList<String> tempArray=new ArrayList<>();
                // Draws until six distinct names are collected, so repeats are discarded. The
                // library must hold at least six distinct names for this loop to end.
                while(tempArray.size()<6){
                    Random myRandom=new Random();
                    String selectedExercise=array.get(myRandom.nextInt(array.size()));
                    if(!tempArray.contains(selectedExercise)){
                        tempArray.add(selectedExercise);
                    }
                }
                // The six names go to the whole set containing the tapped slot, not only to that
                // slot.
                updateImagesForQuickPickAll(tempArray);
                dialog.dismiss();

            }
        });

        // set up Reset All option
        TextView textViewResetAll=dialog.findViewById(R.id.textview_action_reset_all);
        textViewResetAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // reset all exercise preferences of the current set
                resetExercisePreferences();
                // After the keys are removed, rereading falls back to the built-in defaults in
                // loadExercisePreferences. All thirty thumbnails are then redrawn, although only
                // one set changed.
                loadExercisePreferences();
                displayAllImages();
                dialog.dismiss();

            }
        });

        // set up Next option
        final Button buttonNext=dialog.findViewById(R.id.button_action_next);
        // The button label shows the page step size followed by fixed text.
        buttonNext.setText(Utilities.subsequentPageSize+" Động Tác Kế Tiếp");
        buttonNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Both bounds move by the same step, so every later page has subsequentPageSize
                // entries except possibly the last.
                indexFrom=indexFrom+Utilities.subsequentPageSize;
                indexTo=indexTo+Utilities.subsequentPageSize;
                // loadPage also hides this button once indexTo reaches the end of array.
                loadPage(dialog,layoutLibrary);
            }
        });

        // set up Close option
        TextView textViewClose=dialog.findViewById(R.id.textview_action_pick_close);
        textViewClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        // display dialog
        dialog.show();

    }

    /**
     * Adds a thumbnail button and a numbered label for each library position from indexFrom to
     * indexTo, clipped to the end of array. Tapping a thumbnail applies its name to the current
     * slot through updateImage and closes the dialog.
     */
    private void loadPage(final Dialog dialog,LinearLayout layoutLibrary){

        // add exercises to dialog
        Resources res=getResources();
        String packageName=getPackageName();
        ImageButton imageButtonExercise;
        TextView textViewExercise;
        // The min() bound keeps a short last page within array. For example, with 23 names and
        // bounds 20 to 29, only positions 20 to 22 are added.
        for(int i=indexFrom;i<=Math.min(indexTo,array.size()-1);i++){

            // create and set up image button
            final String exercise=array.get(i);
            // New views are created for each entry and appended, so repeated calls grow the
            // layout.
            imageButtonExercise=new ImageButton(context);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            imageButtonExercise.setLayoutParams(params);
            // Uses the same "exercise_" + name + "_thumbnail" naming as the slot buttons, so the
            // library shows the thumbnail each slot would get.
            imageButtonExercise.setImageResource(res.getIdentifier("exercise_"+exercise+"_thumbnail","raw",packageName));
            // Pixel values; the top padding spaces each thumbnail from the label above it.
            imageButtonExercise.setPadding(8,48,8,0);
            imageButtonExercise.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageButtonExercise.setAdjustViewBounds(true);
            imageButtonExercise.setBackgroundColor(Color.WHITE);
            // The tag carries the exercise name to the click handler; the final local exercise
            // holds the same value.
            imageButtonExercise.setTag(exercise);
            imageButtonExercise.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    // retrieve selected exercise id
                    String selectedExercise=view.getTag().toString();

                    // replace selected exercise
                    updateImage(selectedExercise);
                    dialog.dismiss();

                }
            });
            // Button first, then label, so each number appears below its thumbnail.
            layoutLibrary.addView(imageButtonExercise);

            // create and set up text view
            textViewExercise=new TextView(context);
            params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewExercise.setLayoutParams(params);
            // Labels are 1-based: position 0 is labeled 1.
            textViewExercise.setText("Động Tác "+String.valueOf(i+1));
            layoutLibrary.addView(textViewExercise);

        }

        // toggle off the Next option when there are no more exercises to load
        if(indexTo>=array.size()-1){
            // Also runs for the first page, so Next is hidden from the start when the whole
            // library fits on it.
            Button buttonNext=dialog.findViewById(R.id.button_action_next);
            buttonNext.setVisibility(View.GONE);
        }

    }

    /**
     * Click handler for a set's start button; the view's tag is passed on as the set id.
     */
    public void start(View v){

        // start the set in mode 1
        Intent intent=new Intent(context,ExerciseActivity.class);
        // The tag is passed through unchanged; ExerciseActivity receives whatever id string the
        // clicked view carries.
        String setID=v.getTag().toString();
        intent.putExtra(EXTRA_SETID,setID);
        intent.putExtra(EXTRA_MODE,"1");
        startActivity(intent);

    }

    /**
     * Same as start except for the mode value.
     */
    public void startRandomly(View v){

        // start the set in mode 2
        Intent intent=new Intent(context,ExerciseActivity.class);
        String setID=v.getTag().toString();
        intent.putExtra(EXTRA_SETID,setID);
        intent.putExtra(EXTRA_MODE,"2");
        startActivity(intent);


    }

    /**
     * Same as start except for the mode value.
     */
    public void quickStart(View v){

        // start the set in mode 3
        Intent intent=new Intent(context,ExerciseActivity.class);
        String setID=v.getTag().toString();
        intent.putExtra(EXTRA_SETID,setID);
        intent.putExtra(EXTRA_MODE,"3");
        startActivity(intent);


    }

    /**
     * Loads the day strings and minute counters, then zeroes TodayMinutes when the stored
     * TodayDate is not today. It has to run before displayProgress so a new day shows 0 minutes
     * instead of yesterday's count.
     */
    private void loadDayPreferences(){

        // load all preferences
        Monday=Utilities.getUserPreference_String(context,"String_Monday","");
        // An empty default never equals a formatted date, so an unset day shows "no" once it is
        // reached.
        Tuesday=Utilities.getUserPreference_String(context,"String_Tuesday","");
        Wednesday=Utilities.getUserPreference_String(context,"String_Wednesday","");
        Thursday=Utilities.getUserPreference_String(context,"String_Thursday","");
        Friday=Utilities.getUserPreference_String(context,"String_Friday","");
        Saturday=Utilities.getUserPreference_String(context,"String_Saturday","");
        Sunday=Utilities.getUserPreference_String(context,"String_Sunday","");
        TodayDate=Utilities.getUserPreference_String(context,"String_TodayDate","");
        // Both counters default to 0 when never stored.
        TodayMinutes=Utilities.getUserPreference_Int(context,"Int_TodayMinutes",0);
        TotalMinutes=Utilities.getUserPreference_Int(context,"Int_TotalMinutes",0);

        // initialize variables
        String pattern="yyyy/MM/dd";
        // Matches the pattern used in displayProgress; any other pattern would make every stored
        // date look like a new day.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(pattern);
        simpleDateFormat.setLenient(false);

        // get current day of week and date
        Calendar calendar=Calendar.getInstance();
        int dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
        Date date=new Date(calendar.getTimeInMillis());
        String date_String=simpleDateFormat.format(date);

        // reset TodayDate if newly changed to a new day
        if(!TodayDate.equals(date_String)){
            // Covers a first run too: the empty default differs from today, so the date is stored
            // and the count starts at 0.
            TodayDate=date_String;
            TodayMinutes=0;
            // Both values are saved right away, so the reset takes effect even if the activity
            // closes before anything else is written.
            Utilities.setUserPreference_String(context,"String_TodayDate",TodayDate);
            Utilities.setUserPreference_Int(context,"Int_TodayMinutes",TodayMinutes);
        }

    }

    /**
     * Fills all thirty Exercise fields, using each slot's built-in default when nothing is stored.
     * Reset All depends on these defaults after it removes keys.
     */
    private void loadExercisePreferences(){

        // Keys follow "String_Exercise" plus slot tag, the same form updateImage builds when
        // saving.
        Exercise1a=Utilities.getUserPreference_String(context,"String_Exercise1a","high_knees");
        Exercise1b=Utilities.getUserPreference_String(context,"String_Exercise1b","jumping_jacks");
        Exercise1c=Utilities.getUserPreference_String(context,"String_Exercise1c","squats");
        Exercise1d=Utilities.getUserPreference_String(context,"String_Exercise1d","side_leg_raises_1");
        Exercise1e=Utilities.getUserPreference_String(context,"String_Exercise1e","lunges");
        Exercise1f=Utilities.getUserPreference_String(context,"String_Exercise1f","plank_arm_raises_1");
        Exercise2a=Utilities.getUserPreference_String(context,"String_Exercise2a","jumping_jacks");
        Exercise2b=Utilities.getUserPreference_String(context,"String_Exercise2b","jump_squats");
        Exercise2c=Utilities.getUserPreference_String(context,"String_Exercise2c","high_knees");
        Exercise2d=Utilities.getUserPreference_String(context,"String_Exercise2d","side_to_side_lunges");
        Exercise2e=Utilities.getUserPreference_String(context,"String_Exercise2e","squats");
        Exercise2f=Utilities.getUserPreference_String(context,"String_Exercise2f","climbers");
        Exercise3a=Utilities.getUserPreference_String(context,"String_Exercise3a","squats");
        Exercise3b=Utilities.getUserPreference_String(context,"String_Exercise3b","jumping_jacks");
        Exercise3c=Utilities.getUserPreference_String(context,"String_Exercise3c","hop_heel_clicks_1");
        Exercise3d=Utilities.getUserPreference_String(context,"String_Exercise3d","plank_jump_ins");
        Exercise3e=Utilities.getUserPreference_String(context,"String_Exercise3e","push_ups");
        Exercise3f=Utilities.getUserPreference_String(context,"String_Exercise3f","sit_ups");
        Exercise4a=Utilities.getUserPreference_String(context,"String_Exercise4a","chair_squats");
        Exercise4b=Utilities.getUserPreference_String(context,"String_Exercise4b","chair_chest_squeezes");
        Exercise4c=Utilities.getUserPreference_String(context,"String_Exercise4c","chair_criss_cross_arms");
        Exercise4d=Utilities.getUserPreference_String(context,"String_Exercise4d","chair_leg_extensions");
        Exercise4e=Utilities.getUserPreference_String(context,"String_Exercise4e","chair_body_lifts");
        Exercise4f=Utilities.getUserPreference_String(context,"String_Exercise4f","chair_knee_pull_ins");
        Exercise5a=Utilities.getUserPreference_String(context,"String_Exercise5a","reverse_crunches");
        Exercise5b=Utilities.getUserPreference_String(context,"String_Exercise5b","sitting_twists");
        Exercise5c=Utilities.getUserPreference_String(context,"String_Exercise5c","butterfly_sit_ups");
        Exercise5d=Utilities.getUserPreference_String(context,"String_Exercise5d","crunch_kicks_2");
        Exercise5e=Utilities.getUserPreference_String(context,"String_Exercise5e","raised_leg_circles");
        Exercise5f=Utilities.getUserPreference_String(context,"String_Exercise5f","plank_back_kicks");

    }

    /**
     * Removes the six stored exercise keys of the set that contains exerciseID. The fields are not
     * touched here, so callers must reload them with loadExercisePreferences.
     */
    private void resetExercisePreferences(){

        // reset all exercise preferences of the current set
        switch(exerciseID){
            case "1a":
            case "1b":
            case "1c":
            case "1d":
            case "1e":
            case "1f":
                // Only the six keys of this set are removed; other sets' choices and all
                // non-exercise preferences stay.
                Utilities.resetUserPreference(context,"String_Exercise1a");
                Utilities.resetUserPreference(context,"String_Exercise1b");
                Utilities.resetUserPreference(context,"String_Exercise1c");
                Utilities.resetUserPreference(context,"String_Exercise1d");
                Utilities.resetUserPreference(context,"String_Exercise1e");
                Utilities.resetUserPreference(context,"String_Exercise1f");
                break;
            case "2a":
            case "2b":
            case "2c":
            case "2d":
            case "2e":
            case "2f":
                Utilities.resetUserPreference(context,"String_Exercise2a");
                Utilities.resetUserPreference(context,"String_Exercise2b");
                Utilities.resetUserPreference(context,"String_Exercise2c");
                Utilities.resetUserPreference(context,"String_Exercise2d");
                Utilities.resetUserPreference(context,"String_Exercise2e");
                Utilities.resetUserPreference(context,"String_Exercise2f");
                break;
            case "3a":
            case "3b":
            case "3c":
            case "3d":
            case "3e":
            case "3f":
                Utilities.resetUserPreference(context,"String_Exercise3a");
                Utilities.resetUserPreference(context,"String_Exercise3b");
                Utilities.resetUserPreference(context,"String_Exercise3c");
                Utilities.resetUserPreference(context,"String_Exercise3d");
                Utilities.resetUserPreference(context,"String_Exercise3e");
                Utilities.resetUserPreference(context,"String_Exercise3f");
                break;
            case "4a":
            case "4b":
            case "4c":
            case "4d":
            case "4e":
            case "4f":
                Utilities.resetUserPreference(context,"String_Exercise4a");
                Utilities.resetUserPreference(context,"String_Exercise4b");
                Utilities.resetUserPreference(context,"String_Exercise4c");
                Utilities.resetUserPreference(context,"String_Exercise4d");
                Utilities.resetUserPreference(context,"String_Exercise4e");
                Utilities.resetUserPreference(context,"String_Exercise4f");
                break;
            case "5a":
            case "5b":
            case "5c":
            case "5d":
            case "5e":
            case "5f":
                Utilities.resetUserPreference(context,"String_Exercise5a");
                Utilities.resetUserPreference(context,"String_Exercise5b");
                Utilities.resetUserPreference(context,"String_Exercise5c");
                Utilities.resetUserPreference(context,"String_Exercise5d");
                Utilities.resetUserPreference(context,"String_Exercise5e");
                Utilities.resetUserPreference(context,"String_Exercise5f");
                break;
            // A null exerciseID throws in this string switch; any tag outside 1a to 5f removes
            // nothing.
            default:
        }

    }

}
