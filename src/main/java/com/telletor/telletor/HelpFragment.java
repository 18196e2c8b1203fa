/*
 * Static help screen whose menu bar opens the side menu of the hosting RealizationActivity.
 */
package com.telletor.telletor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telletor.R;

public class HelpFragment extends Fragment {


    LinearLayout linear_menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help, null);
        linear_menu = (LinearLayout) v.findViewById(R.id.linear_menu);

        linear_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched at click time, and the cast throws ClassCastException if
                // the fragment is hosted by any other activity type.
                RealizationActivity realizationActivity = (RealizationActivity) getActivity();
                realizationActivity.menu.showMenu();
            }
        });

        return v;
    }
}
