package com.torrelia.util;

import android.content.Context;

public class DebugLog {

	public static void logMessage(String tag, String message) {
	}

	public static void showToast(Context context, String message, int duration) {
	}

}
