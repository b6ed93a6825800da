/*
 * Robolectric tests of the Settings screen, which is reached from the home screen's drawer. Each
 * test opens it through openSettings, then drives one of its two lists: the toggle list
 * (listView2) or the contact list (listView1). The tests change the static AppState fields
 * kidsMode and keepScreenOn, so keep() copies them before each test and restore() writes them back
 * afterwards. openSettings must run before anything that reads home.
 */
package com.torrelia.view;

import static com.torrelia.AppDriver.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Copies of AppState.kidsMode and keepScreenOn taken before each test. Tapping the toggles and
	 * calling loadSettings overwrite those static fields, which would otherwise carry over into
	 * later tests.
	 */
	private int kids, screen;
	/**
	 * Set by openSettings. The tests later use it for shared preferences, started activities and
	 * the application, so openSettings must be called first.
	 */
	private FrmHomeTorreliaApp home;

	@Before
	public void keep() {
		kids = AppState.kidsMode;
		screen = AppState.keepScreenOn;
	}

	@After
	public void restore() {
		AppState.kidsMode = kids;
		AppState.keepScreenOn = screen;
		AppDriver.restoreConfig();
	}

	/** Starts the app and opens Settings from the drawer; returns the list with the given id. */
	private ListView openSettings(int list) {
		home = AppDriver.startApp();
		ListView drawer = (ListView) home.findViewById(R.id.listview_drawer);
		// Drawer row 6 is clicked with a null view. The resulting screen change is queued, which
		// is why the looper is idled before the lookup below.
		drawer.performItemClick(null, 6, 6);
		// Runs the work that the click queued on the main thread. Without it, the Settings lists
		// may not be on screen when findViewById looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) home.findViewById(list);
	}

	private static void tap(ListView list, int position) {
		// Passes the row's own view so the list's click listener receives it. The position doubles
		// as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean checked(ListView list, int position) {
		// Reads the chk_toggle_state checkbox inside the row. getChildAt only returns rows that
		// are laid out on screen, so the positions used here must be visible.
		return ((CheckBox) list.getChildAt(position).findViewById(R.id.chk_toggle_state)).isChecked();
	}

	@Test
	public void togglesSavedAndReadAtStart() {
		ListView toggles = openSettings(R.id.listView2);
		// Defaults expected at start: row 0 (saved as key_kidsmode) is off and row 1 (saved as
		// key_screenmode) is on.
		assertTrue(!checked(toggles, 0) && checked(toggles, 1));
		tap(toggles, 0);
		tap(toggles, 1);
		assertTrue(checked(toggles, 0) && !checked(toggles, 1));
		SharedPreferences setting = home.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The -1 default makes a missing key fail the check. A tap must store 1 for kids mode and
		// 0 for the screen setting.
		assertEquals(1, setting.getInt("key_kidsmode", -1));
		assertEquals(0, setting.getInt("key_screenmode", -1));
		// Sets the static fields to the opposite of what was saved. The assertions below can then
		// only pass if loadSettings really read the values back from preferences.
		AppState.kidsMode = 0;
		AppState.keepScreenOn = 1;
		UIApplication.loadSettings(home.getApplicationContext());
		assertEquals(1, AppState.kidsMode);
		assertEquals(0, AppState.keepScreenOn);
	}

	@Test
	public void mailAndShare() {
		// Set before the app starts, so the config the app fetches at start already carries this
		// link.
		server().config.put("link_share", "http://share.example/app");
		ListView contact = openSettings(R.id.listView1);
		String[] subjects = { "[CONTACT] Cartoon HD", "[REQUEST] Cartoon HD" };
		for (int i = 0; i < 2; i++) {
			tap(contact, i);
			// Contact rows 0 and 1 start a chooser, and the mail intent travels inside it as
			// EXTRA_INTENT. Row 0 should give the CONTACT subject and row 1 the REQUEST subject.
			Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", mail.getType());
			assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(subjects[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
		}
		tap(contact, 2);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/app"));

		// From here on, Robolectric throws ActivityNotFoundException when no installed activity
		// resolves an intent. That lets the test reach the app's path for a missing email client,
		// checked by the toast below.
		shadowOf(home.getApplication()).checkActivities(true);
		tap(contact, 0);
		assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
	}
}
