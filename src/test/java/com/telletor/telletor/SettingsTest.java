package com.telletor.telletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.R;
import com.telletor.core.ICSOpenVPNApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHost {

	@Test
	public void thePickerShowsTheSavedRegionAndAPickSavesAndSelectsIt() {
		List<Region> regions = loadServers();
		account().edit().putInt("save_position_region", 1).commit();
		RealizationActivity activity = startMain();
		clickRow(activity, 1);
		TextView region = activity.findViewById(R.id.editTextregion);
		assertEquals("Germany", region.getText().toString());

		region.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = picker.findViewById(R.id.listView3);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(regions.get(i).getRegion(), ((TextView) row.findViewById(R.id.weekofday)).getText().toString());
			ImageView mark = row.findViewById(R.id.imageView11);
			if (i == 1) {
				assertEquals(R.drawable.cb_on, shadowOf(mark.getDrawable()).getCreatedFromResId());
			} else {
				assertNull(mark.getDrawable());
			}
		}

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertFalse(picker.isShowing());
		assertEquals("Japan", region.getText().toString());
		assertSame(regions.get(2), ICSOpenVPNApplication.getInstance().getSelectedRegion());
		SharedPreferences saved = account();
		assertEquals(2, saved.getInt("save_position_region", 0));
		assertEquals("Japan", saved.getString("region", ""));
		assertEquals("jp.tunnel-host.example", saved.getString("address", ""));
		assertEquals("1", saved.getString("premium", ""));

		activity.findViewById(R.id.regional).performClick();
		assertEquals(R.layout.choseglobal, dialogLayout());
	}

	@Test
	public void withNoListTheSavedRegionIsRebuiltAndTheListIsFetchedBehindTheLoadingDialog() throws Exception {
		account().edit().putInt("save_position_region", 2).putString("region", "United States")
				.putString("address", "us.tunnel-host.example").putString("premium", "1").commit();
		RealizationActivity activity = startMain();
		assertEquals("us.tunnel-host.example", ICSOpenVPNApplication.getInstance().getSelectedRegion().getAddress());

		clickRow(activity, 1);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(R.layout.loading_layout, dialogLayout());
		waitFor("the server list", () -> ICSOpenVPNApplication.getInstance().getListRegions() != null);
		List<Region> regions = ICSOpenVPNApplication.getInstance().getListRegions();
		assertEquals(4, regions.size());
		assertSame(regions.get(2), ICSOpenVPNApplication.getInstance().getSelectedRegion());
		assertEquals("United States", ((TextView) activity.findViewById(R.id.editTextregion)).getText().toString());
		assertFalse(loading.isShowing());
		waitForThreadsToEnd(Settings.class);
	}

	@Test
	public void aSavedIndexBeyondTheLoadedListFallsBackToTheFirstRegion() {
		List<Region> regions = loadServers();
		account().edit().putInt("save_position_region", 3).commit();
		RealizationActivity activity = startMain();
		assertSame(regions.get(0), ICSOpenVPNApplication.getInstance().getSelectedRegion());

		clickRow(activity, 1);
		assertEquals("Netherlands", ((TextView) activity.findViewById(R.id.editTextregion)).getText().toString());
		assertSame(regions.get(0), ICSOpenVPNApplication.getInstance().getSelectedRegion());
	}

	private static boolean loadingShows() {
		return ShadowDialog.getShownDialogs().stream()
				.anyMatch(dialog -> dialog.isShowing() && ((CustomDialog) dialog).resId == R.layout.loading_layout);
	}

	@Test
	public void anEmptyOrShorterFetchedListClosesTheLoadingDialog() throws Exception {
		account().edit().putInt("save_position_region", 2).commit();
		Path one = Files.write(Files.createTempFile("servers", ".csv"), "Germany,de.tunnel-host.example,0\n".getBytes());
		System.setProperty("stub.servers", "/dev/null");
		try {
			RealizationActivity activity = startMain();
			clickRow(activity, 1);
			waitFor("the server warning", () -> dialogLayout() == R.layout.warning_server);
			assertFalse(loadingShows());
			assertNull(ICSOpenVPNApplication.getInstance().getListRegions());

			System.setProperty("stub.servers", one.toString());
			clickRow(activity, 2);
			clickRow(activity, 1);
			waitFor("the server list", () -> ICSOpenVPNApplication.getInstance().getListRegions() != null);
			assertEquals("Germany", ((TextView) activity.findViewById(R.id.editTextregion)).getText().toString());
			assertFalse(loadingShows());
		} finally {
			System.clearProperty("stub.servers");
		}
	}
}
