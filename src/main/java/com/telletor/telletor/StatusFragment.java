/*
 * Connection screen that shows the selected region and follows VPN state changes while it is
 * resumed. Each state maps to a label, a status notification, or a return to the login fragment.
 * It shares the connected flag and the connection status with the ICSOpenVPNApplication singleton.
 * Disconnecting binds to OpenVPNService through a one-shot ServiceConnection that stops the VPN
 * and unbinds itself. onCreateView must run before stopVpnService(), because the ServiceConnection
 * is created there.
 */
package com.telletor.telletor;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;
import com.telletor.core.OpenVPNService;
import com.telletor.core.ProfileManager;
import com.telletor.core.VpnStatus;

public class StatusFragment extends Fragment implements  VpnStatus.StateListener {
private TextView stateTextView;
private TextView protectedIPTextView;
private TextView ipRegionTextView;

LinearLayout linear_menu;
Button disconnect_button;
/**
 * Set in onCreate by casting the host activity, so this fragment only works inside a
 * RealizationActivity.
 */
RealizationActivity realizationActivity;
protected OpenVPNService mService;
/**
 * Null until the first makeNotification() call, which is why DisconnectTask checks it before
 * cancelling.
 */
NotificationManager notificationManager;
ServiceConnection mConnection;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	realizationActivity = (RealizationActivity) getActivity();
	
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
		View v=inflater.inflate(R.layout.status_fragment, null);
		stateTextView = (TextView) v.findViewById(R.id.txt_state);
		protectedIPTextView = (TextView) v.findViewById(R.id.textView12);
		// Shows the selected region's address until ThreadIpGetter replaces it once the VPN
		// reports connected.
		protectedIPTextView.setText(ICSOpenVPNApplication.getInstance().getSelectedRegion().getAddress());
		stateTextView.setText(R.string.connecting);
		
		
		ipRegionTextView = (TextView) v.findViewById(R.id.textView13);
		ipRegionTextView.setText(ICSOpenVPNApplication.getInstance().getSelectedRegion().getRegion());
		
		
		
		
		linear_menu=(LinearLayout)v.findViewById(R.id.linear_menu);
		linear_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				 RealizationActivity realizationActivity = (RealizationActivity) getActivity();
				 realizationActivity.menu.showMenu();
				
			}
		});
		
		
		
		
		disconnect_button=(Button)v.findViewById(R.id.button5);
		// The disconnect work runs in DisconnectTask, off the UI thread.
		disconnect_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisconnectTask disconnectTask = new DisconnectTask();
				disconnectTask.execute();
				
			}
		});
		
		// Binding alone triggers the stop: once connected, this marks the profile disconnected,
		// stops the VPN through its management interface if it has one, and unbinds so the
		// connection is used only once.
		mConnection = new ServiceConnection() { // temporary serviceconnection for disconnect
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				// This is called when the connection with the service has been
				// established, giving us the service object we can use to
				// interact with the service.  Because we have bound to a explicit
				// service that we know is running in our own process, we can
				// cast its IBinder to a concrete class and directly access it.
				OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
				mService = binder.getService();
				
				ProfileManager.setConntectedVpnProfileDisconnected(getActivity()); // for remove mark of connected from profile manager
				if(mService != null){
					if(mService.getManagement() != null) mService.getManagement().stopVPN();     // stop the VPN
				}
				try{getActivity().unbindService(mConnection); // unbind for this connection
				}catch(Exception e){Log.e("doProcess", "eee");}
			}
		
			public void onServiceDisconnected(ComponentName arg0) {
				
			}
		};
		return v;	
}

/**
 * The connected flag is cleared first, before the bind, so the app reads as disconnected even if
 * binding fails.
 */
public void stopVpnService(){
	ICSOpenVPNApplication.getInstance().setConnected_vpn(false);
	Log.e("stopVpnService", "stopVpnService " );     
	try{  
		  Log.e("stopVpnService", "mConnection = " + mConnection );     
		  Intent intent = new Intent(getActivity().getApplication().getApplicationContext(), OpenVPNService.class);
		  intent.setAction("de.blinkt.openvpn.START_SERVICE");
		  // With flags 0 and no BIND_AUTO_CREATE, a service that is not running is not created, so
		  // onServiceConnected fires only for a live service.
		  getActivity().bindService(intent, mConnection, 0);
		   }catch (Exception e1) {
		  e1.printStackTrace();
		  }
}
	@Override
	public void onResume() {
	super.onResume();
  	// The listener is registered only between onResume and onPause, so states reported while
  	// paused never reach this screen.
  	VpnStatus.addStateListener(this);
  	ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
	}
	@Override
	public void onPause() {
	super.onPause();
	VpnStatus.removeStateListener(this);
	}

