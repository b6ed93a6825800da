package com.torrelia.view;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list scrolls within visibleThreshold items of its end, at most once
 * per growth of totalItemCount.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private int visibleThreshold = 5;
	// The current offset index of data you have loaded
	private int currentPage = 0;
	// The starting page index
	private int startPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A shrinking list resets paging. At 0 items, loading is re-armed so the next growth
		// counts as the first page.
		if (totalItemCount < previousTotal) {
			this.currentPage = this.startPage;
			this.previousTotal = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}
		if (loading && (totalItemCount > previousTotal)) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			onLoadMore(currentPage + 1, totalItemCount);
			loading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public abstract void onLoadMore(int page, int totalItemCount);
}
