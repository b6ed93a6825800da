/*
 * Each of the three methods only writes its arguments to DebugLog under a fixed tag; the Context
 * parameters are never read and nothing is started or opened.
 */
package com.torrelia.util;

import android.content.Context;

import com.torrelia.model.Category;

public class ActivityLauncher {

	public static void openCategory(Context context, Category category) {
		DebugLog.logMessage("ActivityLauncher", "openCategory " + category.getID() + " " + category.getName());
	}

	public static void openWithTitle(Context context, String keyword, String title) {
		DebugLog.logMessage("ActivityLauncher", "openWithTitle " + keyword + " " + title);
	}

	public static void openLink(Context mainActivity, String msgPlayer) {
		DebugLog.logMessage("ActivityLauncher", "openLink " + msgPlayer);
	}
}
