/*
 * Plays the video whose URL arrives in the "VIDEO" extra, in a VideoView with a MediaController. A
 * spinner and the action bar show until the player is prepared; then the bar hides and the window
 * goes fullscreen. Each touch switches between these two modes, and controlsVisible records which
 * one is on.
 */
package com.torrelia.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.torrelia.androidbox.R;
import com.torrelia.util.DebugLog;

public class PlayVideo extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener {
	VideoView videoView;
	MediaController mediaController;
	ProgressBar progressBar;
	private ActionBar actionBar;
	private String videoUrl;
	private String videoTitle = null;
	/**
	 * True while the action bar shows and the window is not fullscreen; onTouch reads it to pick
	 * the next mode.
	 */
	private boolean controlsVisible;
	String logTag = "Play Video";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
		actionBar = getActionBar();
		this.actionBar.setDisplayShowTitleEnabled(true);
		this.actionBar.setDisplayShowHomeEnabled(true);
		this.actionBar.setHomeButtonEnabled(true);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		// The extras must be present and carry "VIDEO", because the URL is read without checks.
		videoUrl = getIntent().getExtras().getString("VIDEO");
		DebugLog.logMessage(logTag,
				"----------" + videoUrl);
		videoView = (VideoView) findViewById(R.id.idvideoview);
		progressBar = (ProgressBar) findViewById(R.id.video_progressbar);

		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnTouchListener(this);
		// Starts in the visible state, matching the action bar shown before the player is
		// prepared.
		markControlsVisible();
		playVideo(videoUrl);
		
	}

	public void playVideo(String url) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		Uri video = Uri.parse(url);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(video);
		videoView.requestFocus();
		// Playback is requested at once; VideoView begins it after the source is prepared, and
		// then calls onPrepared.
		videoView.start();
	}

	public boolean isControlsVisible() {
		return controlsVisible;
	}

	public void markControlsVisible() {
		this.controlsVisible = true;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Returning false leaves the error unhandled here, so VideoView's own error handling runs.
		return false;
	}

	/**
	 * Once prepared, the bar is hidden and the window goes fullscreen, and controlsVisible follows.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		progressBar.setVisibility(View.GONE);
		actionBar.hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.controlsVisible = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (isControlsVisible()) {
			hideControls();
		} else {
			showControls();
		}
		// Returning false does not consume the touch, so VideoView still receives it.
		return false;
	}

	public void showControls() {

		actionBar.show();
		// With FULLSCREEN as the mask and FORCE_NOT_FULLSCREEN as the value, setFlags clears the
		// fullscreen bit, because the value has no bit inside that mask.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.controlsVisible = true;
	}
	public void hideControls() {
		actionBar.hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.controlsVisible = false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

}
