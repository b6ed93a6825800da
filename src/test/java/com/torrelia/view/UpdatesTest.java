package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	@Test
	public void updatesSwitchTabs() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		MainTabsFragment updates = (MainTabsFragment) AppDriver.openSection(home, 2);
		GridView grid = (GridView) updates.getView().findViewById(R.id.grid_category);
		AppDriver.waitUntil("the newest movies", () -> grid.getCount() == 9);
		assertEquals("Midnight Ferry", AppDriver.texts(grid).get(0));
		MenuItem movies = AppDriver.menuItem(home, R.id.menu_movies);
		MenuItem shows = AppDriver.menuItem(home, R.id.menu_tvshow);
		assertEquals(R.drawable.menu_movie_set, shadowOf(movies.getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.menu_tv, shadowOf(shows.getIcon()).getCreatedFromResId());

		AppDriver.waitUntil("the last page", () -> updates.loaded);
		updates.onOptionsItemSelected(shows);
		AppDriver.waitUntil("the newest TV shows", () -> grid.getCount() == 8);
		assertEquals(Arrays.asList("The Clockmakers", "River Town Stories", "Station Twelve", "Harbor Lights",
				"Winter Garden", "The Long Field", "Blue Meadow", "Orchard Lane"), AppDriver.texts(grid));
		assertEquals(R.drawable.menu_movie, shadowOf(movies.getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.menu_tvsed, shadowOf(shows.getIcon()).getCreatedFromResId());
	}
}
