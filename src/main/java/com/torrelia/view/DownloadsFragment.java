package com.torrelia.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrelia.androidbox.R;
import com.torrelia.database.DatabaseManager;
import com.torrelia.model2.DownloadItem;
import com.torrelia.util.DialogHelper;

import java.util.ArrayList;

/**
 * Downloaded videos from the database, one row each. tabIndex 0 shows movies ("0"), 1 TV shows
 * ("1"); a tap opens the play/delete dialog, which calls reload() after a delete.
 */
public class DownloadsFragment extends FavoritesFragment {

	// The instance on screen, refreshed by reload().
	static DownloadsFragment shownFragment;

	DownloadAdapter downloadAdapter;

	public static void reload() {
		if (shownFragment != null) {
			shownFragment.loadList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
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
		shownFragment = this;
		return root;
	}

	@Override
	public void onDestroyView() {
		if (shownFragment == this) {
			shownFragment = null;
		}
		super.onDestroyView();
	}

	// getAllDownloads gives null when there is none of this type.
	@Override
	protected void loadList() {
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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		gridView.setNumColumns(1);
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
			((TextView) row.findViewById(android.R.id.text2)).setText(item.getName());
			return row;
		}
	}
}
