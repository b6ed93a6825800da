/*
 * Covers the movie grid on the home screen: paging by scrolling, no extra page past the last,
 * search and filter menu routing, and reloading when the sort changes while the server cannot be
 * reached. Statics of AppState and AppConstants are restored after each test because the test
 * swaps the server address and the sort.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppConstants;
import com.torrelia.config.AppState;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
	private final Runnable restore = AppDriver.keepStatics(AppState.class, AppConstants.class);

	@After
	public void restoreStatics() {
		restore.run();
	}

	@Test
	public void moviesPageAndScroll() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		MoviesFragment movies = (MoviesFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		GridView grid = (GridView) movies.getView().findViewById(R.id.grid_category);
		AppDriver.waitUntil("the first page", () -> grid.getCount() >= 6);
		// Selecting the last cell loads the next page, so the first page's 6 titles plus the
		// second page's 3 give 9.
		grid.setSelection(grid.getCount() - 1);
		AppDriver.waitUntil("the second page", () -> grid.getCount() == 9);
		// newest update first (sort 4), page one then page two
		assertEquals(Arrays.asList("Midnight Ferry", "Northwind Express", "The Silver Harbor", "Lantern Keepers",
				"Paper Lanterns", "Glass Mountain", "Salt and Stone", "Quiet Orchard", "Copper Valley"), AppDriver.texts(grid));

		// Scrolling to the end again after the last page must not ask for a third page, so
		// currentPage stays at 2 and the small progress bar stays hidden.
		grid.setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no page past numpage", 2, AppState.currentPage);
		assertEquals(View.GONE, movies.getView().findViewById(R.id.small_progressBar).getVisibility());

		AppDriver.tapMenuItem(home, AppDriver.optionsMenu(home), R.id.menu_search);
		// Each menu item starts its activity, and getNextStartedActivity takes that intent off the
		// queue, so the next check sees the filter screen's intent.
		assertEquals(FrmSearch.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		AppDriver.tapMenuItem(home, AppDriver.optionsMenu(home), R.id.menu_filter);
		assertEquals(FilterMoviesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moviesRetryAndReloadOnReturn() throws Exception {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		MoviesFragment movies = (MoviesFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View root = movies.getView();
		GridView grid = (GridView) root.findViewById(R.id.grid_category);
		AppDriver.waitUntil("the movies", () -> grid.getCount() == 9);

		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so requests to that address fail.
		String domain = AppConstants.secretPayload;
		try (ServerSocket closed = new ServerSocket(0)) {
			AppConstants.secretPayload = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// Returning home with the sort unchanged keeps the nine loaded titles and makes no
		// request.
		AppDriver.returnTo(home);
		assertEquals("no reload while the filter is unchanged", 9, grid.getCount());

		// Changing movieSort makes the next return reload; that request fails, the grid is cleared
		// and the retry area is shown.
		AppState.movieSort = 3; // sort by name, as the filter screen stores it
		AppDriver.returnTo(home);
		AppDriver.waitUntil("the retry area", () -> root.findViewById(R.id.Rela_retry_film).getVisibility() == View.VISIBLE);
		assertEquals(0, grid.getCount());

		// With the working address back, retry reloads with sort 3 and hides the retry area, and
		// the first page comes back in name order.
		AppConstants.secretPayload = domain;
		root.findViewById(R.id.btretry_film).performClick();
		AppDriver.waitUntil("the movies by name", () -> grid.getCount() >= 6);
		assertEquals(View.GONE, root.findViewById(R.id.Rela_retry_film).getVisibility());
		assertEquals(Arrays.asList("Copper Valley", "Glass Mountain", "Lantern Keepers", "Midnight Ferry",
				"Northwind Express", "Paper Lanterns"), AppDriver.texts(grid).subList(0, 6));
	}
}
