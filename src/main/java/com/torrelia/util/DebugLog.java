/*
 * Thin wrappers over the Android debug log and Toast; showToast must run on the UI thread, as any
 * Toast must.
 */
package com.torrelia.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DebugLog {

	public static void logMessage(String tag, String message) {
		Log.d(tag, message);
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

}
