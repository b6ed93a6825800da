/*
 * Turns kids mode on before the app starts and checks that blocked titles are left out of the
 * movie grid, the TV-show grid and a box's title list, across paging. AppState statics are
 * snapshot at construction and restored after the test.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.GridView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KidsModeTest {
	private final Runnable restore = AppDriver.keepStatics(AppState.class);

	@After
	public void restoreStatics() {
		restore.run();
	}

	/**
	 * Opens a drawer section and returns that fragment's grid; sections 0, 1 and 3 are movies, TV
	 * shows and boxes.
	 */
	private static GridView open(FrmHomeTorreliaApp home, int section) {
		return (GridView) AppDriver.openSection(home, section).getView().findViewById(R.id.grid_category);
	}

	@Test
	public void kidsModeHidesBlockedTitles() {
		AppState.kidsMode = 1;
		FrmHomeTorreliaApp home = AppDriver.startApp();
		GridView movies = open(home, 0);
		AppDriver.waitUntil("the movies", () -> movies.getCount() >= 6);
		// Selecting the last cell loads the second page. With blocked titles removed the movies
		// total seven, without Lantern Keepers and Glass Mountain from the full list of nine.
		movies.setSelection(movies.getCount() - 1);
		AppDriver.waitUntil("the movies' second page", () -> movies.getCount() == 7);
		assertEquals(Arrays.asList("Midnight Ferry", "Northwind Express", "The Silver Harbor", "Paper Lanterns",
				"Salt and Stone", "Quiet Orchard", "Copper Valley"), AppDriver.texts(movies));

		GridView shows = open(home, 1);
		AppDriver.waitUntil("the TV shows", () -> shows.getCount() >= 6);
		shows.setSelection(shows.getCount() - 1);
		AppDriver.waitUntil("the TV shows' second page", () -> shows.getCount() == 7);
		// The blocked show Station Twelve must be absent once both pages are loaded.
		assertFalse(AppDriver.texts(shows).contains("Station Twelve"));

		GridView boxes = open(home, 3);
		AppDriver.waitUntil("the boxes", () -> boxes.getCount() == 2);
		// The first box opens FrmCatalogInBox, whose title list is filtered the same way.
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		FrmCatalogInBox box = AppDriver.next(home, FrmCatalogInBox.class);
		GridView titles = (GridView) box.findViewById(R.id.grid_category);
		AppDriver.waitUntil("the box titles", () -> titles.getCount() == 5);
		assertEquals(Arrays.asList("Northwind Express", "Harbor Lights", "Salt and Stone", "Midnight Ferry",
				"The Clockmakers"), AppDriver.texts(titles));
	}
}
