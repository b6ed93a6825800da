package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;


import com.torrelia.androidbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashShowsVersionLabel() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UIApplication);
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.txtversion)).getText().toString());
	}
}
