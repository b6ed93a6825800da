/*
 * Mirrors the movie filter tests for the TV-show screen, adds a status choice, and checks the
 * request parameters the show list sent after filtering. FilterMoviesTest.run steps the queued
 * AsyncTask jobs. AppState statics are restored after each test.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FilterTvShowsTest {
	/**
	 * Only AppState statics are snapshot here; restoreStatics puts them back after each test.
	 */
	private final Runnable restore = AppDriver.keepStatics(AppState.class);

	@After
	public void restoreStatics() {
		restore.run();
	}

	@Test
	public void filterTvShowsSortStatusGenre() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		// Drawer section 1 is the TV-show list, and eight shows are expected before any filter.
		TvShowFragment shows = (TvShowFragment) AppDriver.openSection(home, 1);
		GridView grid = (GridView) shows.getView().findViewById(R.id.grid_category);
		AppDriver.waitUntil("the TV shows", () -> grid.getCount() == 8);

		AppState.genreOptions = null; // the screen fetches the config for them
		AppDriver.tapMenuItem(home, AppDriver.optionsMenu(home), R.id.menu_filter);
		FilterTVShowActivity filter = AppDriver.next(home, FilterTVShowActivity.class);
		ExpandableListView list = (ExpandableListView) filter.findViewById(R.id.listViewFilterTV);
		AppDriver.waitUntil("the genres", () -> list.getExpandableListAdapter() != null);
		AppDriver.tapRow(list, "Name");
		// The row label is matched exactly as shown, trailing space included.
		AppDriver.tapRow(list, "Ongoing ");
		AppDriver.tapRow(list, "Family");
		filter.finish();

		List<Runnable> tasks = new ArrayList<Runnable>();
		// Queuing background jobs holds the reload until the filter screen has been stopped, the
		// order a phone produces.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		AppDriver.returnTo(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(filter); // as on a phone, after the list resumed
		while (!tasks.isEmpty()) {
			FilterMoviesTest.run(tasks);
		}
		// Sorting by name with status Ongoing and genre Family leaves a single show.
		AppDriver.waitUntil("the filtered TV shows", () -> grid.getCount() == 1);
		assertEquals(Arrays.asList("River Town Stories"), AppDriver.texts(grid));
		// The last request's params hold sort 3, status 1 and filter 8, the values the three taps
		// produced. A parameter that was not sent would appear as null in this string.
		assertEquals("[3, 1, 8]", Arrays.asList(sent(shows, "sort"), sent(shows, "status"), sent(shows, "filter")).toString());
	}

	@Test
	public void leavingWhileConfigLoadsFetchesItOnReturn() {
		AppDriver.startApp();
		AppState.genreOptions = null;
		List<Runnable> tasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<FilterTVShowActivity> filter = Robolectric.buildActivity(FilterTVShowActivity.class).setup();
		// One job is run so the config request stays pending across the pause-to-resume cycle; the
		// drain loop then completes it.
		FilterMoviesTest.run(tasks); // the token; the config request is now on its way
		filter.pause().stop().restart().start().resume();
		while (!tasks.isEmpty()) {
			FilterMoviesTest.run(tasks);
		}
		assertNotNull(((ExpandableListView) filter.get().findViewById(R.id.listViewFilterTV)).getExpandableListAdapter());
		assertEquals(View.GONE, filter.get().findViewById(R.id.rela_loading_filter_tvshow).getVisibility());
	}

	/**
	 * Looks up a parameter by name in the fragment's params. If the name occurs more than once the
	 * last value wins, and null means it was never sent.
	 */
	private static String sent(CategoryFragment2 screen, String name) {
		String value = null;
		for (org.apache.http.NameValuePair pair : screen.params) {
			if (pair.getName().equals(name)) {
				value = pair.getValue();
			}
		}
		return value;
	}
}
