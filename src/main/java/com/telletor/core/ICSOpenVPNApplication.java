package com.telletor.core;

import android.app.Application;

import com.telletor.telletor.Region;

import java.util.List;

/**
 * The application: holds the state the screens share, the loaded server list, the selected
 * region and the connection flags.
 */
public class ICSOpenVPNApplication extends Application {

	private static ICSOpenVPNApplication instance;

	private List<Region> listRegions;
	private Region selectedRegion;
	private boolean connected_vpn;
	private boolean display_touch_event = true;
	private boolean noSaveLogin;
	private String connection_status;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ICSOpenVPNApplication getInstance() {
		return instance;
	}

	public void setListServers(List<Region> listRegions) {
		this.listRegions = listRegions;
	}

	/**
	 * The server list, null until one is loaded.
	 */
	public List<Region> getListRegions() {
		return listRegions;
	}

	public void setSelectedRegion(Region selectedRegion) {
		this.selectedRegion = selectedRegion;
	}

	public Region getSelectedRegion() {
		return selectedRegion;
	}

	public boolean isConnected_vpn() {
		return connected_vpn;
	}

	public void setConnected_vpn(boolean connected_vpn) {
		this.connected_vpn = connected_vpn;
	}

	public boolean isDisplay_touch_event() {
		return display_touch_event;
	}

	public void setDisplay_touch_event(boolean display_touch_event) {
		this.display_touch_event = display_touch_event;
	}

	public boolean getNoSaveLogin() {
		return noSaveLogin;
	}

	public void setNoSaveLogin(boolean noSaveLogin) {
		this.noSaveLogin = noSaveLogin;
	}

	public void setConnection_status(String connection_status) {
		this.connection_status = connection_status;
	}
}
