/*
 * Shows saved favourites from the local database in a grid, filtered by tabIndex. loadList reads
 * the rows for the current tab, replaces the adapter's contents and shows or hides the empty text.
 * It runs on every onResume and whenever a menu item switches tab. A tap opens the detail screen
 * with the same extras the online grids send, and subclasses can override loadList while reusing
 * the layout, menu and tab state.
 */
package com.torrelia.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.adapter.CategoryAdapter2;
import com.torrelia.androidbox.R;
import com.torrelia.database.DatabaseManager;
import com.torrelia.model.Category;
import com.torrelia.util.AppUtils;

import java.util.ArrayList;

/**
 * Saved favourites from the database. tabIndex 0 shows movies ("0"), 1 TV shows ("1"); the
 * movies/TV show menu items switch between them. DownloadsFragment shows its rows the same way.
 */
public class FavoritesFragment extends SherlockFragment {

	GridView gridView;
	TextView emptyText;
	CategoryAdapter2 categoryAdapter;
	MenuItem moviesMenuItem;
	MenuItem tvShowMenuItem;
	/**
	 * 0 means movies and 1 means TV shows. The value goes to the database in its string form and
	 * also picks the menu icons.
	 */
	int tabIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.f_movies, container, false);
		emptyText = (TextView) root.findViewById(R.id.txtIsEmpty);
		gridView = (GridView) root.findViewById(R.id.grid_category);
		// Given its own fresh list, so the clearing and refilling in loadList affect only this
		// adapter.
		categoryAdapter = new CategoryAdapter2(getActivity(), new ArrayList<Category>());
		gridView.setAdapter(categoryAdapter);
		Configuration config = getResources().getConfiguration();
		gridView.setNumColumns(AppUtils.getColumnCount(config, getActivity()));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Category category = categoryAdapter.getCategory(position);
				Intent viewIntent = new Intent(getActivity(), FrmDetailContent.class);
				viewIntent.putExtra("ID", category.getID());
				viewIntent.putExtra("NAME", category.getName());
				viewIntent.putExtra("IMAGE", category.getImage());
				viewIntent.putExtra("BLOCK", category.getBlock18());
				viewIntent.putExtra("TYPE", category.getType());
				startActivity(viewIntent);
			}
		});
		setHasOptionsMenu(true);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fresh on every return, e.g. after a favourite was removed in the detail screen.
		loadList();
	}

	// Fills the list with this tab's type; getAllFavorites gives null when there is none.
	protected void loadList() {
		ArrayList<Category> favorites = new DatabaseManager(getActivity())
				.getAllFavorites(String.valueOf(tabIndex));
		// Cleared before the null check, so a tab with no rows ends up empty instead of keeping
		// the other tab's items.
		categoryAdapter.clearCategories();
		if (favorites != null) {
			categoryAdapter.addCategories(favorites);
		}
		emptyText.setVisibility(categoryAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_main, menu);

		// Search, sort, favourite and filter are hidden here, leaving the movies and TV show items
		// as the tab switch.
		if (menu != null) {
			menu.findItem(R.id.menu_search).setVisible(false);
			menu.findItem(R.id.menu_sort).setVisible(false);
			menu.findItem(R.id.menu_fav).setVisible(false);
			menu.findItem(R.id.menu_filter).setVisible(false);
		}

		moviesMenuItem = menu.findItem(R.id.menu_movies);
		tvShowMenuItem = menu.findItem(R.id.menu_tvshow);
		// The icons are set from tabIndex because the menu can be rebuilt after a tab change and
		// must still mark the tab already chosen.
		moviesMenuItem.setIcon(tabIndex == 0 ? R.drawable.menu_movie_set : R.drawable.menu_movie);
		tvShowMenuItem.setIcon(tabIndex == 1 ? R.drawable.menu_tvsed : R.drawable.menu_tv);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_movies:
			// Switching tab changes the icon pair and reloads at once. Choosing the tab already
			// shown simply reloads it.
			tabIndex = 0;
			moviesMenuItem.setIcon(R.drawable.menu_movie_set);
			tvShowMenuItem.setIcon(R.drawable.menu_tv);
			loadList();
			return true;
		case R.id.menu_tvshow:
			tabIndex = 1;
			moviesMenuItem.setIcon(R.drawable.menu_movie);
			tvShowMenuItem.setIcon(R.drawable.menu_tvsed);
			loadList();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The column count follows the new configuration; DownloadsFragment sets it back to one
		// column after calling this.
		gridView.setNumColumns(AppUtils.getColumnCount(newConfig, getActivity()));
		super.onConfigurationChanged(newConfig);
	}
}
