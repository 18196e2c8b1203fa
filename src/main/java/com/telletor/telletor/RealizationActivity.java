/*
 * Hosts the main screen: a sliding side menu whose taps pick which of several reused fragments
 * fills the content container. onCreate picks the active region, builds the menu, creates every
 * fragment once and binds a notification-cleanup service. Menu taps pass a network check, then go
 * to changeFragment, which swaps the container and pushes each swap onto the back stack. Quitting,
 * by menu or by back on the last stack entry, stops the VPN through statusFragment when it is up,
 * cancels notifications and ends the activity or process.
 */
package com.telletor.telletor;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telletor.AliasConfiguration;
import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;
import com.telletor.core.OpenVPNService;
import com.telletor.core.ProfileManager;
import com.telletor.core.VpnStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class RealizationActivity extends Activity implements VpnStatus.StateListener {

	protected OpenVPNService mService;
	ListView listViewMenu;
	ServiceConnection mConnection;

	LoginFragment loginFragment;
	SelectionLoginsFragment selectionLoginsFragment;
	CreateUserFragment createUserFragment;
	MyAccountFragment myAccountFragment;
	HelpFragment helpFragment;
	StatusFragment statusFragment;
	Settings settingsFragment;
	Context context;
	String login, pass;
	public static final String SETTINGS_FRAGMENT = "settings";
	public static final String SELECTION_LOGINS_FRAGMENT = "SelectionLoginsFragment";
	/**
	 * Menu position last acted on, so a second tap on the shown item does nothing. -1 means none;
	 * back navigation resets it, and SelectionLoginsFragment also writes it.
	 */
	int _position = -1;
	public SlidingMenu menu;
	MySimpleAdapter mySimpleAdapter;
	/**
	 * Read from the "accountCreated" preference; it fixes both the menu contents and how tap
	 * positions map to actions.
	 */
	boolean accountCreated;
	boolean vpnconnected = true;

	ArrayList<ArrayMenu> menus;

	List<Region> region;
	/**
	 * Shared "check_box_save" preferences, also read and edited by Settings for the saved region
	 * fields and index.
	 */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realization);

		context = this;
		final View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.navigation_menu2, null);

		getActionBar().hide();

		final ArrayMenu arrayMenu0 = new ArrayMenu(R.drawable.sign_ic,
				"Sign in");
		final ArrayMenu arrayMenu1 = new ArrayMenu(R.drawable.settings_ic,
				"Settings");
		final ArrayMenu arrayMenu2 = new ArrayMenu(R.drawable.account_ic,
				"My Account");
		final ArrayMenu arrayMenu3 = new ArrayMenu(R.drawable.tryit_ic,
				"Try it Free");
		final ArrayMenu arrayMenu4 = new ArrayMenu(R.drawable.help_ic, "Help");
		final ArrayMenu arrayMenu5 = new ArrayMenu(R.drawable.quit_ic, "Quit");

		preferences = getSharedPreferences("check_box_save", MODE_PRIVATE);
		accountCreated = preferences.getBoolean("accountCreated", false);

		region = ICSOpenVPNApplication.getInstance().getListRegions();

		// With a loaded region list, the saved index is used, or the first region when it is beyond
		// the list. Without one, a single region is rebuilt from the fields Settings saved, which
		// are empty strings until a region has been picked.
		if (region != null) {
			int saved = preferences.getInt("save_position_region", 0);
			ICSOpenVPNApplication.getInstance().setSelectedRegion(
					region.get(saved < region.size() ? saved : 0));
		} else {
			region = new ArrayList<Region>();
			region.add(new Region(preferences.getString("region", ""), preferences.getString(
					"address", ""), preferences.getString("premium", "")));
			ICSOpenVPNApplication.getInstance().setSelectedRegion(
					region.get(0));
		}

		// Help is never added. Without an account the list is Sign in, Settings, My Account, Try
		// it Free, Quit (positions 0 to 4). With one it is Sign in, Settings, My Account, Quit (0
		// to 3).
		menus = new ArrayList<ArrayMenu>();
		menus.add(arrayMenu0);
		menus.add(arrayMenu1);
		menus.add(arrayMenu2);
		if (!accountCreated) {
			menus.add(arrayMenu3);
		}
		menus.add(arrayMenu5);

		mConnection = new ServiceConnection() {

			public void onServiceConnected(ComponentName className,
										   IBinder service) {

				OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
				mService = binder.getService();

			}

			public void onServiceDisconnected(ComponentName name) {
			}

		};

		mySimpleAdapter = new MySimpleAdapter(this, menus);

		listViewMenu = (ListView) view.findViewById(R.id.menulistView);

		listViewMenu.setAdapter(mySimpleAdapter);

		((ViewGroup) listViewMenu.getParent()).removeView(listViewMenu);
		listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				accountCreated = preferences.getBoolean("accountCreated", false);
				ConnectivityManager cn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo nf = cn.getActiveNetworkInfo();

				// With no connected network only the quit positions are served; any other tap
				// shows the network error dialog.
				if (nf != null && nf.isConnected()) {
					if (!accountCreated) {
						// A tap on the item already shown is ignored; positions follow the
						// five-item list, so 4 is Quit.
						if (_position != position) {
							switch (position) {
								case 0:
									changeFragment(SELECTION_LOGINS_FRAGMENT);
									break;
								case 1:
									changeFragment(SETTINGS_FRAGMENT);

									break;
								case 2:
									changeFragment("myAccountFragment");

									break;
								case 3:
									changeFragment("CreateUserFragment");

									break;
								case 4:
									RealizationActivity.this.finish();

									break;
							}

						}

					} else {
						if (accountCreated) {
							// Here position 3 is Quit, and a repeated tap on it is still acted on
							// because of the _position == 3 test.
							if (_position != position || _position == 3) {
								switch (position) {


									case 0:

										if (ICSOpenVPNApplication.getInstance().isConnected_vpn()) {
											changeFragment("statusFragment");
										} else {
											changeFragment("loginFragment");
										}

										break;
									case 1:
										changeFragment(SETTINGS_FRAGMENT);

										break;
									case 2:

										changeFragment("myAccountFragment");

										break;
									case 3:

										// With the VPN up, stopping goes through QuitTask so it
										// runs off the main thread; otherwise the process is
										// killed right after finish().
										if (ICSOpenVPNApplication.getInstance().isConnected_vpn()) {

											QuitTask quitTask = new QuitTask();
											quitTask.execute();

										} else {
											if (statusFragment.notificationManager != null)
												statusFragment.notificationManager.cancelAll();
											Log.e("finish", "finish");
											finish();
											int pid = android.os.Process.myPid();
											android.os.Process.killProcess(pid);
										}
										break;

								}
							}
						}
					}
					// Recorded for every tap while online, including ignored repeats, and then the
					// menu is closed.
					_position = position;
					Log.e("onItemClick", "position = " + position + "  /  " + _position);
					menu.toggle();
				} else {
					// Offline, quitting still works: position 3 is Quit with an account and
					// position 4 without one, matching the two list layouts.
					if ((position == 3) && accountCreated) {

						if (ICSOpenVPNApplication.getInstance().isConnected_vpn()) {

							QuitTask quitTask = new QuitTask();
							quitTask.execute();

						} else {
							finish();
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);

						}
					} else if (position == 4 && !accountCreated) {
						finish();
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);

					} else {
						CustomDialog network = new CustomDialog(context, R.layout.network_error);
						network.show();
					}
				}

			}
		});

		// The left menu takes listViewMenu, which was detached from its inflated parent above
		// because a view can have only one parent.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setFadeEnabled(false);
		menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
		menu.setMenu(listViewMenu);

		// Each fragment is created once and reused by changeFragment, so all must exist before the
		// first changeFragment call below.
		statusFragment = new StatusFragment();
		loginFragment = new LoginFragment();
		selectionLoginsFragment = new SelectionLoginsFragment();
		createUserFragment = new CreateUserFragment();
		helpFragment = new HelpFragment();
		myAccountFragment = new MyAccountFragment();
		settingsFragment = new Settings();

		// This first screen becomes the single back stack entry that onBackPressed treats as the
		// last screen.
		if (!accountCreated) {

			changeFragment(SELECTION_LOGINS_FRAGMENT);
		} else {
			changeFragment("loginFragment");
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Local and separate from the mConnection field. Once bound, KillNotificationsService is
		// also started; losing the connection cancels the status notifications.
		final ServiceConnection mConnection = new ServiceConnection() {

			public void onServiceConnected(ComponentName className,
										   IBinder service) {
				((KillNotificationsService.KillBinder) service).service
						.startService(new Intent(RealizationActivity.this,
								KillNotificationsService.class));
			}

			public void onServiceDisconnected(ComponentName className) {
				if (statusFragment.notificationManager != null)
					statusFragment.notificationManager.cancelAll();
			}
		};

		bindService(new Intent(this, KillNotificationsService.class),
				mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Touch events are swallowed while the application has them disabled
		if (ICSOpenVPNApplication.getInstance().isDisplay_touch_event()) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}

	}

	/**
	 * Drops index 3, which is "Try it Free" only in the five-item list built without an account,
	 * and refreshes the adapter.
	 */
	public void removeTryFreeMenu() {

		menus.remove(3);
		mySimpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Each case replaces R.id.conteiner_realization and adds to the back stack, so one back press
	 * undoes one switch. "authenticating" and "statusFragment" both show statusFragment; an
	 * unknown name does nothing.
	 */
	public void changeFragment(String name) {
		FragmentManager fragmentManager = getFragmentManager();
		switch (name) {
			case SELECTION_LOGINS_FRAGMENT:
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, selectionLoginsFragment)
						.addToBackStack("aa").commit();
				break;
			case SETTINGS_FRAGMENT:
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, settingsFragment)
						.addToBackStack("aa").commit();
				break;
			case "loginFragment":
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, loginFragment).addToBackStack("aa")
						.commit();
				break;
			case "CreateUserFragment":
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, createUserFragment).addToBackStack("aa")
						.commit();
				break;
			case "authenticating":
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, statusFragment).addToBackStack("aa")
						.commit();
				break;
			case "helpFragment":
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, helpFragment).addToBackStack("aa")
						.commit();
				break;
			case "myAccountFragment":
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, myAccountFragment).addToBackStack("aa")
						.commit();
				break;
			case "statusFragment":
				fragmentManager.beginTransaction()
						.replace(R.id.conteiner_realization, statusFragment).addToBackStack("aa")
						.commit();
				break;
		}
	}


	/**
	 * Writes an OpenVPN client configuration for the selected region's address on port 1194, then
	 * clears ProfileManager and builds an AliasConfiguration with this activity.
	 */
	public void setConnect() {

		try {

			String config = "client\n" +
					"nobind\n" +
					"dev tun\n" +
					"proto tcp\n" +
					"connect-retry-max 10\n" +
					"connect-retry 0\n" +
					"connect-timeout 10\n" +
					"ping-restart 0\n" +
					"pull\n" +
					"redirect-gateway def1\n" +
					"ca ca.crt\n" +
					"cert maxt.crt\n" +
					"remote " + ICSOpenVPNApplication.getInstance().getSelectedRegion().getAddress() + " 1194 \n" +
					"key maxt.key";

			// If the configuration directory is missing the write throws an IOException that is
			// only logged, and the steps after the try still run.
			FileOutputStream fOut = new FileOutputStream(getFilesDir() + "/configuration" + "/" + "config.ovpn");
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(config);
			osw.flush();
			osw.close();
			Log.d("FILE", "File " + config);


		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.e("IOE", "ERROR " + ioe);
		}

		ProfileManager vpl = ProfileManager.getInstance(this);
		vpl.clearManager();

		new AliasConfiguration(this, null);

	}

	/**
	 * With one back stack entry, back exits: a running VPN is stopped on the main thread before
	 * finish(), otherwise the process is killed. Deeper, it pops one screen.
	 */
	@Override
	public void onBackPressed() {

		if (getFragmentManager().getBackStackEntryCount() == 1) {
			if (ICSOpenVPNApplication.getInstance().isConnected_vpn()) {
				statusFragment.stopVpnService();
				statusFragment.notificationManager.cancelAll();
				RealizationActivity.this.finish();

			} else {
				Log.e("finish", "finish");
				finish();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);

			}
		} else {
			// Reset so the next menu tap, on any item, is acted on.
			_position = -1;
			getFragmentManager().popBackStack();
		}

	}

	@Override
	public void updateState(String state, String logmessage, int localizedResId,
							VpnStatus.ConnectionStatus level) {
	}

	/**
	 * Stops the VPN on a background thread; any exception is printed and swallowed, so
	 * onPostExecute still cancels notifications and finishes on the main thread.
	 */
	class QuitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				statusFragment.stopVpnService();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (statusFragment.notificationManager != null)
				statusFragment.notificationManager.cancelAll();
			Log.e("Exit", "Exit");
			RealizationActivity.this.finish();

		}
	}

	/**
	 * System.exit(0) ends the whole process whenever this activity is destroyed, including by
	 * finish() from the quit paths.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.e("RealizationActivity", "onDestroy");
		if (statusFragment.notificationManager != null)
			statusFragment.notificationManager.cancelAll();
		System.exit(0);
	}

}
