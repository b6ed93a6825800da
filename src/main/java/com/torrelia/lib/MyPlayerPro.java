/*
 * Plays the link passed in the launching intent in a full-screen VideoView with its own control
 * bar. onCreate binds the views and listeners, then playVideo sets the URI, and onPrepared starts
 * playback and shows the controls. show() makes the control bar and action bar visible and posts
 * SHOW_PROGRESS and a delayed FADE_OUT to PlayerHandler: the first refreshes the slider and time
 * labels at each whole second, and the second calls hideControls. The shared flags userSeeking and
 * controlsVisible decide whether refreshing and hiding go ahead. Both the Back key and the up
 * button open a confirmation dialog, and its OK button may load an interstitial ad before
 * finishing.
 */
package com.torrelia.lib;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.util.ActivityLauncher;
import com.torrelia.util.AdHelper;
import com.torrelia.util.DebugLog;
import com.torrelia.util.ServiceHandler;
import com.torrelia.util.UrlProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Formatter;
import java.util.Locale;

/**
 * Video player activity with its own playback controls (play/pause, seek,
 * rewind, fast forward and a progress slider) that hide after a timeout.
 */
public class MyPlayerPro extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * URL string from the "VIDEO" extra, parsed into a URI by playVideo and included in the error
	 * report from onError.
	 */
	private String videoLink;
	/**
	 * Value of the "ID" extra; onError sends the error fetch only when it is non-null and not the
	 * string "-1".
	 */
	private String videoId;
	private String videoName;
	private VideoView videoView;
	private ProgressBar loadingProgress;
	private ImageButton prevButton;
	private LinearLayout controlGroup;
	private ImageButton nextButton;
	private ImageButton pauseButton;
	private ImageButton rewindButton;
	private TextView currentTimeText;
	private TextView durationText;
	private ImageButton fastForwardButton;
	private ProgressBar progressBar;
	private ActionBar actionBar;
	/**
	 * True from onStartTrackingTouch until onStopTrackingTouch; while set, updateProgress returns
	 * 0 without touching views, hideControls leaves the bar up, and the SHOW_PROGRESS loop stops
	 * rescheduling.
	 */
	private boolean userSeeking;
	private boolean controlsVisible;
	private boolean multipleItems;

	/**
	 * bindViews hides next and prev only when this and multipleItems are both false; nothing in
	 * this class assigns either flag, so they keep their default of false.
	 */
	private boolean hasNeighbors;
	/**
	 * Set by onPause only when it actually paused a playing video, so onResume restarts playback
	 * only then and never starts a video the user had paused.
	 */
	private boolean pausedOnLeave;
	/**
	 * Writes into timeBuilder; formatTime empties the builder before each use, because the
	 * Formatter appends.
	 */
	Formatter formatter;
	StringBuilder timeBuilder;
	private InterstitialAd interstitialAd;

	/**
	 * Receives the FADE_OUT and SHOW_PROGRESS messages on the thread that created the activity.
	 */
	private Handler playerHandler = new PlayerHandler(this);

	// Refreshes the progress every half second once started
	private Handler progressRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateProgress();
			// Posting message 0 again makes the refresh loop keep itself going; it has no stop
			// condition of its own.
			sendEmptyMessageDelayed(0, 500L);
		}
	};

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the overlay feature lets the
		// action bar float over the video instead of shrinking it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_my_player);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set custom drawable
		int blackTransparent = Color.parseColor("#AA222222");

		// A translucent action bar background lets the video show through while the bar is
		// visible.
		actionBar.setBackgroundDrawable(new ColorDrawable(blackTransparent));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		videoView = (VideoView) this.findViewById(R.id.videoview);
		loadingProgress = (ProgressBar) findViewById(R.id.progressBar_cata);

		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnTouchListener(this);

		// Must run before playVideo, whose updatePauseButton and updateProgress calls read the
		// bound views.
		bindViews();

		Bundle extras = getIntent().getExtras();

		// Without extras nothing is loaded and the title keeps its default.
		if (extras != null) {
			videoLink = extras.getString("VIDEO").toString();
			DebugLog.logMessage("VideoControllerView", "----------" + videoLink);
			videoId = extras.getString("ID").toString();
			videoName = extras.getString("NAME").toString();
			actionBar.setTitle(videoName);
			// Only sets the URI; playback begins in onPrepared once the media is ready.
			if (videoLink != null)
				playVideo(videoLink);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			pausedOnLeave = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null && pausedOnLeave) {
			pausedOnLeave = false;
			videoView.start();
		}
		Log.d("VideoControllerView", "onResume");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * Bind view elements and their listeners to the UI
	 */
	private void bindViews() {

		controlGroup = (LinearLayout) this.findViewById(R.id.line_group_control);

		pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseClickListener);
			pauseButton.setEnabled(true);
		}

		fastForwardButton = (ImageButton) this.findViewById(R.id.ffwd);
		if (fastForwardButton != null) {
			fastForwardButton.setOnClickListener(fastForwardClickListener);
		}

		rewindButton = (ImageButton) this.findViewById(R.id.rew);
		if (rewindButton != null) {
			rewindButton.setOnClickListener(rewindClickListener);
		}

		// By default these are hidden.
		nextButton = (ImageButton) this.findViewById(R.id.next);
		// Next and prev stay visible only if one of the two flags is true.
		if (nextButton != null && (!multipleItems && !hasNeighbors)) {
			nextButton.setVisibility(View.GONE);
		}
		prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null && (!multipleItems && !hasNeighbors)) {
			prevButton.setVisibility(View.GONE);
		}

		progressBar = (ProgressBar) this.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null) {
			// Only a SeekBar gets the drag listener; a plain ProgressBar just displays progress.
			if (progressBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) progressBar;
				seeker.setOnSeekBarChangeListener(seekBarListener);
			}
			// A 0..1000 range gives per-mille resolution; updateProgress and onProgressChanged
			// both scale positions by this 1000.
			progressBar.setMax(1000);
		}

		durationText = (TextView) this.findViewById(R.id.time);
		currentTimeText = (TextView) this.findViewById(R.id.time_current);
		timeBuilder = new StringBuilder();
		formatter = new Formatter(timeBuilder, Locale.getDefault());
	}

	/**
	 * Show the controls on screen. They go away automatically after the
	 * given timeout, unless it is 0.
	 */
	public void show(int timeout) {
		// Only the call that reveals hidden controls refreshes the progress and moves focus to the
		// pause button.
		if (!controlsVisible) {
			updateProgress();
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}
			controlsVisible = true;
		}
		controlGroup.setVisibility(View.VISIBLE);
		showSystemUi();
		updatePauseButton();
		// Starts the SHOW_PROGRESS loop, which keeps the labels current while the bar is visible.
		playerHandler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = playerHandler.obtainMessage(FADE_OUT);
		// A timeout of 0 keeps the bar until something hides it; otherwise any pending fade is
		// replaced, so each tap restarts the countdown rather than keeping the earliest one.
		if (timeout != 0) {
			playerHandler.removeMessages(FADE_OUT);
			playerHandler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isControlsShowing() {
		return controlsVisible;
	}

	/**
	 * Remove the controller from the screen.
	 */
	public void hideControls() {
		try {
			playerHandler.removeMessages(SHOW_PROGRESS);
		} catch (IllegalArgumentException ex) {
		}
		// The bar stays up while the user drags or the video is paused or finished, so a stopped
		// video keeps its controls.
		if (!userSeeking && videoView.isPlaying()) {
			controlGroup.setVisibility(View.GONE);
			controlsVisible = false;
			hideSystemUi();
		}
	}

	/**
	 * Hide the action bar and the status bar
	 */
	public void hideSystemUi() {
		actionBar.hide();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Show the action bar and the status bar again
	 */
	@SuppressLint("NewApi")
	public void showSystemUi() {
		actionBar.show();
		// The mask limits the change to the FLAG_FULLSCREEN bit, which ends up cleared, undoing
		// hideSystemUi.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			togglePlayback();
			show(MEDIA_CONTROLLER_TIMEOUT);
		}
	};

	/**
	 * Delay in milliseconds that show() callers pass for the automatic hide.
	 */
	private static final int MEDIA_CONTROLLER_TIMEOUT = 3000;// 3 seconds
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	private void togglePlayback() {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
			updatePauseButton();
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// An hour-long timeout keeps the bar up during the drag, and removing SHOW_PROGRESS
			// stops the loop from moving the thumb under the finger.
			show(3600000);

			userSeeking = true;
			playerHandler.removeMessages(SHOW_PROGRESS);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (videoView == null || !fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			long duration = videoView.getDuration();
			// Maps the 0..1000 slider onto the media length; for example, a duration of 200000 ms
			// and progress 250 give 50000 ms.
			long newposition = (duration * progress) / 1000L;
			videoView.seekTo((int) newposition);
			if (currentTimeText != null)
				currentTimeText.setText(formatTime((int) newposition));
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// userSeeking must be cleared first, or updateProgress would return without refreshing
			// anything.
			userSeeking = false;
			updateProgress();
			updatePauseButton();
			show(MEDIA_CONTROLLER_TIMEOUT);

			playerHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	private View.OnClickListener rewindClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (videoView != null) {
				int pos = videoView.getCurrentPosition();
				// Jumps back 5 seconds from the current position; fast forward below jumps ahead
				// 15 seconds.
				pos -= 5000; // milliseconds
				videoView.seekTo(pos);
				updateProgress();

				show(MEDIA_CONTROLLER_TIMEOUT);
			}
		}
	};

	private View.OnClickListener fastForwardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (videoView != null) {
				int pos = videoView.getCurrentPosition();
				pos += 15000; // milliseconds
				videoView.seekTo(pos);
				updateProgress();

				show(MEDIA_CONTROLLER_TIMEOUT);
			}
		}
	};

	/**
	 * 3725000 ms gives 3725 s, shown as 1:02:05; 65000 ms has no hours and is shown as 01:05.
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		timeBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : formatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	private int updateProgress() {
		// Returns 0 here without touching any views.
		if (videoView == null || userSeeking) {
			return 0;
		}
		int position = videoView.getCurrentPosition();
		int duration = videoView.getDuration();
		if (progressBar != null) {
			// A duration of zero or less means the media has not reported its length, so the
			// slider keeps its old position; the long product matters beyond about 35 minutes,
			// where 1000 times the position passes the int range.
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
			}
			int percent = videoView.getBufferPercentage();
			// The buffer percentage 0..100 is scaled to the slider's 0..1000, so 40% becomes 400.
			progressBar.setSecondaryProgress(percent * 10);
		}

		if (durationText != null) {
			durationText.setText(formatTime(duration));
		}

		if (currentTimeText != null) {
			currentTimeText.setText(formatTime(position));
		}

		// The current position is handed back to PlayerHandler, which uses it to align the next
		// refresh.
		return position;
	}

	public void updatePauseButton() {
		if (pauseButton == null || videoView == null) {
			return;
		}

		if (videoView.isPlaying()) {
			pauseButton.setImageResource(R.drawable.ic_media_pause);
		} else {
			pauseButton.setImageResource(R.drawable.ic_media_play);
		}
	}

	/**
	 * Handler to allow the controls to delay, then fade in and out
	 * 
	 * @param player
	 *            The player activity.
	 */
	private static class PlayerHandler extends Handler {
		/**
		 * A static class holding the activity directly, so it reads the activity's fields and
		 * calls its methods through this reference.
		 */
		private final MyPlayerPro player;

		PlayerHandler(MyPlayerPro player) {
			this.player = player;
		}

		@Override
		public void handleMessage(Message msg) {
			if (player.videoView == null) {
				return;
			}

			int pos;
			switch (msg.what) {
			// Control fade out timer
			case FADE_OUT:
				player.hideControls();
				break;
			case SHOW_PROGRESS:
				pos = player.updateProgress();
				// The loop continues only while the bar is visible, the video plays and no drag is
				// in progress; show() restarts it.
				if (!player.userSeeking && player.controlsVisible
						&& player.videoView.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Waits until the next whole second of playback; at position 12300 ms the
					// delay is 700 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Only the initial press toggles the bar, so a single tap does not show and then hide it
		// again.
		if (action == MotionEvent.ACTION_DOWN) {
			if (!isControlsShowing()) {
				show(MEDIA_CONTROLLER_TIMEOUT);
			} else {
				hideControls();
			}
		}
		// Consuming the event keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The video is no longer playing, so the FADE_OUT that follows leaves the controls visible
		// for a replay.
		show(MEDIA_CONTROLLER_TIMEOUT);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		loadingProgress.setVisibility(View.GONE);
		// Opens a report screen carrying the device name and the failing link.
		ActivityLauncher.openWithTitle(this, "MyPlayer.onError()",
				AppState.deviceName + " with linkVideo=" + videoLink);

		if (videoId != null && !videoId.equals("-1")) {
			// The network fetch runs on its own thread rather than the UI thread.
			new Thread(new LinkFetchTask()).start();
		}

		// Returning false tells VideoView the error is not handled here, so its own error handling
		// runs.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (videoView != null) {
			videoView.start();
		}

		updatePauseButton();
		updateProgress();
		show(MEDIA_CONTROLLER_TIMEOUT);
		// The loading spinner is hidden only once playback can start, or in onError.
		loadingProgress.setVisibility(View.GONE);
	}

	class LinkFetchTask implements Runnable {

		@Override
		public void run() {
			ServiceHandler serviceHandler = new ServiceHandler();
			// Reports the failure for this video id through the error URL built from videoId.
			serviceHandler.fetch(UrlProvider.errorUrl(videoId), 1);
		}
	}

	public void playVideo(String videoLink) {
		// Parse or setup failures are printed and swallowed, leaving the activity open without
		// playback.
		try {
			Uri uri = Uri.parse(videoLink);
			videoView.setVideoURI(uri);
			videoView.requestFocus();
			updatePauseButton();
			updateProgress();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		// The up button asks for confirmation instead of navigating away at once.
		case android.R.id.home:
			showExitDialog(MyPlayerPro.this);
			return true;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		// Back is not passed to the superclass, so it opens the confirmation dialog instead of
		// finishing directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(MyPlayerPro.this);
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	private void loadInterstitialAd() {
		// The counter is bumped on every call, before any of the conditions below are checked.
		AdHelper.incrementAdCount();
		// All four conditions must hold; because of short-circuiting, consumeAdSlot is called only
		// when ads are enabled.
		if (AppState.adsEnabled == 1 && AdHelper.consumeAdSlot()
				&& AppState.adsType.equals("1")
				&& !AdHelper.isAdLimitReached()) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(AppState.adUnitIdAlt);

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

			interstitialAd.setAdListener(new AdListener() {
				public void onAdLoaded() {
					// Shows the ad as soon as it finishes loading.
					showLoadedAd();
				}

				public void onAdClosed() {
				}
			});
			interstitialAd.loadAd(adRequestBuilder.build());
		}

	}

	private void showLoadedAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	public void showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.warning);
		builder.setTitle("Do you want to close video?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The ad request starts and the activity finishes right after.
				loadInterstitialAd();
				activity.finish();

			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// Tapping outside the dialog dismisses it, just as Cancel does.
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

}
