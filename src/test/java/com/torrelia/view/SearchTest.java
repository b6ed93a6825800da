/*
 * Drives the search screen opened from the home menu. An empty query shows nothing and no spinner
 * or retry area. Word queries match titles, and a broad query pages through results until the last
 * page. Results come from the test server in pages of six.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static FrmSearch openSearch() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		AppDriver.tapMenuItem(home, AppDriver.optionsMenu(home), R.id.menu_search);
		return AppDriver.next(home, FrmSearch.class);
	}

	@Test
	public void searchHarborAndEmptyQuery() {
		FrmSearch search = openSearch();
		GridView grid = (GridView) search.findViewById(R.id.grid_category);
		// Submitting an empty query makes no request, so the grid stays empty with the progress
		// bar and retry area hidden.
		search.searchView.setQuery("", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getCount());
		assertEquals(View.GONE, search.findViewById(R.id.progressBar_cata).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.Rela_retry_film).getVisibility());

		// One word matches both titles that contain it.
		search.searchView.setQuery("harbor", true);
		AppDriver.waitUntil("the results", () -> grid.getCount() > 0);
		assertEquals(Arrays.asList("The Silver Harbor", "Harbor Lights"), AppDriver.texts(grid));

		// The two-word query matches only The Silver Harbor, which drops Harbor Lights from the
		// results.
		search.searchView.setQuery("silver harbor", true);
		AppDriver.waitUntil("the results for two words", () -> grid.getCount() == 1);
		assertEquals(Arrays.asList("The Silver Harbor"), AppDriver.texts(grid));
	}

	@Test
	public void searchPagesToTheEnd() {
		FrmSearch search = openSearch();
		GridView grid = (GridView) search.findViewById(R.id.grid_category);
		// "e" is in 15 names: pages of 6, 6 and 3
		search.searchView.setQuery("e", true);
		AppDriver.waitUntil("the first page", () -> grid.getCount() >= 6);
		// Each selection of the last cell loads one more page, bringing the count to 6, then 12,
		// then 15.
		grid.setSelection(grid.getCount() - 1);
		AppDriver.waitUntil("the second page", () -> grid.getCount() >= 12);
		grid.setSelection(grid.getCount() - 1);
		AppDriver.waitUntil("the last page", () -> grid.getCount() == 15);
		// Selecting the last result after the third page must not fetch a fourth, so searchPage
		// stays at 3.
		grid.setSelection(14);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, grid.getCount());
		assertEquals("no page past numpage", 3, AppState.searchPage);
		assertEquals("Winter Garden", AppDriver.texts(grid).get(14));
	}
}