/**
 * Every call posts under the same id, so each message replaces the previous one instead of
 * stacking.
 */
public void makeNotification(String text) {
    notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
     
    int icon = R.drawable.ic_stat_vpn;   
    CharSequence tickerText = text;      
    long when = System.currentTimeMillis();
    Notification notification = new Notification(icon, tickerText, when);
         
	Intent notificationIntent = new Intent(getActivity(), RealizationActivity.class);
	// Tapping the notification brings the existing RealizationActivity forward instead of stacking
	// a new copy.
	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
	CharSequence contentTitle = getResources().getString(R.string.app);
	CharSequence contentText = text;
	notification.setLatestEventInfo(getActivity(), contentTitle, contentText, contentIntent);
	final int NOTIFICATION_ID = 9999; // this number is the ID to cancel notification 
	notificationManager.notify(NOTIFICATION_ID, notification);

	}

	@Override
public void updateState(String state, String logmessage, final int localizedResId, VpnStatus.ConnectionStatus level) {
// The callback may come from a non-UI thread, so all view and fragment changes are posted to the
// activity's UI thread.
realizationActivity.runOnUiThread(new Runnable() {
	public void run() {
		
		 // The switch uses the resource id, not the state string; assign_ip, add_routes and
		 // reconnecting all reuse the tcp_connect text.
		 switch (localizedResId) {
		case R.string.state_auth:
			makeNotification(getResources().getString(R.string.state_auth));
			break;
		// A failed login is handled like a dead VPN process: the label, the shared status and the
		// flag are reset and the login fragment returns.
		case R.string.state_auth_failed:
			stateTextView.setText(R.string.disconnected);
			ICSOpenVPNApplication.getInstance().setConnection_status("Disconnected");
			realizationActivity.changeFragment("loginFragment");
			ICSOpenVPNApplication.getInstance().setConnected_vpn(false);
			break;
		case R.string.state_tcp_connect:
			makeNotification(getResources().getString(R.string.state_tcp_connect));
			break;
		case R.string.state_resolve:
			stateTextView.setText(R.string.connecting);
			break;
		case R.string.state_connected:
			stateTextView.setText(R.string.connected);
			ICSOpenVPNApplication.getInstance().setDisplay_touch_event(true);
			Log.e("updateState Connected", "Connected");
			 // ThreadIpGetter shows "Updating..." at once, then fills in the fetched text from its
			 // own thread.
			 ThreadIpGetter threadIpGetter=new ThreadIpGetter(protectedIPTextView);
			 Thread t=new Thread(threadIpGetter);
			 t.start();
			 ICSOpenVPNApplication.getInstance().setConnected_vpn(true);
			 makeNotification(getResources().getString(R.string.connected));
			 break;
		case R.string.state_assign_ip:
			makeNotification(getResources().getString(R.string.state_tcp_connect));
			break;
		case R.string.state_add_routes:
			makeNotification(getResources().getString(R.string.state_tcp_connect));
			break;
		case R.string.state_connecting:
			makeNotification(getResources().getString(R.string.state_connecting));
			break;
		case R.string.state_disconnected:
			makeNotification("disconnected");
			break;
		case R.string.state_wait:
			makeNotification(getResources().getString(R.string.state_wait));
			break;
		case R.string.state_reconnecting:
			makeNotification(getResources().getString(R.string.state_tcp_connect));
			break;
		case R.string.state_exiting:
			makeNotification("disconnected");
			break;
		case R.string.state_get_config:
			makeNotification(getResources().getString(R.string.state_get_config));
			break;
		// No process and an unknown state fall through to the same reset.
		case R.string.state_noprocess:	
		case R.string.unknown_state:
			stateTextView.setText(R.string.disconnected);
			ICSOpenVPNApplication.getInstance().setConnection_status("Disconnected");
			realizationActivity.changeFragment("loginFragment");
			ICSOpenVPNApplication.getInstance().setConnected_vpn(false);
			break;
		default:
			break;
		}
	}


});
}

/**
 * Runs stopVpnService() and the fragment switch in the background, then reports the result from
 * onPostExecute on the UI thread.
 */
class DisconnectTask extends AsyncTask<Void, Void, Void> {
	
	@Override
	protected Void doInBackground(Void... params) {
		try{
			stopVpnService();
			realizationActivity.changeFragment("loginFragment");
			
			
			// This runs before onPostExecute, so the "disconnected" notification posted there is
			// the only one left.
			if(notificationManager!=null){			
				notificationManager.cancelAll();
			}
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	return null;
	}
protected void onPostExecute(Void result) {
	super.onPostExecute(result);

		
		makeNotification("disconnected");
		
}
}
}
