/*
 * Plays one video full screen from the URL in the VIDEO intent extra, with a spinner and loading
 * text shown until the VideoView is prepared. On a playback error it reports the ID extra through
 * a fetch on a background thread. It then tries to hand the URL to an external player, first by
 * explicit activity and then by package and video MIME type, and finishes the activity.
 * savedPosition carries the playback position: onPause and onSaveInstanceState record it, onCreate
 * restores it from the saved bundle, and onResume seeks to it before starting.
 */
package com.torrelia.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockActivity;
import com.torrelia.androidbox.R;
import com.torrelia.util.DebugLog;
import com.torrelia.util.DialogHelper;
import com.torrelia.util.InflaterHolder;
import com.torrelia.util.ServiceHandler;
import com.torrelia.util.UrlProvider;

public class PlayerVideo_Old extends SherlockActivity {
	String TAG = "PlayerVideo_Old";
	String videoUrl;
	VideoView videoView;
	MediaController mediaController;
	ProgressBar progressBar;
	TextView loadingText;
	InflaterHolder inflaterHolder;
	String filmId;
	/**
	 * Milliseconds into the video; 0 plays from the start.
	 */
	int savedPosition = 0;
	/**
	 * Set to true in onCreate and cleared by the first touch down.
	 */
	boolean ready;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)// In case the activity is re-created,
		{

			// Read from the key written in onSaveInstanceState; onResume runs after onCreate and
			// seeks to this value, so playback continues where it stopped.
			savedPosition = savedInstanceState.getInt("position");
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.playervideo_old);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getSupportActionBar().hide();
		ready = true;
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		Intent i = getIntent();
		// Both the VIDEO and ID extras must be present; a missing bundle or key throws here,
		// before any view is set up.
		videoUrl = i.getExtras().getString("VIDEO").toString();
		DebugLog.logMessage(TAG, "----------" + videoUrl);
		filmId = i.getExtras().getString("ID").toString();
		videoView = (VideoView) findViewById(R.id.videoView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_player);
		loadingText = (TextView) findViewById(R.id.txtloading_player);
		// The loading indicators stay until onPrepared or an error hides them.
		progressBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		setupPlayer();
		inflaterHolder = new InflaterHolder(this);
	}

	private void setupPlayer() {
		try {
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			mediaController = new MediaController(PlayerVideo_Old.this);
			// Anchored to the video view so that the controls appear over it.
			mediaController.setAnchorView(videoView);
			Uri video = Uri.parse(videoUrl);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(video);
			videoView.requestFocus();

			videoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					progressBar.setVisibility(View.INVISIBLE);
					loadingText.setVisibility(View.INVISIBLE);
					// Playback starts as soon as the stream is prepared; onResume also calls start
					// when the activity comes back.
					videoView.start();

				}
			});
			videoView.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressBar.setVisibility(View.INVISIBLE);
					loadingText.setVisibility(View.INVISIBLE);
					// The report is sent before the handoff below and whatever its outcome. It
					// runs on its own thread, so this callback does not wait for it.
					new Thread(new StreamTask()).start();

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setPackage("com.mxtech.videoplayer.ad");
						intent.setClassName("com.mxtech.videoplayer.ad",
								"com.mxtech.videoplayer.ad.ActivityScreen");
						intent.setData(Uri.parse(videoUrl));
						startActivity(intent);
						finish();
					} catch (ActivityNotFoundException e) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setPackage("com.mxtech.videoplayer.pro");
							intent.setDataAndType(Uri.parse(videoUrl),
									"video/*");
							startActivity(intent);
							finish();
						} catch (ActivityNotFoundException e1) {
							// When neither external player is installed, the activity just closes
							// and false tells VideoView the error was not handled.
							finish();
							return false;
						}
					}
					// Returning true tells VideoView the error is handled, so it shows no error
					// dialog of its own.
					return true;
				}
			});

		} catch (Exception e) {
			// Any exception while the player is set up hides the loading indicators and closes the
			// activity.
			progressBar.setVisibility(View.INVISIBLE);
			loadingText.setVisibility(View.INVISIBLE);
			finish();
		}

		// When the video stops playing
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The timeout is in milliseconds, so the controls show only briefly at the end.
				mediaController.show(1);// hid media player when timeout=1
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// The position is captured before pausing so that onResume can seek back to it.
		savedPosition = videoView.getCurrentPosition();
		DebugLog.showToast(this, "onPause: " + savedPosition,
				Toast.LENGTH_SHORT);
		videoView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.showToast(this, "Resume: " + savedPosition,
				Toast.LENGTH_SHORT);
		videoView.seekTo(savedPosition);
		videoView.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// When the device configuration is changed, the Activity is re-created.
		// so we remember the previous position of player for continue play.
		savedPosition = videoView.getCurrentPosition();
		videoView.pause();

		// remember the playback position of media player
		outState.putInt("position", savedPosition);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is not passed to the superclass, so its default back handling never
			// starts and leaving is up to the confirm dialog.
			DialogHelper.showExitConfirm(this);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reports a failed stream by fetching the error URL built from filmId; onError runs it on a
	 * plain thread.
	 */
	class StreamTask implements Runnable {
		public StreamTask() {
		}

		@Override
		public void run() {
			new ServiceHandler().fetch(UrlProvider.errorUrl(filmId), 1);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, since true is returned for all actions; the first ACTION_DOWN
		// only clears ready.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (ready) {
				ready = false;

			}
			break;
		}
		case MotionEvent.ACTION_UP:
			break;

		}
		return true;
	}
}
