/*
 * Checks navigation across the app. Each drawer row opens its fragment and title, the back key
 * asks before exiting and can offer a share button, and each activity in the manifest starts with
 * the extras its callers pass. AppDriver.restoreConfig undoes server config edits after each test.
 */
package com.torrelia.view;

import static com.torrelia.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.lib.MyPlayerPro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigateTest {

	@After
	public void restore() {
		AppDriver.restoreConfig();
	}

	@Test
	public void drawerOpensEachSection() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		ListView drawer = (ListView) home.findViewById(R.id.listview_drawer);
		// Listed in drawer order; the count check fails the test if a row is added or removed.
		Class<?>[] screens = { MoviesFragment.class, TvShowFragment.class, MainTabsFragment.class,
				CategoryFragment.class, FavoritesFragment.class, DownloadsFragment.class, SettingsFragment.class };
		assertEquals(screens.length, drawer.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i], home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
			// The action bar title is the drawer adapter's item at the same position.
			assertEquals(drawer.getAdapter().getItem(i), home.getSupportActionBar().getTitle());
		}
	}

	@Test
	public void backAsksToExitAndShares() {
		AlertDialog plain = pressBack(AppDriver.startApp());
		assertEquals("Do you want to exit?", shadowOf(plain).getTitle().toString());
		// Without link_share in the config, the neutral Share button is not shown.
		assertNotEquals(View.VISIBLE, plain.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		// Adding link_share before the app starts gives the exit dialog a Share It! button.
		// Tapping it starts a chooser whose wrapped intent's text includes the link.
		server().config.put("link_share", "http://share.example/app");
		FrmHomeTorreliaApp home = AppDriver.startApp();
		AlertDialog dialog = pressBack(home);
		assertEquals("Share It!", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		AppDriver.tap(dialog, AlertDialog.BUTTON_NEUTRAL);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/app"));
	}

	/**
	 * Sends only a back key-down. The latest AlertDialog must then be showing, and it is returned
	 * for the caller to inspect.
	 */
	private static AlertDialog pressBack(Activity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void everyScreenOpensWithItsCallersExtras() throws Exception {
		String base = server().baseUrl();
		// Keyed by activity class name; each value alternates extra keys and their values, as that
		// screen's callers put them.
		Map<String, String[]> extras = new HashMap<String, String[]>();
		extras.put(FrmCatalogInBox.class.getName(), new String[] { "ID", "1", "NAME", "Staff Picks", "IMAGE", base + "/img/b1.png" });
		extras.put(FrmDetailContent.class.getName(), new String[] { "ID", "101", "NAME", "The Silver Harbor",
				"IMAGE", base + "/img/101.png", "BLOCK", "0", "TYPE", "0" });
		// The three player activities share the same video extras.
		String[] video = { "VIDEO", base + "/media/1011_720.mp4", "ID", "1011", "NAME", "Full movie" };
		extras.put(MyPlayerPro.class.getName(), video);
		extras.put(PlayVideo.class.getName(), video);
		extras.put(PlayerVideo_Old.class.getName(), video);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		// Ten activities are declared in the manifest, so a new one fails this count and needs its
		// extras added here.
		assertEquals(10, activities.length);
		for (ActivityInfo info : activities) {
			Intent intent = new Intent().setClassName(info.packageName, info.name);
			// Activities without an entry get an intent with no extras.
			String[] pairs = extras.containsKey(info.name) ? extras.get(info.name) : new String[0];
			for (int i = 0; i < pairs.length; i += 2) {
				intent.putExtra(pairs[i], pairs[i + 1]);
			}
			// Each activity is created, started and resumed, and then the looper is idled, so a
			// crash on startup with these extras fails the test.
			Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
