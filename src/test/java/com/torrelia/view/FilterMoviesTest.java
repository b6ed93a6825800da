/*
 * Checks the movie filter screen. Sort and genre picks made there change the movie grid once home
 * is shown again. A filter screen stopped while its config request is pending still loads its
 * genre list when resumed. AsyncTask work is captured in a list so each test decides exactly when
 * background jobs run relative to activity lifecycle calls.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppConstants;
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
public class FilterMoviesTest {
	/**
	 * Snapshots the static fields of AppState and AppConstants when the test instance is built;
	 * restoreStatics runs it after each test so edits such as genreOptions = null do not leak into
	 * others.
	 */
	private final Runnable restore = AppDriver.keepStatics(AppState.class, AppConstants.class);

	@After
	public void restoreStatics() {
		restore.run();
	}

	@Test
	public void filterMoviesSortAndGenre() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		MoviesFragment movies = (MoviesFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		GridView grid = (GridView) movies.getView().findViewById(R.id.grid_category);
		// Waiting for all nine titles makes sure the first load is done before the filter changes
		// anything.
		AppDriver.waitUntil("the movies", () -> grid.getCount() == 9);

		AppState.genreOptions = null; // the screen fetches the config for them
		AppDriver.tapMenuItem(home, AppDriver.optionsMenu(home), R.id.menu_filter);
		FilterMoviesActivity filter = AppDriver.next(home, FilterMoviesActivity.class);
		ExpandableListView list = (ExpandableListView) filter.findViewById(R.id.listViewFilterMovie);
		AppDriver.waitUntil("the genres", () -> list.getExpandableListAdapter() != null);
		// Rows are tapped by their shown text: Name sets the sort and Family the genre.
		AppDriver.tapRow(list, "Name");
		AppDriver.tapRow(list, "Family");
		filter.finish();

		List<Runnable> tasks = new ArrayList<Runnable>(); // background work waits until run here
		// From here AsyncTask jobs are queued instead of run, so the reload started by returning
		// home cannot finish before the filter activity gets its stop call.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		AppDriver.returnTo(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(filter); // as on a phone, after the list resumed
		// Draining one job at a time, with the looper idled in between, also covers jobs that
		// queue further jobs as they complete.
		while (!tasks.isEmpty()) {
			run(tasks);
		}
		AppDriver.waitUntil("the filtered movies", () -> grid.getCount() == 3);
		// Only three titles are in the Family genre, and they come back in name order.
		assertEquals(Arrays.asList("Copper Valley", "Lantern Keepers", "Quiet Orchard"), AppDriver.texts(grid));
	}

	@Test
	public void leavingWhileConfigLoadsFetchesItOnReturn() {
		AppDriver.startApp();
		AppState.genreOptions = null;
		List<Runnable> tasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<FilterMoviesActivity> filter = Robolectric.buildActivity(FilterMoviesActivity.class).setup();
		// Running just the first queued job leaves the config fetch pending while the screen goes
		// through pause, stop, restart and resume.
		run(tasks); // the token; the config request is now on its way
		filter.pause().stop().restart().start().resume();
		while (!tasks.isEmpty()) {
			run(tasks);
		}
		ExpandableListView list = (ExpandableListView) filter.get().findViewById(R.id.listViewFilterMovie);
		assertNotNull(list.getExpandableListAdapter());
		// An adapter being set and the loading overlay hidden show that the config was fetched and
		// applied after the screen came back.
		assertEquals(View.GONE, filter.get().findViewById(R.id.rela_loading_filter_movie).getVisibility());
	}

	/**
	 * Runs the oldest queued job on the calling thread, then idles the main looper so its result
	 * handling and posted UI work happen. Callers must make sure the list is not empty.
	 */
	static void run(List<Runnable> tasks) {
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
