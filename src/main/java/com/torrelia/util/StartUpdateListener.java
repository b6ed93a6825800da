/*
 * Handles OK on the required, non-cancelable update dialog in the same way as
 * ConfirmUpdateListener: it starts ApkDownloader on AppState.newVersionLink only when the link is
 * not null.
 */
package com.torrelia.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.torrelia.config.AppState;

class StartUpdateListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	StartUpdateListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ApkDownloader downloader = new ApkDownloader(this.activity,
				this.activity);
		if (AppState.newVersionLink != null) {
			downloader.execute(new String[] { AppState.newVersionLink });
		}
	}
}
