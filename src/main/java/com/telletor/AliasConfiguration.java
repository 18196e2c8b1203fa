package com.telletor;

import android.content.Context;
import android.content.Intent;

import com.telletor.core.OpenVPNService;
import com.telletor.core.ProfileManager;

import java.io.File;

/**
 * Takes the configuration that RealizationActivity.setConnect() wrote, files/configuration/config.ovpn,
 * as the VPN profile, and starts the VPN with it.
 */
public class AliasConfiguration {

	public AliasConfiguration(Context context, String profileName) {
		File config = new File(context.getFilesDir(), "configuration/config.ovpn");
		String name = profileName != null ? profileName : config.getName();
		ProfileManager.getInstance(context).addProfile(name, config);

		Intent intent = new Intent(context, OpenVPNService.class);
		intent.putExtra(OpenVPNService.EXTRA_PROFILE_NAME, name);
		context.startService(intent);
	}
}
