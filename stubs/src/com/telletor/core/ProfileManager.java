/*
 * Stand-in for the VPN engine's profile store (the engine can't run here): profiles by name,
 * each an OpenVPN configuration file. It keeps no mark of the connected one.
 */
package com.telletor.core;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProfileManager {

	private static ProfileManager instance;

	private final Map<String, File> profiles = new HashMap<String, File>();

	public static synchronized ProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProfileManager();
		}
		return instance;
	}

	public void clearManager() {
		profiles.clear();
	}

	public void addProfile(String name, File config) {
		profiles.put(name, config);
	}

	public File getProfileByName(String name) {
		return profiles.get(name);
	}

	/** Nothing to clear: the stand-in keeps no mark of the connected profile. */
	public static void setConntectedVpnProfileDisconnected(Context context) {
	}
}
