/*
 * Drives the favourites flow end to end under Robolectric. Titles are faved and unfaved from their
 * detail screen's menu, then read back from the stored categories and from the favourites grid on
 * the home screen. The helpers open home on a drawer section, read the grid's names by building
 * each adapter cell, and tap the heart icon. The test pauses and resumes home before reading the
 * grid again after changes made on other screens.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.model.Category;
import com.torrelia.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/** The home screen as the splash starts it, showing a section of the drawer. */
	static ActivityController<FrmHomeTorreliaApp> homeSection(int section) {
		// Built with an explicit intent and setup(), so the activity has gone through create,
		// start and resume before the drawer is touched.
		ActivityController<FrmHomeTorreliaApp> home = Robolectric.buildActivity(FrmHomeTorreliaApp.class,
				new Intent(RuntimeEnvironment.getApplication(), FrmHomeTorreliaApp.class)).setup();
		ListView drawer = (ListView) home.get().findViewById(R.id.listview_drawer);
		// The drawer position doubles as the row id. Idling the main looper afterwards lets the
		// fragment transaction and any posted work finish before callers read the screen.
		drawer.performItemClick(null, section, section);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Collects names in adapter order by building each cell with getView and reading its
	 * txt_category_name, so it works even when the grid has laid out no children.
	 */
	static List<String> names(FrmHomeTorreliaApp home) {
		GridView grid = (GridView) home.findViewById(R.id.grid_category);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_category_name))
					.getText().toString());
		return names;
	}

	/** Taps menu_fav on a title's detail screen and returns whether the icon then shows "faved". */
	static boolean tapFav(FrmDetailContent detail) {
		Menu menu = AppDriver.optionsMenu(detail);
		AppDriver.tapMenuItem(detail, menu, R.id.menu_fav);
		// The icon is read after the tap, so each call reports the new state: true means the title
		// is now a favourite, false that it was just removed.
		return AppDriver.shows(menu.findItem(R.id.menu_fav).getIcon(), R.drawable.faved);
	}

	@Test
	public void favouritesAddListOpen() {
		ActivityController<FrmHomeTorreliaApp> home = homeSection(4);
		// Section 4 is the favourites screen; with nothing stored the grid is empty and the
		// empty-state text is shown.
		assertEquals(0, names(home.get()).size());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.txtIsEmpty).getVisibility());

		FrmDetailContent movie = DetailTest.openDetail("101", "The Silver Harbor", "0", "0");
		// Before any tap the icon shows the plain fav drawable.
		assertTrue(AppDriver.shows(AppDriver.optionsMenu(movie).findItem(R.id.menu_fav).getIcon(), R.drawable.fav));
		assertTrue(tapFav(movie));
		assertFalse(tapFav(movie));
		// Removing the only movie favourite leaves no stored list at all: loadCategories(0)
		// returns null rather than an empty list.
		assertNull(JsonParser.loadCategories(0));
		assertTrue(tapFav(movie));
		// Type 0 titles are kept in slot 0, and the entry carries the id, name, image URL built
		// from the server base, block flag and type that openDetail passed.
		List<Category> backup = JsonParser.loadCategories(0);
		assertEquals(1, backup.size());
		assertEquals("101", backup.get(0).getID());
		assertEquals("The Silver Harbor", backup.get(0).getName());
		assertEquals(AppDriver.server().baseUrl() + "/img/101.png", backup.get(0).getImage());
		assertEquals("0", backup.get(0).getBlock18());
		assertEquals("0", backup.get(0).getType());
		// A title of type 1 is stored under slot 1, the TV-show list, not with the movies.
		assertTrue(tapFav(DetailTest.openDetail("201", "Harbor Lights", "0", "1")));

		home.pause().resume();
		assertEquals(List.of("The Silver Harbor"), names(home.get()));
		// The movie grid shows only the type 0 favourite; menu_tvshow switches the grid to the
		// type 1 list.
		AppDriver.tapMenuItem(home.get(), AppDriver.optionsMenu(home.get()), R.id.menu_tvshow);
		assertEquals(List.of("Harbor Lights"), names(home.get()));
		assertEquals("201", JsonParser.loadCategories(1).get(0).getID());

		((GridView) home.get().findViewById(R.id.grid_category)).performItemClick(null, 0, 0);
		FrmDetailContent show = AppDriver.next(home.get(), FrmDetailContent.class);
		assertEquals("201", show.getCategory().getID());
		assertEquals("1", show.getCategory().getType());
		// The fav tap is made only after the episode list has items.
		AppDriver.waitUntil("the videos", () -> DetailTest.videos(show).getCount() > 0);
		assertFalse(tapFav(show));
		home.pause().resume();
		// Unfaving the last show empties both the grid and slot 1 of storage.
		assertEquals(0, names(home.get()).size());
		assertNull(JsonParser.loadCategories(1));
	}

	@Test
	public void kidsModeHidesAdultFavourites() {
		assertTrue(tapFav(DetailTest.openDetail("101", "The Silver Harbor", "0", "0")));
		assertTrue(tapFav(DetailTest.openDetail("105", "Glass Mountain", "1", "0")));
		// kidsMode is a static shared across tests, so the old value is kept and put back in
		// finally.
		int kidsMode = AppState.kidsMode;
		try {
			// With kids mode on, the title opened with block flag 1 is left out; with it off both
			// show, in the order they were added.
			AppState.kidsMode = 1;
			assertEquals(List.of("The Silver Harbor"), names(homeSection(4).get()));
			AppState.kidsMode = 0;
			assertEquals(List.of("The Silver Harbor", "Glass Mountain"), names(homeSection(4).get()));
		} finally {
			AppState.kidsMode = kidsMode;
		}
	}
}
