/*
 * Keeps one lazily created shared instance that starts an EncryptedRequestTask for each fetchData
 * call and passes the decrypted result straight to the caller's listener. Only the latest task is
 * remembered, so cancelRequest stops the most recent request only.
 */
package com.torrelia.network;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class DataRequestManager {

	private static DataRequestManager instance;
	private EncryptedRequestTask task;

	public DataRequestManager(Context context) {

	}

	public static DataRequestManager getInstance(Context context) {
		// The Context is not stored, so it makes no difference which caller creates the instance
		// first.
		if (instance == null) {
			instance = new DataRequestManager(context);
		}
		return instance;
	}

	public void cancelRequest() {

		if (task != null) {
			task.cancel(true);
		}
	}

	public void fetchData(String requestKey, ResponseListener listener,ArrayList<NameValuePair> params) {
		task = new EncryptedRequestTask(listener, new ResultCallback() {

			@Override
			public void onResult(ResponseListener listener, String tag,
					String data) {
				listener.onResponse(data);
			}
		},params );
		task.execute(requestKey);
	}

}
