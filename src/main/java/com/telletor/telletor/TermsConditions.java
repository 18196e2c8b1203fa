/*
 * Terms screen shown on first launch; accepting through cl() sets the terms_start flag that
 * SplashScreen checks, then opens RealizationActivity and closes this screen.
 */
package com.telletor.telletor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.telletor.R;

public class TermsConditions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions);
				

	}

public void cl(View v) {
	SharedPreferences pref = getSharedPreferences("terms_start", MODE_PRIVATE);
	SharedPreferences.Editor e = pref.edit();
		e.putBoolean("terms_start",true);
		// commit() writes the flag before the next screen starts.
		e.commit();
		Intent i = new Intent(getBaseContext(), RealizationActivity.class);
        startActivity(i);
        finish();
	
}
}
