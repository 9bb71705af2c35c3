/*
 * Shows a health calculator screen that keeps the user's unit system, gender, age, weight, height
 * and activity level as strings and saves each one to user preferences as soon as it changes. At
 * startup it finds the views, attaches the button handlers, reads the saved values and calls
 * loadData, which builds every spinner and selects the saved entries. The calculate button checks
 * the inputs and opens a dialog filled by four helpers: body mass index, daily calories, water
 * intake and sleep hours. Those helpers all read the same string fields and parse them as numbers.
 */
package com.alremex.kinhphat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class CalculatorActivity extends AppCompatActivity {
	
	public static final String TAG = CalculatorActivity.class.getSimpleName();
	
	private Context context;
	/**
	 * Each field holds the text of the chosen spinner entry, such as "70", rather than a number,
	 * so the zero checks compare strings and the calculators parse the text when they run.
	 */
	private String CalculatorSystem, CalculatorGender, CalculatorAge, CalculatorWeight, CalculatorHeightLeft, CalculatorHeightRight, CalculatorActivityLevel;
	private TextView textViewWeight, textViewHeightLeft, textViewHeightRight;
	private Spinner spinner_Gender, spinner_Age, spinner_Weight, spinner_HeightLeft, spinner_HeightRight, spinner_Activity;
	private Button buttonSystem, buttonCalculate;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        setTitle("Sức Khỏe");

		// Preference calls, adapters and dialogs all take this activity as their context, and
		// later calls reach it through this field.
		context = this;
        // Views must be found before registerEvents attaches listeners to them and before loadData
        // fills the spinners.
        captureElements();
        registerEvents();
        
        // The values are read before loadData because loadData uses them to pick each spinner's
        // selection. "M-CM" means metric and "FT-IN" means imperial.
        CalculatorSystem        = Utilities.getUserPreference_String(context,"String_CalculatorSystem","M-CM");
        CalculatorGender        = Utilities.getUserPreference_String(context,"String_CalculatorGender","Nữ");
		CalculatorAge           = Utilities.getUserPreference_String(context,"String_CalculatorAge","0");
		CalculatorWeight        = Utilities.getUserPreference_String(context,"String_CalculatorWeight","0");
		CalculatorHeightLeft    = Utilities.getUserPreference_String(context,"String_CalculatorHeightLeft","0");
		CalculatorHeightRight   = Utilities.getUserPreference_String(context,"String_CalculatorHeightRight","0");
		CalculatorActivityLevel = Utilities.getUserPreference_String(context,"String_CalculatorActivity","Hoạt động vừa phải");

	    loadData();

    }
	
	/**
	 * Looks up every widget in activity_calculator and casts it. A missing id gives null here and
	 * fails later, when a listener or adapter is attached.
	 */
	private void captureElements(){
		textViewWeight       = (TextView)findViewById(R.id.textview_calculator_weight);
        textViewHeightLeft   = (TextView)findViewById(R.id.textview_calculator_height_left);
		textViewHeightRight  = (TextView)findViewById(R.id.textview_calculator_height_right);
		spinner_Gender       = (Spinner)findViewById(R.id.spinner_calculator_gender);
		spinner_Age          = (Spinner)findViewById(R.id.spinner_calculator_age);
		spinner_Weight       = (Spinner)findViewById(R.id.spinner_calculator_weight);
		spinner_HeightLeft   = (Spinner)findViewById(R.id.spinner_calculator_height_left);
		spinner_HeightRight  = (Spinner)findViewById(R.id.spinner_calculator_height_right);
        spinner_Activity     = (Spinner)findViewById(R.id.spinner_calculator_activity);
        buttonSystem         = (Button)findViewById(R.id.button_calculator_system);
        buttonCalculate      = (Button)findViewById(R.id.button_calculator_calculate);
	}
	
	private void registerEvents(){
		// Toggles between "M-CM" and "FT-IN", saves the choice, and resets weight and both heights
		// to "0". The resets matter because a stored value belongs to the old unit and the old
		// range (0–300 kg against 0–500 LBS). loadData then rebuilds the labels and lists for the
		// new unit.
		buttonSystem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CalculatorSystem = CalculatorSystem.equals("FT-IN") ? "M-CM" : "FT-IN";
                Utilities.setUserPreference_String(context,"String_CalculatorSystem",CalculatorSystem);
                CalculatorWeight = "0";
				Utilities.setUserPreference_String(context,"String_CalculatorWeight",CalculatorWeight);
				CalculatorHeightLeft = "0";
                Utilities.setUserPreference_String(context,"String_CalculatorHeightLeft",CalculatorHeightLeft);
				CalculatorHeightRight = "0";
                Utilities.setUserPreference_String(context,"String_CalculatorHeightRight",CalculatorHeightRight);
				loadData();
			}
		});
		buttonCalculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validation stops at the first zero field and shows a single alert. Height passes
				// when either part is nonzero, so 0 m and 75 cm is accepted.
				if (CalculatorAge.equals("0")){
                    Utilities.alert(context,"Tuổi phải lớn hơn 0.");
				} else if (CalculatorWeight.equals("0")){
                    Utilities.alert(context,"Cân nặng phải lớn hơn 0.");
				} else if (CalculatorHeightLeft.equals("0") && CalculatorHeightRight.equals("0")){
                    Utilities.alert(context,"Chiều cao phải lớn hơn 0.");
				} else {
		    		final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_calculator_result);
					// Touching outside does not close the dialog, so the close text view below is
					// the way it is closed.
					dialog.setCanceledOnTouchOutside(false);

					TextView textViewResult1a = (TextView)dialog.findViewById(R.id.textview_calculator_result_1a);
					TextView textViewResult1b = (TextView)dialog.findViewById(R.id.textview_calculator_result_1b);
                    calculateBMI(textViewResult1a,textViewResult1b);

					TextView textViewResult2a = (TextView)dialog.findViewById(R.id.textview_calculator_result_2a);
					TextView textViewResult2b = (TextView)dialog.findViewById(R.id.textview_calculator_result_2b);
                    calculateBMR(textViewResult2a,textViewResult2b);

					TextView textViewResult3a = (TextView)dialog.findViewById(R.id.textview_calculator_result_3a);
					calculateWater(textViewResult3a);
                    
					TextView textViewResult4a = (TextView)dialog.findViewById(R.id.textview_calculator_result_4a);
					calculateSleepHours(textViewResult4a);
                    
		            TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_calculator_close);
		            textViewClose.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
	                    	dialog.dismiss();
		                }
		            });

		            dialog.show();
		            
		}
			}
		});
	}

	/**
	 * Sets the unit labels and rebuilds all six spinners from the current fields. Each spinner
	 * gets a new adapter, a selection and a listener that copies the chosen text back into its
	 * field and preference. Because it is called again after each unit toggle, the list lengths
	 * always match the current system.
	 */
	private void loadData() {
		textViewWeight.setText("Weight ("+(CalculatorSystem.equals("FT-IN") ? "LBS" : "KG")+")");
		textViewHeightLeft.setText(CalculatorSystem.equals("FT-IN") ? "Chiều Cao (FT)" : "Chiều Cao (M)");
		textViewHeightRight.setText(CalculatorSystem.equals("FT-IN") ? "Chiều Cao (IN)" : "Chiều Cao (CM)");

		final java.util.ArrayList<String> myList_Gender = new java.util.ArrayList<String>(Arrays.asList("Nữ", "Nam"));
		ArrayAdapter<String> arrayAdapter_Gender = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Gender);
		spinner_Gender.setAdapter(arrayAdapter_Gender);
		// getPosition looks up the saved text in the list, so the saved string must match an entry
		// exactly to be selected.
		spinner_Gender.setSelection(arrayAdapter_Gender.getPosition(CalculatorGender));
		spinner_Gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorGender = (String)spinner_Gender.getSelectedItem();
                Utilities.setUserPreference_String(context,"String_CalculatorGender",CalculatorGender);
		    }
		    public void onNothingSelected(AdapterView<?> parentView) {}
		});
		
		final java.util.ArrayList<String> myList_Age = initializeArray(125);
		ArrayAdapter<String> arrayAdapter_Age = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Age);
		spinner_Age.setAdapter(arrayAdapter_Age);
		spinner_Age.setSelection(arrayAdapter_Age.getPosition(CalculatorAge));
		spinner_Age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorAge = (String)spinner_Age.getSelectedItem();
                Utilities.setUserPreference_String(context,"String_CalculatorAge",CalculatorAge);
		    }
		    public void onNothingSelected(AdapterView<?> parentView) {}
		});

		// Weight ranges from 0 to 500 in LBS mode and from 0 to 300 in KG mode.
		final java.util.ArrayList<String> myList_Weight = initializeArray(CalculatorSystem.equals("FT-IN") ? 500 : 300);
		ArrayAdapter<String> arrayAdapter_Weight = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Weight);
		spinner_Weight.setAdapter(arrayAdapter_Weight);
		spinner_Weight.setSelection(arrayAdapter_Weight.getPosition(CalculatorWeight));
		spinner_Weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorWeight = (String)spinner_Weight.getSelectedItem();
                Utilities.setUserPreference_String(context,"String_CalculatorWeight",CalculatorWeight);
            }
		    public void onNothingSelected(AdapterView<?> parentView) {}
		});

		// The left height is the large unit: 0–10 feet, or 0–2 metres. The right height is the
		// small unit: 0–11 inches, or 0–99 centimetres.
		final java.util.ArrayList<String> myList_HeightLeft = initializeArray(CalculatorSystem.equals("FT-IN") ? 10 : 2);
		ArrayAdapter<String> arrayAdapter_HeightLeft = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_HeightLeft);
		spinner_HeightLeft.setAdapter(arrayAdapter_HeightLeft);
		spinner_HeightLeft.setSelection(arrayAdapter_HeightLeft.getPosition(CalculatorHeightLeft));
		spinner_HeightLeft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorHeightLeft = (String) spinner_HeightLeft.getSelectedItem();
				Utilities.setUserPreference_String(context,"String_CalculatorHeightLeft",CalculatorHeightLeft);
		    }
		    public void onNothingSelected(AdapterView<?> parentView) {}
		});

		final java.util.ArrayList<String> myList_HeightRight = initializeArray(CalculatorSystem.equals("FT-IN") ? 11 : 99);
		ArrayAdapter<String> arrayAdapter_HeightRight = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_HeightRight);
		spinner_HeightRight.setAdapter(arrayAdapter_HeightRight);
		spinner_HeightRight.setSelection(arrayAdapter_HeightRight.getPosition(CalculatorHeightRight));
		spinner_HeightRight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorHeightRight = (String)spinner_HeightRight.getSelectedItem();
                Utilities.setUserPreference_String(context,"String_CalculatorHeightRight",CalculatorHeightRight);
		    }
		    public void onNothingSelected(AdapterView<?> parentView) {}
		});

        // calculateBMR matches these exact strings to choose an activity multiplier, so renaming
        // an entry here changes which factor applies.
        final java.util.ArrayList<String> myList_Activity = new java.util.ArrayList<String>(Arrays.asList("Ít vận động", "Hoạt động nhẹ", "Hoạt động vừa phải", "Năng động", "Rất năng động"));
		ArrayAdapter<String> arrayAdapter_Activity = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Activity);
        spinner_Activity.setAdapter(arrayAdapter_Activity);
        spinner_Activity.setSelection(arrayAdapter_Activity.getPosition(CalculatorActivityLevel));
		spinner_Activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorActivityLevel = (String)spinner_Activity.getSelectedItem();
		        Utilities.setUserPreference_String(context, "String_CalculatorActivity", CalculatorActivityLevel);
		    }
		    public void onNothingSelected(AdapterView<?> parentView) {}
		});

	}
	
	/**
	 * Returns the decimal strings from "0" to max inclusive, so initializeArray(125) yields 126
	 * entries. Starting at "0" is what lets the zero checks in the calculate handler detect an
	 * unset value.
	 */
	private java.util.ArrayList<String> initializeArray(int max) {
		java.util.ArrayList<String> array = new java.util.ArrayList<String>();
		for (int i=0;i<=max;i++){
			array.add(String.valueOf(i));
		}
		return array;
		
	}

    /**
     * Fills two views: the BMI category with its value to one decimal, and an ideal weight range
     * in the current weight unit.
     */
    private void calculateBMI(TextView textViewResult1a, TextView textViewResult1b){

        String result = "";
        double w  = Double.parseDouble(CalculatorWeight);          //WEIGHT
        double hl = Double.parseDouble(CalculatorHeightLeft);     //HEIGHT LEFT
        double hr = Double.parseDouble(CalculatorHeightRight);    //HEIGHT RIGHT

        double bmi;
        double a;
        double b;

        if (CalculatorSystem.equals("FT-IN")){
            // Imperial height is counted in total inches, and 703 is the factor in the
            // pound-and-inch BMI formula. For 5 ft 10 in and 160 LBS, h = 70, h² = 4900 and bmi =
            // 703·160/4900 ≈ 22.95, shown as "23.0".
            double h = hl * 12 + hr;
            bmi = 703 * w / (h*h);
            // The ideal range inverts the BMI formula at 18.5 and 24.9. For h = 70 that gives
            // about 128.9 and 173.6, shown as 129 and 174.
            a = 18.5 * (h*h) / 703;
            b = 24.9 * (h*h) / 703;
        } else {
            // Metric height is in metres. With 1 m and 75 cm, h = 1.75 and h² = 3.0625, so 70 KG
            // gives bmi ≈ 22.86, and the range is 56.66–76.26, shown as 57 to 76.
            double h = hl + hr/100;
            bmi = w / (h*h);
            a = 18.5 * (h*h);
            b = 24.9 * (h*h);
        }

        // Bands are below 18.5, 18.5 up to 25, 25 up to 30, and 30 and above. The last branch also
        // catches any value no earlier test matched.
        if (bmi < 18.5){
            result += "Bạn đang thiếu cân";
        } else if (bmi >= 18.5 && bmi < 25){
            result += "Bạn cân nặng bình thường";
        } else if (bmi >= 25 && bmi < 30){
            result += "Bạn hơi thừa cân";
        } else {
            result += "Bạn bị béo phì";
        }
        result += " (BMI = "+String.format("%.1f",(bmi))+").";
        textViewResult1a.setText(result);
        
        result = "";
        result += "Cân nặng lý tưởng của bạn là ";
        result += String.format("%.0f",a);
        result += " đến ";
        result += String.format("%.0f",b);
        result += CalculatorSystem.equals("FT-IN") ? " LBS." : " KG."; 
        textViewResult1b.setText(result);
 
    }
    
    /**
     * Estimates daily calories in metric units. Weight and height are converted first; the resting
     * value comes from weight, height and age; and the activity factor then scales it.
     */
    private void calculateBMR(TextView textViewResult2a, TextView textViewResult2b){
    	 
        double age  = Double.parseDouble(CalculatorAge);            //AGE
        double w  = Double.parseDouble(CalculatorWeight);          //WEIGHT
        double hl = Double.parseDouble(CalculatorHeightLeft);     //HEIGHT LEFT
        double hr = Double.parseDouble(CalculatorHeightRight);    //HEIGHT RIGHT
        
        if (CalculatorSystem.equals("FT-IN")){ //convert
        	// 0.453592 converts pounds to kilograms and 2.54 converts inches to centimetres. After
        	// this step hl holds total height in centimetres in both systems, and hr is no longer
        	// used.
        	w = w*0.453592;
        	hl = (hl*12+hr)*2.54;
        } else {
        	hl = hl*100+hr;
        }
        
        double v;
        if (CalculatorGender.equals("Nam")){
        	// For "Nam", with 70 kg, 175 cm and age 30: 700 + 1093.75 − 150 + 5 = 1648.75. Any
        	// other gender string takes the −161 branch.
        	v = 10*w+6.25*hl-5*age+5;
        } else {
        	v = 10*w+6.25*hl-5*age-161;
        }

    	// The default covers the last list entry and any unmatched string, applying 1.9. With
    	// "Hoạt động vừa phải", 1648.75 × 1.55 ≈ 2555.6, shown as 2556.
    	switch (CalculatorActivityLevel){
        case "Ít vận động":        v *= 1.2;   break;
        case "Hoạt động nhẹ":      v *= 1.375; break;
        case "Hoạt động vừa phải": v *= 1.55;  break;
        case "Năng động":          v *= 1.725; break;
        default:       	           v *= 1.9;   break;
    	}
        
        textViewResult2a.setText("Để duy trì cân nặng, bạn cần "+String.format("%.0f",v)+" calo mỗi ngày.");
        // The weight-loss figure is 80% of the maintenance value, so 2555.6 becomes about 2044.
        textViewResult2b.setText("Để giảm cân, hãy thử "+String.format("%.0f",v*0.8)+" calo.");

	}
    
    /**
     * The water range is half to all of body weight in pounds, read as ounces. Metric weight is
     * converted to pounds first and the result back to litres.
     */
    private void calculateWater(TextView textViewResult3a){
    	double w  = Double.parseDouble(CalculatorWeight);          //WEIGHT

    	if (CalculatorSystem.equals("FT-IN")){ //do nothing
        } else {
        	w = w*2.20462; //Convert kg to lbs
        }
    	
    	// For 70 KG, w ≈ 154.32 LBS, giving 77.16 to 154.32 OZ. Dividing each by 33.814023 gives
    	// about 2.28 and 4.56, shown as "2.3" and "4.6" litres.
    	double min = w/2;
    	double max = w;
    	
    	if (CalculatorSystem.equals("FT-IN")){
        	textViewResult3a.setText("Bạn nên uống "+String.format("%.0f",min)+" đến "+String.format("%.0f",max)+" OZ nước hàng ngày.");
        } else {
        	//OZ to L: 33.814023 oz = 1 L.
        	min /= 33.814023;
        	max /= 33.814023;
        	textViewResult3a.setText("Bạn nên uống "+String.format("%.1f",min)+" đến "+String.format("%.1f",max)+" lít nước hàng ngày.");
        }
    }

    /**
     * Picks a sleep range from age bands checked in order, up to 64. Every age above that falls
     * into the final branch.
     */
    private void calculateSleepHours(TextView textViewResult4a){
    	// Integer.parseInt is safe here because the age spinner only holds whole-number strings
    	// from initializeArray.
    	int a  = Integer.parseInt(CalculatorAge);          //Age
    	if ((a>=1) && (a<=2)){
    		textViewResult4a.setText("Bạn nên ngủ 11-14 giờ mỗi đêm.");
    	} else if ((a>=3) && (a<=5)){
    		textViewResult4a.setText("Bạn nên ngủ 10-13 giờ mỗi đêm.");
    	} else if ((a>=6) && (a<=13)){
    		textViewResult4a.setText("Bạn nên ngủ 9-11 giờ mỗi đêm.");
    	} else if ((a>=14) && (a<=17)){
    		textViewResult4a.setText("Bạn nên ngủ 8-10 giờ mỗi đêm.");
    	} else if ((a>=18) && (a<=25)){
    		textViewResult4a.setText("Bạn nên ngủ 7-9 giờ mỗi đêm.");
    	} else if ((a>=26) && (a<=64)){
    		textViewResult4a.setText("Bạn nên ngủ 7-9 giờ mỗi đêm.");
    	} else {
    		textViewResult4a.setText("Bạn nên ngủ 7-8 giờ mỗi đêm.");
    	}
    }
    
}
