/*
 * Exercises the three video players with the extras the quality dialog passes. It checks playback
 * controls and time labels on MyPlayerPro, error reports sent to the test server, and the older
 * players starting their video. Robolectric's VideoView shadow plays nothing by itself, so the
 * tests set the duration and fire the prepared and error callbacks by hand.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.lib.MyPlayerPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** A player opened with the extras the quality dialog puts. */
	static <T extends Activity> T open(Class<T> type, String url, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("VIDEO", url);
		intent.putExtra("ID", id);
		intent.putExtra("NAME", "Episode 1");
		// setup() runs create, start and resume, so the returned player has already set its video
		// URI and registered its listeners.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String url(String file) {
		return AppDriver.server().baseUrl() + "/media/" + file;
	}

	/**
	 * Back must first ask for confirmation without finishing the player; only the positive button
	 * finishes it.
	 */
	static void backAndConfirm(Activity player) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to close video?", shadowOf(dialog).getTitle().toString());
		assertFalse(player.isFinishing());
		DetailTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}

	@Test
	public void myPlayerControlsAndExit() {
		MyPlayerPro player = open(MyPlayerPro.class, url("2031_720.mp4"), "2031");
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		ShadowVideoView media = shadowOf(video);
		assertEquals(url("2031_720.mp4"), media.getVideoURIString());
		assertEquals("Episode 1", player.getActionBar().getTitle().toString());

		// 600000 ms is ten minutes, shown as 10:00. Firing onPrepared by hand starts playback and
		// shows the control bar.
		media.setDuration(600000);
		media.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.line_group_control).getVisibility());
		assertEquals("10:00", DetailTest.text(player, R.id.time));
		assertEquals("00:00", DetailTest.text(player, R.id.time_current));

		ImageButton pause = (ImageButton) player.findViewById(R.id.pause);
		assertTrue(AppDriver.shows(pause.getDrawable(), R.drawable.ic_media_pause));
		// The pause button toggles playback and swaps its icon between pause and play.
		pause.performClick();
		assertFalse(video.isPlaying());
		assertTrue(AppDriver.shows(pause.getDrawable(), R.drawable.ic_media_play));
		pause.performClick();
		assertTrue(video.isPlaying());
		assertTrue(AppDriver.shows(pause.getDrawable(), R.drawable.ic_media_pause));

		video.seekTo(60000); // playback reached one minute
		// Rewind steps back 5 seconds (60000 to 55000 ms, 00:55) and fast forward steps ahead 15
		// seconds (55000 to 70000 ms, 01:10).
		player.findViewById(R.id.rew).performClick();
		assertEquals("00:55", DetailTest.text(player, R.id.time_current));
		player.findViewById(R.id.ffwd).performClick();
		assertEquals(70000, video.getCurrentPosition());
		assertEquals("01:10", DetailTest.text(player, R.id.time_current));
		SeekBar seek = (SeekBar) player.findViewById(R.id.mediacontroller_progress);
		// The seek bar works on a 0 to 1000 scale: 70000 of 600000 is 116.7, shown as 116. Moving
		// the bar to 500 seeks to half the duration, 300000 ms or 05:00.
		assertEquals(116, seek.getProgress());
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
		assertEquals(300000, video.getCurrentPosition());
		assertEquals("05:00", DetailTest.text(player, R.id.time_current));

		backAndConfirm(player);
	}

	@Test
	public void playerErrorReportsToServer() {
		// Clearing earlier reports stops reports from other tests from satisfying the wait.
		AppDriver.server().errorReports.clear();
		MyPlayerPro player = open(MyPlayerPro.class, url("2031_720.mp4"), "2031");
		// A MediaPlayer error on the newer player sends an error report naming the video id.
		shadowOf((VideoView) player.findViewById(R.id.videoview)).getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AppDriver.waitUntil("the error report", () -> reported("2031"));

		PlayerVideo_Old old = open(PlayerVideo_Old.class, url("2041_720.mp4"), "2041");
		shadowOf((VideoView) old.findViewById(R.id.videoView1)).getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The old player reports the same way for its own id.
		AppDriver.waitUntil("the old player's error report", () -> reported("2041"));
		// it hands the link to an outside player and closes
		Intent outside = shadowOf(old).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(url("2041_720.mp4"), outside.getDataString());
		assertTrue(old.isFinishing());
	}

	/**
	 * Matches the id between option=error&id= and the next &, so id 2031 does not match a report
	 * for 20310.
	 */
	static boolean reported(String id) {
		return AppDriver.server().errorReports.toString().contains("option=error&id=" + id + "&");
	}

	@Test
	public void olderPlayersPlayTheVideoExtra() {
		PlayVideo play = open(PlayVideo.class, url("1011_720.mp4"), "1011");
		VideoView video = (VideoView) play.findViewById(R.id.idvideoview);
		assertEquals(url("1011_720.mp4"), shadowOf(video).getVideoURIString());
		// PlayVideo is already playing before onPrepared; the prepared callback only hides its
		// progress bar.
		assertTrue(video.isPlaying());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, play.findViewById(R.id.video_progressbar).getVisibility());

		PlayerVideo_Old old = open(PlayerVideo_Old.class, url("1021_360.mp4"), "1021");
		video = (VideoView) old.findViewById(R.id.videoView1);
		assertEquals(url("1021_360.mp4"), shadowOf(video).getVideoURIString());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// PlayerVideo_Old starts only once prepared, and it hides its loading text as INVISIBLE
		// rather than GONE.
		assertTrue(video.isPlaying());
		assertEquals(View.INVISIBLE, old.findViewById(R.id.txtloading_player).getVisibility());
		backAndConfirm(old);
	}
}
