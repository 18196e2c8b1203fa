package com.telletor.telletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;
import com.telletor.core.OpenVPNService;
import com.telletor.server_api.WebServiceData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHost {

	private static String commentOf(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.textView5)).getText().toString();
	}

	private void createAccount(RealizationActivity activity, String name, String password, String mail) {
		((EditText) shown(activity).getView().findViewById(R.id.editText27)).setText(mail);
		submit(activity, name, password);
	}

	@Test
	public void createAccountChecksTheInputThenRegistersAndShowsTheLoginForm() throws Exception {
		RealizationActivity activity = startMain();
		shown(activity).getView().findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof CreateUserFragment);

		String[][] inputs = {{"", "pw", "a@mail.test"}, {"ann", "", "a@mail.test"}, {"ann", "pw", ""},
				{"ann smith", "pw", "a@mail.test"}, {"ann", "p w", "a@mail.test"}, {"ann", "pw", "ann.mail.test"}};
		int[] layouts = {R.layout.warning1, R.layout.warning_pass, R.layout.warning_mail, R.layout.error, R.layout.error, R.layout.error};
		String[] comments = {null, null, null, "Username has invalid symbols", "Password has invalid symbols", "The email address incorrect"};
		for (int i = 0; i < inputs.length; i++) {
			createAccount(activity, inputs[i][0], inputs[i][1], inputs[i][2]);
			assertEquals(layouts[i], dialogLayout());
			if (comments[i] != null) {
				assertEquals(comments[i], commentOf(ShadowDialog.getLatestDialog()));
			}
		}

		shown(activity).getView().findViewById(R.id.clickcheckBox2).performClick();
		createAccount(activity, "creator", "pw1", "creator@mail.test");
		waitFor("the login form", () -> shown(activity) instanceof LoginFragment);
		assertEquals(R.layout.success, ((CustomDialogSuccess) ShadowDialog.getLatestDialog()).resId);
		assertTrue(account().getBoolean("accountCreated", false));
		assertEquals("creator", account().getString("userName", ""));
		assertEquals("pw1", account().getString("userPass", ""));
		assertEquals("creator@mail.test", account().getString("userMail", ""));
		assertEquals(4, activity.listViewMenu.getAdapter().getCount());
		assertEquals("Quit", ((ArrayMenu) activity.listViewMenu.getAdapter().getItem(3)).name);
		assertEquals("creator", ((EditText) shown(activity).getView().findViewById(R.id.editText)).getText().toString());

		activity.changeFragment("CreateUserFragment");
		shadowOf(Looper.getMainLooper()).idle();
		createAccount(activity, "creator", "pw2", "other@mail.test");
		waitFor("the refusal", () -> dialogLayout() == R.layout.error);
		assertEquals("The username creator is already taken", commentOf(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void aFailedRegistrationClosesTheLoadingDialogAndTellsTheError() throws Exception {
		RealizationActivity activity = startMain();
		activity.changeFragment("CreateUserFragment");
		shadowOf(Looper.getMainLooper()).idle();
		failHandshakes();
		createAccount(activity, "unheard", "pw", "unheard@mail.test");
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the error", () -> dialogLayout() == R.layout.error);
		assertFalse(loading.isShowing());
		assertFalse(account().getBoolean("accountCreated", false));
	}

	@Test
	public void signInChecksTheInputAndTellsARefusalOrAnEmptyAnswer() throws Exception {
		register("refused", "right");
		RealizationActivity activity = startMain();
		shown(activity).getView().findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LoginFragment login = (LoginFragment) shown(activity);

		String[][] inputs = {{"", "pw"}, {"refused", ""}, {"re fused", "pw"}, {"refused", "p/w"}};
		int[] layouts = {R.layout.warning1, R.layout.warning_pass, R.layout.error, R.layout.error};
		for (int i = 0; i < inputs.length; i++) {
			submit(activity, inputs[i][0], inputs[i][1]);
			assertEquals(layouts[i], dialogLayout());
		}
		assertEquals("Password has invalid symbols", commentOf(ShadowDialog.getLatestDialog()));

		submit(activity, "refused", "wrong");
		waitFor("the refusal", () -> dialogLayout() == R.layout.custom);
		assertEquals("Wrong username or password", commentOf(ShadowDialog.getLatestDialog()));
		assertFalse(account().getBoolean("accountCreated", false));
		assertTrue(ICSOpenVPNApplication.getInstance().isDisplay_touch_event());

		login.doProcess(new WebServiceData("", "auth", "", login));
		assertEquals("Sorry, an error has occurred. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInSavesTheConfigurationAndTheConnectedVpnOpensTheStatus() throws Exception {
		List<Region> regions = loadServers();
		account().edit().putInt("save_position_region", 1).commit();
		RealizationActivity activity = startMain();
		connect(activity, "connector");
		waitForThreadsToEnd(LoginFragment.class);

		File dir = new File(app.getFilesDir(), "configuration");
		assertTrue(read(new File(dir, "ca.crt")).startsWith("-----BEGIN CERTIFICATE-----"));
		assertTrue(read(new File(dir, "maxt.crt")).startsWith("-----BEGIN CERTIFICATE-----"));
		assertTrue(read(new File(dir, "maxt.key")).startsWith("-----BEGIN PRIVATE KEY-----"));
		assertTrue(read(new File(dir, "config.ovpn")).contains("remote de.tunnel-host.example 1194"));
		assertTrue(account().getBoolean("accountCreated", false));
		assertFalse(account().getBoolean("check_box_save", true));
		assertEquals("", account().getString("userName", null));
		assertTrue(ICSOpenVPNApplication.getInstance().getNoSaveLogin());
		assertEquals("connector", activity.login);
		assertTrue(ICSOpenVPNApplication.getInstance().isConnected_vpn());
		assertEquals(regions.get(1), ICSOpenVPNApplication.getInstance().getSelectedRegion());
	}

	@Test
	public void theStatusFollowsTheVpnAndDisconnectStopsIt() throws Exception {
		loadServers();
		RealizationActivity activity = startMain();
		OpenVPNService service = connect(activity, "status");
		TextView state = activity.findViewById(R.id.txt_state);
		TextView address = activity.findViewById(R.id.textView12);
		assertEquals("Netherlands", ((TextView) activity.findViewById(R.id.textView13)).getText().toString());
		assertEquals(app.getString(R.string.connected), state.getText().toString());
		waitFor("the public address", () -> address.getText().toString().equals("127.0.0.1"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.connected), text(shadowOf(notifications).getAllNotifications().get(0)));

		activity.findViewById(R.id.linear_menu).performClick();
		assertEquals(View.VISIBLE, activity.listViewMenu.getVisibility());

		activity.findViewById(R.id.button5).performClick();
		waitFor("the login form", () -> shown(activity) instanceof LoginFragment && service.getManagement() == null);
		assertFalse(ICSOpenVPNApplication.getInstance().isConnected_vpn());
		waitFor("the disconnected notification", () -> shadowOf(notifications).getAllNotifications().size() == 1
				&& "disconnected".equals(text(shadowOf(notifications).getAllNotifications().get(0))));
		assertNull(activity.findViewById(R.id.txt_state));
	}

	private static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
