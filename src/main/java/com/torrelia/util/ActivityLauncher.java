package com.torrelia.util;

import android.content.Context;

import com.torrelia.model.Category;

public class ActivityLauncher {

	public static void openCategory(Context context, Category category) {
	}

	public static void openWithTitle(Context context, String keyword, String title) {
	}

	public static void openLink(Context mainActivity, String msgPlayer) {
	}
}
