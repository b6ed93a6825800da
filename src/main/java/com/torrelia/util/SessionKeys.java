/*
 * Holds session flags and derives two 16-character key slices from the version and package fields
 * in AppState.
 */
package com.torrelia.util;

import android.content.Context;

import com.torrelia.config.AppState;

public class SessionKeys {
	static boolean sessionActive;
	static boolean keyReady;
	static boolean tokenRequested;

	public static void resetSession() {
		sessionActive = false;
		keyReady = false;
		tokenRequested = false;
		AppState.selectedItemIndex = -1;
	}

	public static void initKeys(Context context) {
		// Both slices come from the same AppUtils.md5 result of versionCode, versionName and
		// packageHash. The head takes characters 0 to 15 and the tail takes 5 to 20, so they
		// overlap, and the hash must be at least 21 characters long.
		AppState.derivedKeyHead = AppUtils
				.md5(new StringBuilder(String.valueOf(AppState.versionCode))
						.append(AppState.versionName)
						.append(AppState.packageHash).toString())
				.substring(0, 16);
		AppState.derivedKeyTail = AppUtils
				.md5(new StringBuilder(String.valueOf(AppState.versionCode)).append(AppState.versionName)
						.append(AppState.packageHash).toString()).substring(5,
						21);
	}

}
