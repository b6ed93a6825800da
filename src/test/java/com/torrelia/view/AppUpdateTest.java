/*
 * Tests the update prompt that the server's config triggers at start, and the download-and-install
 * path behind its positive button. @Before sets newversion so each start shows the prompt, and
 * @After puts back the config and AppState.newVersion. The install step ends the process, so two
 * tests install a security manager that turns that exit into an exception and records its status.
 */
package com.torrelia.view;

import static com.torrelia.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torrelia.AppDriver;
import com.torrelia.config.AppState;
import com.torrelia.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private String newVersion;
	private FrmHomeTorreliaApp home;

	@Before
	public void keep() {
		// AppState.newVersion is static and outlives the test, so it is saved here for restore to
		// put back.
		newVersion = AppState.newVersion;
		server().config.put("newversion", "2");
	}

	@After
	public void restore() {
		AppState.newVersion = newVersion;
		AppDriver.restoreConfig();
	}

	private AlertDialog startWithPrompt() {
		home = AppDriver.startApp();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message against msg_newversion keeps any other dialog from passing for the
		// prompt.
		assertEquals(server().config.get("msg_newversion"), shadowOf(prompt).getMessage().toString());
		return prompt;
	}

	@Test
	public void updatePromptButtons() {
		AlertDialog prompt = startWithPrompt();
		AppDriver.tap(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());

		// With require_newver set, the next start's prompt hides its negative button and can't be
		// cancelled.
		server().config.put("require_newver", "1");
		AlertDialog required = startWithPrompt();
		assertNotEquals(View.VISIBLE, required.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(required).isCancelable());
	}

	/** Stands in for the process's exit, which the installer step calls; the status lands in exit[0]. */
	private static void trapExit(final int[] exit) {
		// checkPermission is left empty so every other check passes, including the later
		// setSecurityManager(null) that removes this manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit trapped");
			}
		});
	}

	@Test
	public void updateDownloadsAndOpensInstaller() throws Exception {
		AlertDialog prompt = startWithPrompt();
		final int[] exit = { -1 };
		trapExit(exit);
		try {
			AppDriver.tap(prompt, AlertDialog.BUTTON_POSITIVE);
			AppDriver.waitUntil("the installer", () -> exit[0] == 0);
		} catch (SecurityException trapped) {
			assertEquals(0, exit[0]);
		} finally {
			System.setSecurityManager(null);
		}
		File apk = new File(AppUtils.getAltDownloadDir(home), "CartoonHD.apk");
		byte[] bytes = Files.readAllBytes(apk.toPath());
		// The file must have the served size and final byte, so a truncated or different download
		// fails.
		assertEquals(4096, bytes.length);
		assertEquals(4095 % 251, bytes[4095]);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void failedDownloadInstallsNothing() {
		// A missing path makes the download fail, so no exit and no installer are expected.
		server().config.put("link_newver", server().baseUrl() + "/missing.apk");
		AlertDialog prompt = startWithPrompt();
		final int[] exit = { -1 };
		trapExit(exit);
		try {
			AppDriver.tap(prompt, AlertDialog.BUTTON_POSITIVE);
			AppDriver.waitUntil("the download to end", () -> "Download Error".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(-1, exit[0]);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void emptyConfigShowsNoticeAndStartGoesOn() {
		// startApp still checks that the home screen is reached, and a notice toast is shown.
		server().emptyConfig = true;
		AppDriver.startApp();
		assertEquals("Check reddit.com/r/MovieHDLite if this version stops working", ShadowToast.getTextOfLatestToast());
	}
}
