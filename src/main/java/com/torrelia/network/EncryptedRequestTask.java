/*
 * Runs one backend request off the main thread and passes the decrypted data field of the JSON
 * answer to a ResultCallback on the main thread. requestData adds a time parameter, posts the
 * parameters through ServiceHandler, reads data and decrypts it. The key is built from the same
 * timestamp that is sent. A null response or a JSONException yields null. deliverResult then hands
 * the listener, request key and result to the callback.
 */
package com.torrelia.network;

import android.os.AsyncTask;

import com.torrelia.config.AppConstants;
import com.torrelia.util.AppUtils;
import com.torrelia.util.CryptoUtils;
import com.torrelia.util.DebugLog;
import com.torrelia.util.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request to the backend and decrypts the data field of its answer.
 */
public class EncryptedRequestTask extends AsyncTask<String, Void, String> {

	private String loaderTag = "DataLoader";
	private ResultCallback resultCallback;
	private ResponseListener responseListener;
	private String requestKey;
	private ArrayList<NameValuePair> params;


	public EncryptedRequestTask(ResponseListener listener, ResultCallback callback, ArrayList<NameValuePair> params) {
		this.responseListener = listener;
		this.resultCallback = callback;
		this.params = params;
	}

	@Override
	protected String doInBackground(String... requestKey) {
		// Only the first key is kept; it is passed back to the callback as its tag.
		this.requestKey = requestKey[0];
		return requestData(requestKey);
	}

	@Override
	protected void onPostExecute(String data) {
		deliverResult(data);
	}

	protected String requestData(String... requestKey) {
		String decryptedResponseData = null;
		String jsonResponseData = null;
		String currentDate = currentTimestamp();
		// The same currentDate string is used for the key and sent as the time parameter, so both
		// sides have the value the key was derived from.
		String decryptionKey = buildKey("cthd" + currentDate);

		// The caller's list is changed in place, so passing one list to two tasks leaves it with
		// two time entries.
		this.params.add(new BasicNameValuePair("time", currentDate));

		ServiceHandler serviceHandler = new ServiceHandler();
		String jsonStr = serviceHandler.executeRequest(AppConstants.secretPayload, 2, this.params);
		if(jsonStr != null) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				jsonResponseData = json.getString("data");
				decryptedResponseData = CryptoUtils.decrypt(jsonResponseData, decryptionKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return decryptedResponseData;
	}

	protected void deliverResult(String data) {
		DebugLog.logMessage(loaderTag,">>"+data);
		if (resultCallback == null) {
			return;
		}
		// Any exception thrown by the callback or the listener is caught and printed, so it does
		// not stop the task.
		try {
			resultCallback.onResult(responseListener, requestKey, data);
			super.onPostExecute(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CURRENT TIME IN MELBOURNE AS A TEN DIGIT TIMESTAMP
	 */
	private String currentTimestamp() {
		Date date = new Date();
		String dateString = "";
		// hh is the 12-hour clock and the pattern has no AM/PM field, so 15:30 and 03:30 format to
		// the same text and parse back to the same time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		TimeZone timeZone = TimeZone.getTimeZone("Australia/Melbourne");
		dateFormat.setTimeZone(timeZone);
		dateString = dateFormat.format(date);
		// The Melbourne wall-clock text is parsed back in the device's default time zone, so the
		// millisecond value depends on that zone.
		Date today = new Date(dateString);
		long ms = today.getTime();
		String timeStamp = ms + "";
		// Cutting a 13-digit millisecond value to 10 digits gives whole seconds: 1700000000123
		// becomes 1700000000.
		return timeStamp.substring(0, 10);
	}

	/**
	 * BUILD THE KEY TO DECRYPT USING MD5
	 *
	 * @param text text to hash
	 * @return first 16 characters of the hash
	 */
	private String buildKey(String text) {
		// Keeps only the first 16 characters of the hash text as the decryption key.
		return AppUtils.md5(text).substring(0, 16);
	}


}
