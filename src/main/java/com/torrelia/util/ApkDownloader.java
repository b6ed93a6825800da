/*
 * Downloads an update package on a background thread, then starts the system installer for it.
 * onPreExecute shows a non-cancelable horizontal progress dialog. doInBackground streams the URL
 * into a fixed file in the alternate download directory and publishes percent values, which
 * onProgressUpdate applies to the bar. onPostExecute either reports an error or opens the saved
 * file and then exits the process. The first execute argument is the URL, and a null download
 * result marks failure.
 */
package com.torrelia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ApkDownloader extends AsyncTask {
	private ProgressDialog progressDialog;
	private Activity activity = null;
	private Context context = null;

	public ApkDownloader(Activity act, Context ctx) {
		this.activity = act;
		this.context = ctx;
		// The dialog is created here, before execute, so onPreExecute can configure and show it.
		this.progressDialog = new ProgressDialog(this.context);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog.setMessage("Downloading file...");
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setMax(100);
		this.progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}

	protected String downloadApk(String... urls) {
		try {
			URL url = new URL(urls[0]);
			URLConnection connection = url.openConnection();
			connection.connect();
			// getContentLength returns -1 when the server omits the length, and the progress check
			// below handles that case.
			int lengthOfFile = connection.getContentLength();
			InputStream inputStream = new BufferedInputStream(
					url.openStream(), 8192);
			OutputStream outputStream = new FileOutputStream(
					AppUtils.getAltDownloadDir(this.context).getAbsolutePath()
							+ File.separator + "CartoonHD.apk");
			byte[] buffer = new byte[1024];
			long total = 0;
			while (true) {
				int count = inputStream.read(buffer);
				if (count == -1) {
					break;
				}
				total += count;
				// The percent is computed in long arithmetic before the cast, so 512000 of 1024000
				// bytes gives 50; when the length is unknown, no progress is published.
				if (lengthOfFile > 0)
					publishProgress(new String[] { "" + ((int) ((100 * total) / lengthOfFile)) });
				outputStream.write(buffer, 0, count);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			// The URL serves only as a non-null success marker, since installApk rebuilds the file
			// path itself.
			return urls[0];
		} catch (Exception e) {
			Log.w("Your_Tag",
					"Download Error", e);
		}
		return null;
	}

	protected void updateProgress(String... progress) {
		progressDialog.setProgress(Integer
				.parseInt(progress[0]));
	}

	protected void installApk(String result) {
		progressDialog.dismiss();
		// null: the download failed, so there is nothing to install
		if (result == null) {
			DebugLog.showToast(context, "Download Error", Toast.LENGTH_LONG);
			return;
		}
		Intent intent = new Intent(
				Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(AppUtils.getAltDownloadDir(
						context).getAbsolutePath()
						+ File.separator + "CartoonHD.apk")),
				"application/vnd.android.package-archive");
		activity
				.startActivity(intent);
		System.exit(0);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadApk((String[]) params);
	}

	@Override

	protected void onPostExecute(Object result) {
		installApk((String) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((String[]) values);
	}
}
