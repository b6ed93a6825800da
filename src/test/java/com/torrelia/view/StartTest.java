/*
 * Robolectric tests of start-up through FrmSplash and UIApplication. They cover the version label,
 * moving on to home without an account, saving the domain setting, and restoring favourites from
 * backup files after the database is lost. They also cover how the config values old_package and
 * new_package make the splash offer an uninstall or launch another package. install() registers
 * fake launchable packages in the shadow package manager, and restore() calls
 * AppDriver.restoreConfig after every test.
 */
package com.torrelia.view;

import static com.torrelia.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppConstants;
import com.torrelia.config.AppState;
import com.torrelia.database.DatabaseManager;
import com.torrelia.model.Category;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The application Robolectric created for this test, shared by the preference, database and
	 * package-manager calls below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restore() {
		AppDriver.restoreConfig();
	}

	@Test
	public void splashShowsVersionLabel() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UIApplication);
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.txtversion)).getText().toString());
	}

	@Test
	public void startWithoutAccountGoesOn() {
		// An empty mail address stands for no signed-in account.
		AppState.userMail = "";
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		// Polls until the splash finishes; AppDriver.next then checks which screen it opened.
		AppDriver.waitUntil("the splash to move on", splash::isFinishing);
		AppDriver.next(splash, FrmHomeTorreliaApp.class);
	}

	@Test
	public void startSavesDomainForNextStart() {
		SharedPreferences domain = app.getSharedPreferences("domain", Context.MODE_PRIVATE);
		// Clearing the preferences first means any value read after startApp was written during
		// this start.
		domain.edit().clear().commit();
		AppDriver.startApp();
		String saved = domain.getString("use_domain", null);
		// The stored value must not be the plain address.
		assertNotEquals(server().baseUrl(), saved);
		// loadDomain and applyDomains overwrite these static fields. They are saved here and put
		// back in finally, so other tests in the same run keep their values even if an assertion
		// fails.
		String payload = AppConstants.secretPayload, ad = AppState.adUnitId, adAlt = AppState.adUnitIdAlt;
		try {
			UIApplication.loadDomain(app);
			UIApplication.applyDomains();
			// Reading the saved setting back yields the backend's address, so what the start
			// stored decodes to the server it talked to.
			assertEquals(server().baseUrl(), AppConstants.secretPayload);
		} finally {
			AppConstants.secretPayload = payload;
			AppState.adUnitId = ad;
			AppState.adUnitIdAlt = adAlt;
		}
	}

	@Test
	public void firstStartImportsFavouritesBackup() {
		// The app writes the backup files whenever it stores a favourite; a new install keeps them.
		DatabaseManager old = new DatabaseManager(app);
		old.insertFavorite(new Category("101", "The Silver Harbor", "i101", "0", "0", "0"));
		old.insertFavorite(new Category("201", "Harbor Lights", "i201", "0", "0", "1"));
		// Only the database is deleted; the backup files written by insertFavorite stay, so the
		// start must rebuild favourites from them.
		app.deleteDatabase("db_name.db");
		AppDriver.startApp();
		DatabaseManager db = new DatabaseManager(app);
		// Each favourite comes back under the value of its sixth constructor argument: "The Silver
		// Harbor" (built with "0") under "0", and "Harbor Lights" (id 201, built with "1") under
		// "1".
		ArrayList<Category> movies = db.getAllFavorites("0");
		ArrayList<Category> shows = db.getAllFavorites("1");
		assertEquals(1, movies.size());
		assertEquals("The Silver Harbor", movies.get(0).getName());
		assertEquals("201", shows.get(0).getID());
		// The "1" under fav_save records that the import ran.
		assertEquals("1", app.getSharedPreferences("key_need_load_fav", Context.MODE_PRIVATE).getString("fav_save", null));
	}

	@Test
	public void configPackagesAtStart() {
		install("com.example.oldbox");
		// The list is comma-separated. Only com.example.oldbox is installed, so the uninstall
		// intent below must name it rather than com.example.none.
		server().config.put("old_package", "com.example.none,com.example.oldbox");
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		AppDriver.waitUntil("the uninstall question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to uninstall old version?", shadowOf(dialog).getMessage().toString());
		// The positive button answers yes; the test expects an ACTION_DELETE intent with a
		// "package:" URI for the installed old package.
		AppDriver.tap(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent uninstall = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.oldbox", uninstall.getDataString());

		install("com.example.newbox");
		// The new package is installed and listed in new_package, so the next splash is expected
		// to start that package's launcher activity and finish itself.
		server().config.put("new_package", "com.example.newbox");
		FrmSplash next = Robolectric.buildActivity(FrmSplash.class).setup().get();
		AppDriver.waitUntil("the new package to start", () -> shadowOf(next).peekNextStartedActivity() != null);
		assertEquals("com.example.newbox", shadowOf(next).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(next.isFinishing());
	}

	@Test
	public void backOnUninstallQuestionOpensHomeOnce() {
		install("com.example.oldbox");
		server().config.put("old_package", "com.example.oldbox");
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		AppDriver.waitUntil("the uninstall question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Back is sent as a down and up pair, as a key press arrives on a device.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(FrmHomeTorreliaApp.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// A second started activity would mean home was opened twice for one back press.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * Registers pkg/pkg.Main with a MAIN/LAUNCHER filter so the package manager finds a launch
	 * entry for the package. For "com.example.oldbox" that gives the component
	 * com.example.oldbox/com.example.oldbox.Main.
	 */
	private void install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}
}
