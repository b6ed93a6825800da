/*
 * Robolectric test of the TV shows section: it loads two pages into the grid, checks the titles in
 * order, and checks that the filter and search menu items open their screens.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvShowsTest {
	@Test
	public void tvShowsListAndMenu() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		// Drawer section 1 is expected to be the TV shows fragment; the cast fails otherwise.
		TvShowFragment shows = (TvShowFragment) AppDriver.openSection(home, 1);
		GridView grid = (GridView) shows.getView().findViewById(R.id.grid_category);
		// At least a full first page is awaited; the local backend serves 6 titles per page.
		AppDriver.waitUntil("the first page", () -> grid.getCount() >= 6);
		// Selecting the last item moves the grid to its end, which is expected to make the
		// fragment request the next page. The wait below then expects 8 titles in total: 6 from
		// the first page and 2 from the second.
		grid.setSelection(grid.getCount() - 1);
		AppDriver.waitUntil("the second page", () -> grid.getCount() == 8);
		assertEquals(Arrays.asList("The Clockmakers", "River Town Stories", "Station Twelve", "Harbor Lights",
				"Winter Garden", "The Long Field", "Blue Meadow", "Orchard Lane"), AppDriver.texts(grid));

		// The options menu is rebuilt for each tap so the item is read from the menu as currently
		// shown.
		AppDriver.tapMenuItem(home, AppDriver.optionsMenu(home), R.id.menu_filter);
		assertEquals(FilterTVShowActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		AppDriver.tapMenuItem(home, AppDriver.optionsMenu(home), R.id.menu_search);
		assertEquals(FrmSearch.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
