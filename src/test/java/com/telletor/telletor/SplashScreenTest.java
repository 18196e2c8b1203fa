package com.telletor.telletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;

import com.telletor.server_api.WebServiceData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppHost {

	/** The start: also the README's start command, which prints what the app shows. */
	@Test
	public void firstStartLoadsTheServerListThenOpensTheTerms() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		String shown = texts(splash.findViewById(android.R.id.content));
		System.out.println("SplashScreen shows:\n" + shown);
		assertTrue(shown.contains("Loading the server list"));

		// Peeking leaves the started intent queued, so the getNextStartedActivity call below still
		// finds it.
		waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		List<Region> regions = ICSOpenVPNApplication.getInstance().getListRegions();
		System.out.println("servers loaded: " + regions.size() + ", then it opens "
				+ shadowOf(splash).peekNextStartedActivity().getComponent().getShortClassName());
		assertEquals(4, regions.size());
		assertEquals("Netherlands", regions.get(0).getRegion());
		assertEquals("nl.tunnel-host.example", regions.get(0).getAddress());
		assertEquals("1", regions.get(3).getPremium());
		// Unlike peekNextStartedActivity, this takes the intent off the queue.
		assertEquals(TermsConditions.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		waitForThreadsToEnd(SplashScreen.class);
	}

	@Test
	public void acceptedTermsAreStoredAndSkippedOnTheNextStart() throws Exception {
		TermsConditions terms = Robolectric.buildActivity(TermsConditions.class).setup().get();
		// Accepting is expected to be remembered, so the second SplashScreen below goes to
		// RealizationActivity instead of TermsConditions as in the first test.
		terms.findViewById(R.id.Accept).performClick();
		assertEquals(RealizationActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
		assertTrue(terms.isFinishing());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(RealizationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOutdatedVersionIsToldAndItsOkFinishes() throws Exception {
		System.setProperty("stub.version", "1.9.0");
		try {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			waitFor("the outdated dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Your version is outdated", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work queued on the main thread by the click, so the finishing check below
			// sees its effect.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(splash.isFinishing());
			// The OK button only finishes the activity; no next screen is started.
			assertEquals(null, shadowOf(splash).getNextStartedActivity());
		} finally {
			System.clearProperty("stub.version");
		}
	}

	@Test
	public void withoutANetworkTheNetworkErrorIsShown() {
		noNetwork();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// No waitFor here: the network-error dialog must already be the latest one when setup()
		// returns.
		assertEquals(R.layout.network_error, ((CustomDialog) ShadowDialog.getLatestDialog()).resId);
	}

	@Test
	public void aFailedServerListOrVersionCheckShowsTheServerWarning() throws Exception {
		System.setProperty("stub.servers", "stubs/no-such-file.csv");
		try {
			Robolectric.buildActivity(SplashScreen.class).setup();
			waitFor("the server warning", () -> ShadowDialog.getLatestDialog() != null);
			assertEquals(R.layout.warning_server, ((CustomDialog) ShadowDialog.getLatestDialog()).resId);
		} finally {
			System.clearProperty("stub.servers");
		}

		noNetwork();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Hands an empty response for a region request straight to doProcess, bypassing the
		// network, and expects the same warning as the failed request above.
		splash.doProcess(new WebServiceData("", "region", "", splash));
		assertEquals(R.layout.warning_server, dialogLayout());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aServerThatFailsTheHandshakeShowsTheErrorDialog() throws Exception {
		failHandshakes();
		Robolectric.buildActivity(SplashScreen.class).setup();
		waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(R.layout.error, dialogLayout());
	}
}
