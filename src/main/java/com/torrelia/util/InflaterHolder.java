/*
 * Wraps an Activity and looks up its LayoutInflater system service once, in the constructor, into
 * a package-visible field.
 */
package com.torrelia.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

public class InflaterHolder {

	private Activity activity;
	LayoutInflater inflater;

	public InflaterHolder(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
