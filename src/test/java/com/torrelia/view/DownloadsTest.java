/*
 * Follows one video from the quality dialog's download button into the download manager, then
 * through the home screen's list of downloaded files, where it is played, shared to a chooser and
 * deleted. The shadow download manager only records requests, so the test writes the file itself
 * at the request's destination, as a finished download would leave it.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.lib.MyPlayerPro;
import com.torrelia.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	@Test
	public void downloadQueueListPlayDelete() throws IOException {
		FrmDetailContent detail = DetailTest.openDetail("101", "The Silver Harbor", "0", "0");
		// The neutral button of the quality dialog queues the download of the 720p link, titled
		// with the video's name.
		DetailTest.click(DetailTest.tapVideo(detail, 0), AlertDialog.BUTTON_NEUTRAL);
		Context app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		DownloadManager.Request request = manager.getRequest(0);
		assertEquals(AppDriver.server().baseUrl() + "/media/1011_720.mp4", shadowOf(request).getUri().toString());
		assertEquals("Full movie", shadowOf(request).getTitle().toString());
		// the download manager finishes: the file is at the request's destination
		File file = new File(AppUtils.getDownloadDir(app), "The Silver Harbor/Full movie.mp4");
		assertEquals(file.getAbsolutePath(), shadowOf(request).getDestination().getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[16]);
		}

		// The new file is listed as one row, with the video name on top and the title below it.
		FrmHomeTorreliaApp home = FavoritesTest.homeSection(5).get();
		GridView list = (GridView) home.findViewById(R.id.grid_category);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Full movie", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("The Silver Harbor", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		list.performItemClick(row, 0, 0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Full movie", shadowOf(options).getMessage().toString());
		// Neutral plays the file by its local path in the built-in player, with ID -1.
		DetailTest.click(options, AlertDialog.BUTTON_NEUTRAL);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(MyPlayerPro.class.getName(), play.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), play.getStringExtra("VIDEO"));
		assertEquals("-1", play.getStringExtra("ID"));
		// Positive offers the file to other video apps through a chooser.
		DetailTest.click(options, AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("video/*", view.getType());

		// Negative deletes the file, and the list refreshes to empty and shows its empty notice;
		// it comes last because the file is gone after it.
		DetailTest.click(options, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(file.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.txtIsEmpty).getVisibility());
	}
}
