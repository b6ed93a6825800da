package com.torrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.torrelia.backend.BackendServer;
import com.torrelia.backend.LocalBackendApp;
import com.torrelia.view.FrmHomeTorreliaApp;
import com.torrelia.view.FrmSplash;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: start at the splash, follow the screens it opens, wait for the server's answers. */
public final class AppDriver {
	private static final Map<String, String> CONFIG = new LinkedHashMap<String, String>(server().config);

	public static BackendServer server() {
		return LocalBackendApp.server;
	}

	/** Puts the server's config back as data.json has it, for tests that change it. */
	public static void restoreConfig() {
		server().emptyConfig = false;
		server().config.clear();
		server().config.putAll(CONFIG);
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

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	public static void tap(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
}
