/*
 * Shows the entry screen offering login or account creation. Each button asks the hosting
 * RealizationActivity to switch fragments and sets its _position to the menu row for that screen,
 * so a tap on that row next is ignored.
 */
package com.telletor.telletor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telletor.R;

public class SelectionLoginsFragment extends Fragment {

	Button login_button, create_user_button;
	RealizationActivity realizationActivity;
	LinearLayout linear_menu;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.selection_logins_fragment, null);
		login_button = (Button) v.findViewById(R.id.button);
		create_user_button = (Button) v.findViewById(R.id.button2);
		linear_menu = (LinearLayout) v.findViewById(R.id.linear_menu);
		realizationActivity = (RealizationActivity) getActivity();

		// The menu strip opens the activity's sliding menu.
		linear_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				realizationActivity.menu.showMenu();
			}
		});
		create_user_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				realizationActivity.changeFragment("CreateUserFragment");
				// Without an account "Try it Free" is row 3; with one there is no such row, so -2
				// matches no position and any next tap is acted on.
				if (!realizationActivity.accountCreated)
					realizationActivity._position = 3;
				else
					realizationActivity._position = -2;

			}
		});
		
		login_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				realizationActivity.changeFragment("loginFragment");
				realizationActivity._position = 0;
				
			}
		});
		return v;
	}
}
