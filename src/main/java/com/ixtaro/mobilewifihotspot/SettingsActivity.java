/*
 * Lets the user edit two numbers, the battery threshold and the timer minutes, prefilled from
 * MyPreference. Save writes back each field that is not empty, shows a toast if either field was
 * empty, and closes the screen. MainActivityTest shows MainActivity reading these values again
 * when it resumes.
 */
package com.ixtaro.mobilewifihotspot;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sets the battery threshold and the timer minutes that MyPreference keeps for the main screen's
 * labels and HotSpotDisableService.
 */
public class SettingsActivity extends ActionBarActivity {
	EditText abc_batteryValueTv,abc_timeRemainTv;
	MyPreference myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		myPrefs=new MyPreference(getApplicationContext());
		abc_batteryValueTv=(EditText)findViewById(R.id.edit_battery_value);
		abc_timeRemainTv=(EditText)findViewById(R.id.edit_time_remain);
		// Prefilled with the stored values, so saving without edits writes the same numbers back.
		abc_batteryValueTv.setText(String.valueOf(myPrefs.getBatteryValue()));
		abc_timeRemainTv.setText(String.valueOf(myPrefs.getTimeRemain()));

		Button save=(Button)findViewById(R.id.save_settings);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String battery=abc_batteryValueTv.getText().toString();
				String time=abc_timeRemainTv.getText().toString();
				// An empty field keeps its stored value.
				if(battery.length()>0){
					// Integer.parseInt throws NumberFormatException for text that is not an int,
					// such as 3000000000, and this click handler does not catch it.
					myPrefs.setBatteryValue(Integer.parseInt(battery));
				}
				if(time.length()>0){
					myPrefs.setTimeRemain(Integer.parseInt(time));
				}
				// A single toast covers either empty field; the other field has already been saved
				// above.
				if(battery.length()==0||time.length()==0){
					Toast.makeText(getApplicationContext(), "An empty value was not changed.", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
	}
}
