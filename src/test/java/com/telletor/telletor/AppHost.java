package com.telletor.telletor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.R;
import com.telletor.core.VpnStatus;
import com.telletor.stubs.WebServiceStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the tests: the web-service stand-in, the service binding that
 * Robolectric leaves to the test, and the main looper that runs only when idled.
 */
public abstract class AppHost {

	protected Application app;
	protected ActivityController<RealizationActivity> controller;

	@Before
	public void startHost() throws Exception {
		WebServiceStandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Pauses the screens so that their VPN listeners go, and leaves the VPN stand-in not running. */
	@After
	public void stopHost() {
		if (controller != null) {
			controller.pause();
		}
		VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
	}

	/** Idles the main looper until done, for 15 seconds at most. */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Starts RealizationActivity as the app opens it, with KillNotificationsService's real binder. */
	protected RealizationActivity startMain() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KillNotificationsService.class),
				Robolectric.buildService(KillNotificationsService.class).create().get().onBind(null));
		controller = Robolectric.buildActivity(RealizationActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	protected SharedPreferences account() {
		return app.getSharedPreferences("check_box_save", Context.MODE_PRIVATE);
	}

	protected void noNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.conteiner_realization);
	}

	/** The texts a view shows, its own and its children's, one a line: what a person reads. */
	static String texts(View view) {
		StringBuilder shown = new StringBuilder();
		if (view instanceof TextView) {
			shown.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return shown.toString();
	}
}
