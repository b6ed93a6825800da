/*
 * Robolectric test of the updates section. It first checks the newest movies and the menu icons
 * that mark the movies tab as chosen, then switches to the TV tab and checks the newest TV shows
 * and the swapped icons.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.GridView;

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
		// Drawer section 2 is expected to be the tabbed updates fragment.
		MainTabsFragment updates = (MainTabsFragment) AppDriver.openSection(home, 2);
		GridView grid = (GridView) updates.getView().findViewById(R.id.grid_category);
		AppDriver.waitUntil("the newest movies", () -> grid.getCount() == 9);
		assertEquals("Midnight Ferry", AppDriver.texts(grid).get(0));
		Menu menu = AppDriver.optionsMenu(home);
		// The "_set" drawable marks the movies tab as the chosen one, while the TV icon shows
		// unchosen.
		assertTrue(AppDriver.shows(menu.findItem(R.id.menu_movies).getIcon(), R.drawable.menu_movie_set));
		assertTrue(AppDriver.shows(menu.findItem(R.id.menu_tvshow).getIcon(), R.drawable.menu_tv));

		// The TV tab is tapped only once the fragment's loaded flag is set, so no movie page is
		// still pending when the listing changes.
		AppDriver.waitUntil("the last page", () -> updates.loaded);
		AppDriver.tapMenuItem(home, menu, R.id.menu_tvshow);
		AppDriver.waitUntil("the newest TV shows", () -> grid.getCount() == 8);
		assertEquals(Arrays.asList("The Clockmakers", "River Town Stories", "Station Twelve", "Harbor Lights",
				"Winter Garden", "The Long Field", "Blue Meadow", "Orchard Lane"), AppDriver.texts(grid));
		// After the switch the icons swap: movies shows unchosen and TV shows chosen.
		assertTrue(AppDriver.shows(menu.findItem(R.id.menu_movies).getIcon(), R.drawable.menu_movie));
		assertTrue(AppDriver.shows(menu.findItem(R.id.menu_tvshow).getIcon(), R.drawable.menu_tvsed));
	}
}
