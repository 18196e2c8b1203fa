/*
 * Stand-in for the VPN engine's service (a device-level service that can't run here; no tunnel is
 * made). Started with a profile, it reports connecting, then connected when the profile names a
 * remote host and port and its ca, cert and key files exist, else it reports that no VPN runs.
 * stopVPN() reports that no VPN runs and stops the service.
 */
package com.telletor.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telletor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OpenVPNService extends Service {

	public static final String EXTRA_PROFILE_NAME = "com.telletor.core.PROFILE_NAME";

	public class LocalBinder extends Binder {
		public OpenVPNService getService() {
			return OpenVPNService.this;
		}
	}

	public class Management {
		public boolean stopVPN() {
			mManagement = null;
			VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess,
					VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
			stopSelf();
			return true;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private Management mManagement;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String name = intent.getStringExtra(EXTRA_PROFILE_NAME);
		File config = ProfileManager.getInstance(this).getProfileByName(name);
		VpnStatus.updateStateString("CONNECTING", "", R.string.state_connecting,
				VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
		String problem = config == null ? "no profile " + name : check(config);
		if (problem == null) {
			mManagement = new Management();
			VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected,
					VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
		} else {
			VpnStatus.updateStateString("NOPROCESS", problem, R.string.state_noprocess,
					VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	public Management getManagement() {
		return mManagement;
	}

	/**
	 * What keeps the configuration from connecting, or null when nothing does.
	 */
	private static String check(File config) {
		boolean remote = false;
		int files = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(config))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] words = line.trim().split("\\s+");
				if (words[0].equals("remote")) {
					remote = words.length >= 3;
				} else if (words.length == 2 && (words[0].equals("ca") || words[0].equals("cert") || words[0].equals("key"))) {
					if (!new File(config.getParentFile(), words[1]).isFile()) {
						return "missing " + words[1];
					}
					files++;
				}
			}
		} catch (IOException e) {
			return e.toString();
		}
		return !remote ? "no remote host" : files < 3 ? "no ca, cert or key" : null;
	}
}
