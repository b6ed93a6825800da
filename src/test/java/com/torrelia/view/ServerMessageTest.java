/*
 * Checks the message the server config can carry. On app start a dialog shows pmsg, confirming it
 * saves pid, and ptype decides what OK does next. A saved pid stops the same message from showing
 * on the next start.
 */
package com.torrelia.view;

import static com.torrelia.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.torrelia.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerMessageTest {
	private FrmHomeTorreliaApp home;

	@After
	public void restore() {
		AppDriver.restoreConfig();
	}

	/** Starts the app with the given message in the config, checks it is shown and taps OK. */
	private void startAndConfirm(String pid, String ptype) {
		server().config.put("pid", pid);
		server().config.put("ptype", ptype);
		home = AppDriver.startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server().config.get("pmsg"), shadowOf(dialog).getMessage().toString());
		AppDriver.tap(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(pid, home.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("key_pid", null));
	}

	@Test
	public void messageButtons() {
		startAndConfirm("7", "1");
		// ptype 1 only closes the dialog, 2 opens the news link, and 3 opens a share chooser
		// wrapping ACTION_SEND.
		assertNull(shadowOf(home).getNextStartedActivity());

		startAndConfirm("8", "2");
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server().baseUrl() + "/news", link.getDataString());

		startAndConfirm("9", "3");
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void messageShownOncePerPid() {
		startAndConfirm("7", "1");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Reloading settings from preferences gives the next start the saved pid, so no new dialog
		// is created and the latest dialog is still the first one.
		UIApplication.loadSettings(home.getApplicationContext()); // as the next start reads the saved pid
		AppDriver.startApp();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}
}
