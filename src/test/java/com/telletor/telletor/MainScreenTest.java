package com.telletor.telletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;
import com.telletor.core.OpenVPNService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHost {

	private static List<String> rows(RealizationActivity activity) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < activity.listViewMenu.getAdapter().getCount(); i++) {
			rows.add(((ArrayMenu) activity.listViewMenu.getAdapter().getItem(i)).name);
		}
		return rows;
	}

	private static int screens(RealizationActivity activity) {
		return activity.getFragmentManager().getBackStackEntryCount();
	}

	@Test
	public void withoutAnAccountTheChoiceComesFirstAndEachRowOpensItsScreen() {
		RealizationActivity activity = startMain();
		assertEquals(Arrays.asList("Sign in", "Settings", "My Account", "Try it Free", "Quit"), rows(activity));
		assertTrue(shown(activity) instanceof SelectionLoginsFragment);

		Class<?>[] opened = {SelectionLoginsFragment.class, Settings.class, MyAccountFragment.class, CreateUserFragment.class};
		for (int row = 0; row < opened.length; row++) {
			clickRow(activity, row);
			assertTrue(opened[row].isInstance(shown(activity)));
		}
		int entries = screens(activity);
		clickRow(activity, 3);
		assertEquals(entries, screens(activity));

		clickRow(activity, 4);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withAnAccountTheLoginComesFirstAndQuitEndsTheApp() {
		account().edit().putBoolean("accountCreated", true).commit();
		RealizationActivity activity = startMain();
		assertEquals(Arrays.asList("Sign in", "Settings", "My Account", "Quit"), rows(activity));
		assertTrue(shown(activity) instanceof LoginFragment);

		clickRow(activity, 1);
		assertTrue(shown(activity) instanceof Settings);
		clickRow(activity, 0);
		assertTrue(shown(activity) instanceof LoginFragment);
		clickRow(activity, 3);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutANetworkRowsTellTheNetworkErrorButQuitStillQuits() {
		RealizationActivity activity = startMain();
		noNetwork();
		clickRow(activity, 1);
		assertEquals(R.layout.network_error, dialogLayout());
		assertTrue(shown(activity) instanceof SelectionLoginsFragment);

		clickRow(activity, 4);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backPopsTheScreensAndTheLastBackLeaves() {
		RealizationActivity activity = startMain();
		clickRow(activity, 2);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof SelectionLoginsFragment);
		assertEquals(-1, activity._position);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theChoiceOpensTheFormsAndEachScreensMenuButtonOpensTheMenu() {
		RealizationActivity activity = startMain();
		shown(activity).getView().findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof LoginFragment);
		assertEquals(0, activity._position);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		shown(activity).getView().findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof CreateUserFragment);
		assertEquals(3, activity._position);

		for (String screen : new String[] {"SelectionLoginsFragment", "settings", "loginFragment", "CreateUserFragment", "helpFragment", "myAccountFragment"}) {
			activity.changeFragment(screen);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, activity.listViewMenu.getVisibility());
			shown(activity).getView().findViewById(R.id.linear_menu).performClick();
			assertEquals(screen, View.VISIBLE, activity.listViewMenu.getVisibility());
			activity.menu.toggle();
		}
	}

	@Test
	public void myAccountShowsTheSavedNameAndMail() {
		account().edit().putBoolean("accountCreated", true).putString("userName", "ann").putString("userMail", "ann@mail.test").commit();
		RealizationActivity activity = startMain();
		clickRow(activity, 2);
		assertEquals("ann", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		assertEquals("ann@mail.test", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void helpShowsTheHelpScreen() {
		RealizationActivity activity = startMain();
		activity.changeFragment("helpFragment");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof HelpFragment);
		assertTrue(texts(shown(activity).getView()).startsWith("Menu\nHelp"));
	}

	@Test
	public void quitStopsTheRunningVpnFirstAndNotificationsGo() throws Exception {
		loadServers();
		RealizationActivity activity = startMain();
		assertEquals(KillNotificationsService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		OpenVPNService vpn = connect(activity, "quitter");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		clickRow(activity, 3);
		waitFor("the end", () -> activity.isFinishing() && vpn.getManagement() == null);
		assertFalse(ICSOpenVPNApplication.getInstance().isConnected_vpn());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		notifications.notify(1, new Notification());
		killNotifications.onTaskRemoved(null);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
