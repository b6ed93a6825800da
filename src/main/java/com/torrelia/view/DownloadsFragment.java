package com.torrelia.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.androidbox.R;
import com.torrelia.database.DatabaseManager;
import com.torrelia.model2.DownloadItem;
import com.torrelia.util.DialogHelper;

import java.util.ArrayList;

/**
 * Downloaded videos from the database, one row each. tabIndex 0 shows movies ("0"), 1 TV shows
 * ("1"); a tap opens the play/delete dialog, which calls reload() after a delete.
 */
public class DownloadsFragment extends SherlockFragment {

	// The instance on screen, refreshed by reload().
	static DownloadsFragment shownFragment;

	GridView gridView;
	TextView emptyText;
	DownloadAdapter downloadAdapter;
	MenuItem newMenuItem;
	MenuItem liveMenuItem;
	int tabIndex = 0;

	public static void reload() {
		if (shownFragment != null) {
			shownFragment.loadDownloads();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.f_movies, container, false);
		emptyText = (TextView) root.findViewById(R.id.txtIsEmpty);
		gridView = (GridView) root.findViewById(R.id.grid_category);
		gridView.setNumColumns(1);
		downloadAdapter = new DownloadAdapter(getActivity());
		gridView.setAdapter(downloadAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				DialogHelper.showDownloadOptions(getActivity(), downloadAdapter.getItem(position));
			}
		});
		setHasOptionsMenu(true);
		shownFragment = this;
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadDownloads();
	}

	@Override
	public void onDestroyView() {
		if (shownFragment == this) {
			shownFragment = null;
		}
		super.onDestroyView();
	}

	// getAllDownloads gives null when there is none of this type.
	protected void loadDownloads() {
		ArrayList<DownloadItem> downloads = new DatabaseManager(getActivity())
				.getAllDownloads(String.valueOf(tabIndex));
		downloadAdapter.clear();
		if (downloads != null) {
			for (DownloadItem item : downloads) {
				downloadAdapter.add(item);
			}
		}
		emptyText.setVisibility(downloadAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_main, menu);

		if (menu != null) {
			menu.findItem(R.id.menu_search).setVisible(false);
			menu.findItem(R.id.menu_sort).setVisible(false);
			menu.findItem(R.id.menu_fav).setVisible(false);
			menu.findItem(R.id.menu_filter).setVisible(false);
		}

		newMenuItem = menu.findItem(R.id.menu_movies);
		liveMenuItem = menu.findItem(R.id.menu_tvshow);
		newMenuItem.setIcon(tabIndex == 0 ? R.drawable.menu_movie_set : R.drawable.menu_movie);
		liveMenuItem.setIcon(tabIndex == 1 ? R.drawable.menu_tvsed : R.drawable.menu_tv);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_movies:
			tabIndex = 0;
			newMenuItem.setIcon(R.drawable.menu_movie_set);
			liveMenuItem.setIcon(R.drawable.menu_tv);
			loadDownloads();
			return true;
		case R.id.menu_tvshow:
			tabIndex = 1;
			newMenuItem.setIcon(R.drawable.menu_movie);
			liveMenuItem.setIcon(R.drawable.menu_tvsed);
			loadDownloads();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Row: the video title, and under it the name of the film it belongs to.
	static class DownloadAdapter extends ArrayAdapter<DownloadItem> {

		DownloadAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			DownloadItem item = getItem(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
			((TextView) row.findViewById(android.R.id.text2)).setText(item.getUrl());
			return row;
		}
	}
}
