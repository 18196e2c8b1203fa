package com.telletor.telletor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.R;

/**
 * Shows the saved account's name and e-mail.
 */
public class MyAccountFragment extends Fragment {

	LinearLayout linear_menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_account, null);
		final RealizationActivity realizationActivity = (RealizationActivity) getActivity();

		((TextView) v.findViewById(R.id.textView1)).setText(realizationActivity.preferences.getString("userName", ""));
		((TextView) v.findViewById(R.id.textView2)).setText(realizationActivity.preferences.getString("userMail", ""));

		linear_menu = (LinearLayout) v.findViewById(R.id.linear_menu);
		linear_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realizationActivity.menu.showMenu();
			}
		});

		return v;
	}
}
