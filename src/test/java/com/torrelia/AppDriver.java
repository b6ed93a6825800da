package com.torrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.torrelia.backend.BackendServer;
import com.torrelia.backend.LocalBackendApp;
import com.torrelia.view.FrmHomeTorreliaApp;
import com.torrelia.view.FrmSplash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.function.BooleanSupplier;

/** Drives the app as a user does: start at the splash, follow the screens it opens, wait for the server's answers. */
public final class AppDriver {

	public static BackendServer server() {
		return LocalBackendApp.server;
	}

	/** Runs the main looper until the condition holds; answers come from background tasks. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches the app at its launcher screen and returns the home screen the splash opens. */
	public static FrmHomeTorreliaApp startApp() {
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		waitUntil("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash, FrmHomeTorreliaApp.class);
	}

	/** Builds the screen that `from` started last, checking that it is of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The screen's options menu as the window builds it; ABS wraps it and hands it to the screen and
	 * its shown fragments. Pending menu rebuilds run first, so this menu is the one the screen keeps.
	 */
	public static Menu optionsMenu(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps an item of that menu as the window does. */
	public static void tapMenuItem(Activity activity, Menu menu, int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a drawable on screen (menu icon, button image) was loaded from that resource. */
	public static boolean shows(Drawable drawable, int resource) {
		return drawable.getConstantState()
				== RuntimeEnvironment.getApplication().getResources().getDrawable(resource).getConstantState();
	}
}
