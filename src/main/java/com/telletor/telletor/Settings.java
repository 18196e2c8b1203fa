/*
 * Lets the user pick the VPN region and stores the choice. On resume it takes the region list from
 * the application. When none is loaded it shows a loading dialog and runs pars on a background
 * thread, which reads the server list as XML over HTTPS, builds Region entries and hands them to
 * the application on the main thread. Picking a region writes its index and fields to the
 * activity's shared preferences and makes it the application's selected region;
 * RealizationActivity rebuilds it from these at start when no list is loaded.
 */
package com.telletor.telletor;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Settings extends Fragment {

    TextView regiontext;
    LinearLayout linear_menu, spinner_linearLayout;
    RealizationActivity realizationActivity;
    SharedPreferences.Editor editor;
    RelativeLayout regional_relativ;

    /**
     * Latest text seen for each tag while parsing; group_name and group_host carry over until the
     * next premium text completes an entry.
     */
    String group_host = "", premium = "", group_name = "";
    /**
     * Null until onResume runs; then either the application's list or the one pars fills.
     */
    List<Region> regions;
    CustomDialog load;
    /**
     * Index into regions of the chosen region, also saved as "save_position_region".
     */
    int save_position_region;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        spinner_linearLayout = (LinearLayout) v.findViewById(R.id.spinner_layout);
        regional_relativ = (RelativeLayout) v.findViewById(R.id.regional);
        regiontext = (TextView) v.findViewById(R.id.editTextregion);
        linear_menu = (LinearLayout) v.findViewById(R.id.linear_menu);

        Log.e("regions ", "" + regions);

        realizationActivity = (RealizationActivity) getActivity();

        // Edits the same "check_box_save" preferences RealizationActivity reads at start.
        editor = realizationActivity.preferences.edit();

        // The region text and its surrounding layout both open the same region picker.
        regiontext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setupDialog();

            }
        });

        spinner_linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setupDialog();

            }
        });

        regional_relativ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shown with no listener attached here.
                CustomDialog regional = new CustomDialog(getActivity(),
                        R.layout.choseglobal);
                regional.show();

            }
        });

        linear_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                realizationActivity.menu.showMenu();
            }
        });

        return v;
    }

    /**
     * The picker gets the list and current index. On a pick it commits the index and the region's
     * name, address and premium text, the last three read from the application's list, so
     * RealizationActivity can rebuild that one region at start without a loaded list.
     */
    private void setupDialog() {

        CustomDialog2 customDialog2 = new CustomDialog2(getActivity(), R.layout.regional, regions, save_position_region);
        customDialog2.setOnCLickListener(position -> {
            save_position_region = position;
            editor.putInt("save_position_region", save_position_region);
            editor.putString("region", ICSOpenVPNApplication.getInstance().getListRegions().get(position).getRegion());
            editor.putString("address", ICSOpenVPNApplication.getInstance().getListRegions().get(position).getAddress());
            editor.putString("premium", ICSOpenVPNApplication.getInstance().getListRegions().get(position).getPremium());
            editor.commit();
            // The shown name comes from this fragment's list while the saved fields come from the
            // application's list; the same position indexes both.
            regiontext.setText(regions.get(position).getRegion());
            ICSOpenVPNApplication.getInstance().setSelectedRegion(regions.get(position));
        });

        customDialog2.show();
    }
    @Override
    public void onResume() {

        super.onResume();

        regions = ICSOpenVPNApplication.getInstance().getListRegions();

        // No loaded list: the saved region name is shown at once while a fresh list is fetched in
        // the background.
        if (regions == null) {

            // Dismissed by the posted Runnable or by the failure path in pars.
            load = new CustomDialog(getActivity(), R.layout.loading_layout);
            load.show();

            // Fresh list that pars appends to from the background thread.
            regions = new ArrayList<Region>();
            regiontext.setText(realizationActivity.preferences.getString("region", ""));

            Thread background = new Thread() {

                public void run() {

                    try {
                        // The looper is quit once pars() returns, so Looper.loop() ends at once
                        // and so does this thread.
                        Looper.prepare();
                        pars();
                        Looper.myLooper().quit();
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            };
            background.start();

        } else {

            // A saved index beyond a shorter list falls back to the first region.
            save_position_region = realizationActivity.preferences.getInt("save_position_region", 0);
            if (save_position_region >= regions.size()) {
                save_position_region = 0;
            }
            regiontext.setText(regions.get(save_position_region).getRegion());
            ICSOpenVPNApplication.getInstance().setSelectedRegion(regions.get(save_position_region));

        }

    }



    /**
     * Does network I/O, so it runs on the background thread started in onResume; views are touched
     * only through Runnables posted to the main thread.
     */
    public void pars() {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            URL input = new URL("https://www.tunnel-provider.example/webservices/v2/ws.php?request=getserverlist&partner=vendor&appname=stvpn_and");
            xpp.setInput(input.openStream(), null);

            // A flag set at a start tag makes the next TEXT event hold that element's value.
            boolean save_group_host = false, save_premium = false, save_group_name = false;

            // Each server entry is completed by its "premium" text
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                switch (xpp.getEventType()) {

                    case XmlPullParser.START_TAG:

                        // With namespace awareness on, getName gives the local name, so a prefixed
                        // tag still matches.
                        if (xpp.getName().equals("group_host")) {
                            Log.e("pars", "START_TAG,  group_host = " + xpp.getName());
                            save_group_host = true;
                        }

                        if (xpp.getName().equals("group_name")) {
                            Log.e("pars", "START_TAG,  group_name = " + xpp.getName());
                            save_group_name = true;
                        }

                        if (xpp.getName().equals("premium")) {
                            Log.e("pars", "START_TAG,  premium = " + xpp.getName());
                            save_premium = true;
                        }

                        break;

                    case XmlPullParser.TEXT:

                        if (save_group_host) {

                            group_host = xpp.getText();
                            Log.e("pars", "TEXT_TAG,  group_host = "
                                    + group_host);
                            save_group_host = false;
                        }

                        if (save_group_name) {
                            group_name = xpp.getText();
                            Log.e("pars", "TEXT_TAG,  group_name = "
                                    + group_name);
                            save_group_name = false;
                        }
                        if (save_premium) {

                            premium = xpp.getText();
                            Log.e("pars", "TEXT_TAG, premium = " + premium);
                            save_premium = false;

                            // Example: group_name "A", then group_host "h", then premium "0" give
                            // a Region with region A, address h and premium 0; the held name and
                            // host stay until overwritten.
                            regions.add(new Region(group_name, group_host, premium));

                        }


                        break;
                }

                xpp.next();
            }

            // Posted to the main thread because it updates views. An empty list is told as a server
            // failure and not kept, so the next resume fetches it again; a saved index beyond the
            // list falls back to the first region.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {

                    // Empty when the response held no premium element.
                    if (regions.isEmpty()) {
                        load.dismiss();
                        CustomDialog serverError = new CustomDialog(realizationActivity, R.layout.warning_server);
                        serverError.show();
                        return;
                    }
                    ICSOpenVPNApplication.getInstance().setListServers(regions);
                    Log.e("doProcess", "REGION  = " + regions.get(0).getAddress()
                            + " " + regions.get(0).getRegion()
                            + regions.get(0).getPremium());
                    Log.d("pars", "END_DOCUMENT");

                    // With three regions and a saved index of 5, region 0 is shown and selected.
                    save_position_region = realizationActivity.preferences.getInt("save_position_region", 0);
                    if (save_position_region >= regions.size()) {
                        save_position_region = 0;
                    }

                    Log.e("Regions", " " + regions);

                    regiontext.setText(regions.get(save_position_region).getRegion());
                    ICSOpenVPNApplication.getInstance().setSelectedRegion(regions.get(save_position_region));

                    load.dismiss();

                }
            });


        } catch (Exception e) {
            // Any failure, from opening the stream to a parse error, ends here; the server error
            // dialog is shown on the UI thread through the activity.
            e.printStackTrace();
            load.dismiss();
            realizationActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    CustomDialog serverError = new CustomDialog(realizationActivity, R.layout.warning_server);
                    serverError.show();
                }
            });

        }

    }
}
