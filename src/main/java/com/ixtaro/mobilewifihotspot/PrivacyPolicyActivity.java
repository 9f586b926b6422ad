/*
 * Displays the privacy policy layout and, on Back, starts MainActivity again before finishing
 * itself, so leaving this screen returns to a new main screen instead of closing the app.
 */
package com.ixtaro.mobilewifihotspot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the privacy policy that the consent dialog links to.
 */
public class PrivacyPolicyActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
	}

	@Override
	public void onBackPressed() {
		// MainActivity finished itself when it opened this screen, so Back starts it again.
		startActivity(new Intent(getApplicationContext(),MainActivity.class));
		finish();
	}
}
