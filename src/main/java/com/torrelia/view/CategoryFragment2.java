/*
 * Shows server categories in a grid, loading them page by page as the user scrolls. Every load
 * starts with requestToken. The token callback stores the token and calls createLoader, which uses
 * isFirstLoad to choose a full-screen reload from page one or an appended page with a small
 * spinner, then calls the subclass's onLoadStart. The paging position lives in static AppState
 * counters, which onLoadMore advances and resetPaging zeroes. Answers arrive in categoryCallback,
 * which appends to the adapter or shows the retry area.
 */
package com.torrelia.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.torrelia.adapter.CategoryAdapter2;
import com.torrelia.androidbox.R;
import com.torrelia.auth.ResultCallback;
import com.torrelia.auth.TokenManager;
import com.torrelia.config.AppState;
import com.torrelia.model.Category;
import com.torrelia.network.DataRequestManager;
import com.torrelia.network.ResponseListener;
import com.torrelia.util.AdHelper;
import com.torrelia.util.AppUtils;
import com.torrelia.util.DebugLog;
import com.torrelia.util.JsonParser;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Paged category grid shared by the movie, TV show and update lists. A token is fetched first;
 * the first token reloads from page one (onTokenLoaded), a later page appends (onTokenRefresh).
 * Subclasses build the request in onLoadStart.
 */
public abstract class CategoryFragment2 extends SherlockFragment {

	GridView gridView;
	/**
	 * This starts as the adapter's own list, but categoryCallback reassigns it to each parsed
	 * page. After the first answer it no longer refers to what the grid shows.
	 */
	ArrayList<Category> categories;
	CategoryAdapter2 categoryAdapter;
	String logTag = "CategoryFragment2";
	/**
	 * Empty until the first token arrives; addTokenParam sends whatever value is held at call
	 * time.
	 */
	private String accessToken = "";
	/**
	 * Decides in createLoader between reloading from page one and appending. Creation and retry
	 * set it true, and onLoadMore sets it false.
	 */
	boolean isFirstLoad = true;
	// False while a load runs, true once an answer arrived.
	protected boolean loaded = false;
	protected ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	protected DataRequestManager loader;
	protected TokenManager tokenManager;

	// UI for loading
	ProgressBar progressBar;
	ProgressBar smallProgressBar;
	TextView loadingText;
	Button retryButton;
	RelativeLayout retryLayout, adsLayout;
	AdView adView;

	protected ResultCallback tokenCallback = new ResultCallback() {
		@Override
		public void onResult(String authToken) {
			DebugLog.logMessage(logTag, " Token :" + authToken);
			// A null or empty token ends the load here: no loader is created, no request is sent
			// and loaded stays false.
			if (authToken == null || authToken.equals("")) {
				return;
			}
			accessToken = authToken;
			createLoader();
		}
	};

	/**
	 * Parsed categories are appended; the first page was cleared by resetPaging before its
	 * request. An empty body or a null parse shows the retry area.
	 */
	protected ResponseListener categoryCallback = new ResponseListener() {
		@Override
		public void onResponse(String jsonData) {
			loaded = true;
			if (!TextUtils.isEmpty(jsonData)) {
				categories = JsonParser.parseCategories(jsonData, 1);
				if (categories != null) {
					categoryAdapter.addCategories(categories);
					showCategories();
				} else {
					showEmptyState();
				}
			} else {
				showEmptyState();
			}
		}
	};

	// Builds params and sends the request with loader and categoryCallback.
	protected abstract void onLoadStart();

	protected void onTokenLoaded() {
		// Full-screen progress plus a cleared grid, so the first page replaces anything already
		// shown.
		setLoadingState(true, true);
		resetPaging();
		onLoadStart();
	}

	protected void onTokenRefresh() {
		// Only the small progress bar shows, so the grid keeps its items while the next page is
		// appended.
		setLoadingState(true, false);
		onLoadStart();
	}

	protected void onResumeRefresh() {
	}

	protected void addTokenParam() {
		params.add(new BasicNameValuePair("access_token", accessToken));
	}

	protected void requestToken() {
		loaded = false;
		if (tokenManager != null) {
			tokenManager.cancel();
		}
		tokenManager = TokenManager.getInstance(getActivity());
		tokenManager.fetchToken(AppState.userMail, tokenCallback, getActivity());
	}

