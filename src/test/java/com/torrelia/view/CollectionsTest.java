/*
 * Walks from the home drawer's collection boxes into one box's paged title grid and on to a
 * title's detail screen, checking the data each screen gets from the server.
 */
package com.torrelia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.torrelia.AppDriver;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
	@Test
	public void collectionsBoxOpensItsTitles() {
		FrmHomeTorreliaApp home = AppDriver.startApp();
		CategoryFragment boxes = (CategoryFragment) AppDriver.openSection(home, 3);
		GridView boxGrid = (GridView) boxes.getView().findViewById(R.id.grid_category);
		// The boxes come from a background request, so the grid is polled until both have arrived.
		AppDriver.waitUntil("the boxes", () -> boxGrid.getCount() == 2);
		assertEquals(Arrays.asList("Staff Picks", "Family Night"), AppDriver.texts(boxGrid));

		boxGrid.performItemClick(boxGrid.getChildAt(0), 0, 0);
		FrmCatalogInBox box = AppDriver.next(home, FrmCatalogInBox.class);
		assertEquals("1", box.getIntent().getStringExtra("ID"));
		assertEquals("Staff Picks", box.getIntent().getStringExtra("NAME"));
		GridView grid = (GridView) box.findViewById(R.id.grid_category);
		AppDriver.waitUntil("the first page", () -> grid.getCount() >= 6);
		// Selecting the last item makes the grid ask for the next page; the first page holds at
		// least six titles, and there are seven in all.
		grid.setSelection(grid.getCount() - 1);
		AppDriver.waitUntil("the second page", () -> grid.getCount() == 7);
		assertEquals(Arrays.asList("Northwind Express", "Harbor Lights", "Salt and Stone", "Station Twelve",
				"Midnight Ferry", "The Clockmakers", "Lantern Keepers"), AppDriver.texts(grid));
		// Scrolling to the end again must not start a third page, so AppState.currentPage stays at
		// 2.
		grid.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no page past numpage", 2, AppState.currentPage);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent detail = shadowOf(box).getNextStartedActivity();
		assertEquals(FrmDetailContent.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("ID"));
		assertEquals("Harbor Lights", detail.getStringExtra("NAME"));
		// The detail screen gets an image URL built from the server's base URL and the title's id
		// 201.
		assertEquals(AppDriver.server().baseUrl() + "/img/201.png", detail.getStringExtra("IMAGE"));
		assertEquals("0", detail.getStringExtra("BLOCK"));
		assertEquals("1", detail.getStringExtra("TYPE"));
	}
}
