package com.telletor.telletor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;
import com.telletor.core.OpenVPNService;
import com.telletor.core.VpnStatus;
import com.telletor.stubs.WebServiceStandIn;

import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host's part for the tests: the web-service stand-in, the service binding that
 * Robolectric leaves to the test, and the main looper that runs only when idled.
 */
public abstract class AppHost {

	protected Application app;
	protected ActivityController<RealizationActivity> controller;
	protected KillNotificationsService killNotifications;
	private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();

	@Before
	public void startHost() throws Exception {
		WebServiceStandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Pauses the screens so that their VPN listeners go, and leaves the VPN stand-in not running. */
	@After
	public void stopHost() {
		HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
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

	/** Idles until no thread runs code of owner's inner classes: its background work has ended. */
	static void waitForThreadsToEnd(Class<?> owner) throws InterruptedException {
		waitFor("the threads of " + owner.getSimpleName() + " to end", () -> Thread.getAllStackTraces().values().stream()
				.flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$")));
	}

	/** Makes every HTTPS call fail its handshake, until the test ends. */
	static void failHandshakes() throws Exception {
		X509TrustManager distrusting = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				throw new CertificateException("untrusted");
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				throw new CertificateException("untrusted");
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] {distrusting}, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	/** Starts RealizationActivity as the app opens it, with KillNotificationsService's real binder. */
	protected RealizationActivity startMain() {
		killNotifications = Robolectric.buildService(KillNotificationsService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KillNotificationsService.class),
				killNotifications.onBind(null));
		controller = Robolectric.buildActivity(RealizationActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Three regions as the splash screen loads them. */
	protected static List<Region> loadServers() {
		List<Region> regions = Arrays.asList(new Region("Netherlands", "nl.tunnel-host.example", "0"),
				new Region("Germany", "de.tunnel-host.example", "0"), new Region("Japan", "jp.tunnel-host.example", "1"));
		ICSOpenVPNApplication.getInstance().setListServers(regions);
		return regions;
	}

	/** Registers an account on the web-service stand-in. */
	protected static void register(String name, String password) throws Exception {
		new URL("https://www.tunnel-host.example/webservices/v2/ws.php?request=registeruser&username=" + name
				+ "&password=" + password + "&email=" + name + "@mail.test").openStream().close();
	}

	/** Types the name and password into the shown form and presses its button. */
	static void submit(RealizationActivity activity, String name, String password) {
		View form = shown(activity).getView();
		((EditText) form.findViewById(R.id.editText)).setText(name);
		((EditText) form.findViewById(R.id.editText22)).setText(password);
		form.findViewById(R.id.button).performClick();
	}

	/** Plays the host for the VPN: starts the OpenVPNService that the app asked for, and lets it be bound. */
	protected OpenVPNService startVpn() throws Exception {
		waitFor("the VPN to be started", () -> {
			Intent started = shadowOf(app).peekNextStartedService();
			if (started != null && !started.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
				shadowOf(app).getNextStartedService();
			}
			return started != null && started.getComponent().getClassName().equals(OpenVPNService.class.getName());
		});
		Intent intent = shadowOf(app).getNextStartedService();
		OpenVPNService service = Robolectric.buildService(OpenVPNService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Signs in from the login form with a fresh account and brings the VPN up: the status screen shows. */
	protected OpenVPNService connect(RealizationActivity activity, String name) throws Exception {
		register(name, "secret");
		activity.changeFragment("loginFragment");
		shadowOf(Looper.getMainLooper()).idle();
		submit(activity, name, "secret");
		OpenVPNService service = startVpn();
		waitFor("the status screen", () -> shown(activity) instanceof StatusFragment);
		return service;
	}

	/** Clicks a row of the sliding menu. */
	static void clickRow(RealizationActivity activity, int position) {
		ListView menu = activity.listViewMenu;
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		shadowOf(Looper.getMainLooper()).idle();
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

	/** The layout of the dialog shown last (each of the app's dialogs keeps it in resId), 0 for none. */
	static int dialogLayout() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		try {
			return dialog == null ? 0 : dialog.getClass().getField("resId").getInt(dialog);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