	protected void createLoader() {
		if (loader != null) {
			loader.cancelRequest();
		}
		loader = DataRequestManager.getInstance(getActivity());
		if (isFirstLoad) {
			onTokenLoaded();
		} else {
			onTokenRefresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.f_movies, container, false);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar_cata);
		smallProgressBar = (ProgressBar) root.findViewById(R.id.small_progressBar);
		loadingText = (TextView) root.findViewById(R.id.txtloading);
		adsLayout = (RelativeLayout) root.findViewById(R.id.rela_ads);
		retryLayout = (RelativeLayout) root.findViewById(R.id.Rela_retry_film);
		retryButton = (Button) root.findViewById(R.id.btretry_film);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry always restarts from the first page.
				isFirstLoad = true;
				requestToken();
			}
		});
		gridView = (GridView) root.findViewById(R.id.grid_category);
		categories = new ArrayList<Category>();
		categoryAdapter = new CategoryAdapter2(getActivity(), categories);
		gridView.setAdapter(categoryAdapter);
		Configuration config = getResources().getConfiguration();
		// The column count depends on the current configuration and is recomputed in
		// onConfigurationChanged.
		gridView.setNumColumns(AppUtils.getColumnCount(config, getActivity()));

		gridView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The listener's page number serves only as this guard and is never passed on. The
				// page actually fetched advances through AppState.currentPage.
				if (page <= AppState.totalPages) {
					AppState.currentPage += 1;
					// Cleared so the token callback appends to the grid instead of resetting to
					// page one.
					isFirstLoad = false;
					requestToken();
				}
			}
		});

		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The grid position indexes the adapter's list, which holds every page loaded so
				// far.
				Category category = categoryAdapter.getCategory(position);
				Intent viewIntent = new Intent(getActivity(), FrmDetailContent.class);
				viewIntent.putExtra("ID", category.getID());
				viewIntent.putExtra("NAME", category.getName());
				viewIntent.putExtra("IMAGE", category.getImage());
				viewIntent.putExtra("BLOCK", category.getBlock18());
				viewIntent.putExtra("TYPE", category.getType());
				startActivity(viewIntent);
			}
		};
		gridView.setOnItemClickListener(onItemClickListener);
		setHasOptionsMenu(true);
		loadAdsIfEnabled();
		// All indicators start hidden; the first load shows its own once a token arrives.
		setLoadingState(false, false);
		isFirstLoad = true;
		requestToken();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// No loader before the first token, so nothing to refresh yet.
		if (loader != null) {
			onResumeRefresh();
		}
	}

	public void showCategories() {
		// Hides all indicators. The retry area keeps the hidden state that setLoadingState(true,
		// ...) gave it when the load began.
		setLoadingState(false, false);
	}

	public void showEmptyState() {
		// Any empty or unparsable answer, even one for a later page, clears the whole grid and
		// restarts the page counters before the retry area appears.
		resetPaging();
		retryLayout.setVisibility(View.VISIBLE);
		setLoadingState(false, false);
	}

	/**
	 * When loading, the retry area is hidden and either the full-screen bar with its text or the
	 * small bar appears. When not loading, all three indicators are hidden but the retry area is
	 * left alone, which is why showEmptyState sets it itself.
	 */
	public void setLoadingState(boolean loading, boolean fullScreen) {
		if (loading) {
			retryLayout.setVisibility(View.GONE);
			if (fullScreen) {
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
			} else {
				smallProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			smallProgressBar.setVisibility(View.GONE);
		}
	}

	// Clears the grid and the AppState paging counters, so the next answer is page one.
	protected void resetPaging() {
		// The adapter is null only when this runs before onCreateView has built it.
		if (categoryAdapter != null) {
			categoryAdapter.clearCategories();
		}
		AppState.currentPage = 1;
		AppState.totalRecords = 0;
		AppState.totalPages = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applied here because otherwise the grid keeps the column count it was given at
		// creation.
		gridView.setNumColumns(AppUtils.getColumnCount(newConfig, getActivity()));
		// Rebuilds the banner for the new configuration; showBannerAd removes the old one first.
		loadAdsIfEnabled();
		super.onConfigurationChanged(newConfig);
	}

	protected void loadAdsIfEnabled() {
		// Both conditions must hold; if adsType is anything other than "1", no banner is shown.
		if (AppState.adsEnabled == 1 && AppState.adsType.equals("1")) {
			showBannerAd();
		}
	}

	protected void showBannerAd() {
		// The old banner is removed first, so repeated calls leave a single ad view.
		if (adsLayout.getChildCount() > 0) {
			adsLayout.removeAllViews();
		}
		adsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		adsLayout.setVisibility(View.VISIBLE);
		adView = AdHelper.createBannerAd(getActivity());
		adsLayout.addView(adView);
	}
}
