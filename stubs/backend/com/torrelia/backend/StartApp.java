// The start command (see README): launches the app at FrmSplash under Robolectric, as the phone
// would, against the backend replacement, and prints what the screens show on the way.
package com.torrelia.backend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.androidbox.R;
import com.torrelia.model.Category;
import com.torrelia.view.FrmHomeTorreliaApp;
import com.torrelia.view.FrmSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws InterruptedException {
		System.out.println("Backend replacement at " + LocalBackendApp.server.baseUrl());
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.txtversion)).getText());
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (next == null) {
			throw new IllegalStateException("The splash opened no screen");
		}
		FrmHomeTorreliaApp home = Robolectric.buildActivity(FrmHomeTorreliaApp.class, next).setup().get();
		ListView drawer = (ListView) home.findViewById(R.id.listview_drawer);
		System.out.println("Home screen: " + home.getSupportActionBar().getTitle() + "; drawer sections:");
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("  " + drawer.getAdapter().getItem(i));
		}
		GridView grid = (GridView) home.findViewById(R.id.grid_category);
		for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("First movies:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("  " + ((Category) grid.getAdapter().getItem(i)).getName());
		}
	}
}
