package com.torrelia.view;

import static org.junit.Assert.assertEquals;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Test
	public void startReachesHome() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		ListView drawer = (ListView) home.findViewById(R.id.listview_drawer);
		assertEquals(7, drawer.getAdapter().getCount());
	}
}
