/*
 * Shows a TV show filter screen as an expandable list with Sort, Status and Genres groups, filled
 * from AppState option arrays into a MultiFilterListAdapter. When genres are missing, a token is
 * fetched through TokenManager. tokenCallback stores it and starts a config request, and the
 * request's listener parses the reply into AppState before setupList rebuilds the list. The
 * loading and retry panels reflect that request: onStop cancels it and onRestart sends it again if
 * the loading panel is still showing. A banner ad is placed in its own layout when AppState
 * enables ads, and it is destroyed with the activity.
 */
package com.torrelia.view;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.adapter.FilterGroup;
import com.torrelia.adapter.MultiFilterListAdapter;
import com.torrelia.androidbox.R;
import com.torrelia.auth.TokenManager;
import com.torrelia.auth.ResultCallback;
import com.torrelia.config.AppState;
import com.torrelia.network.DataRequestManager;
import com.torrelia.network.ResponseListener;
import com.torrelia.util.AdHelper;
import com.torrelia.util.DebugLog;
import com.torrelia.util.JsonParser;
import com.torrelia.util.SessionKeys;
import com.torrelia.util.UrlParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FilterTVShowActivity extends SherlockActivity {

	ExpandableListView filterList;

	MultiFilterListAdapter filterAdapter;
	
	RelativeLayout loadingLayout;
	
	RelativeLayout retryLayout;
	
	RelativeLayout adsLayout;
	Button retryButton;
	AdView adView;
	
	String logTag = "FilterTVShowActivity";

	/**
	 * Keyed by group position: 0 Sort, 1 Status, 2 Genres.
	 */
	SparseArray<FilterGroup> filterGroups = new SparseArray<FilterGroup>();


	/**
	 * Holds the last non-empty token from tokenCallback. This field, not startApiRequest's
	 * argument, is what sendRequest sends.
	 */
	private String accessToken = "";

	/**
	 * Each sendRequest appends the UrlParams config values plus an access_token pair to this list.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_filtertvshows);

		ActionBar actionBar = getSupportActionBar();
		
		if(AppState.keepScreenOn == 1){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		actionBar.setTitle("Filter TV Shows");
		actionBar.setHomeButtonEnabled(true);
		
		// Session keys are reset each time this screen is created, before the list is set up.
		SessionKeys.resetSession();
		
		filterList = (ExpandableListView) findViewById(R.id.listViewFilterTV);
		
		adsLayout = (RelativeLayout) findViewById(R.id.rela_ads_filter_tvshow);
		
		loadingLayout = (RelativeLayout) findViewById(R.id.rela_loading_filter_tvshow);
		retryLayout = (RelativeLayout) findViewById(R.id.Rela_retry_tvshow);
		retryButton = (Button) findViewById(R.id.btretry_tvshow);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestToken();
			}
		});

		// Both panels start hidden, so a screen whose options are already loaded shows neither.
		hideStatusViews();

		setupList();

		AppState.isLoading = true;
	}

	public void setupList() {
		updateAds();
		// More than 10 genre options are needed to build the list now. With 12 the three groups
		// are built; with 10 or a null array a token is requested, and the config response calls
		// this method again.
		if (AppState.genreOptions != null && AppState.genreOptions.length > 10) {
			buildFilterGroups();
	
			filterAdapter = new MultiFilterListAdapter(this,
					filterGroups);
			filterList.setAdapter(filterAdapter);
		} else{
			requestToken();
		}
	}
	
	public void buildFilterGroups() {

		// The calls fix the keys. A rebuild appends keys 0 to 2 again, and SparseArray.append
		// falls back to put for keys not above the largest, which replaces the old groups.
		addSortGroup();
		addStatusGroup();
		addGenreGroup();

	}

	public void addSortGroup() {
		FilterGroup sortFilterGroup = new FilterGroup("Sort");
		for(int i=0; i < AppState.sortOptions.length; i++){
			sortFilterGroup.children.add(AppState.sortOptions[i]);			
		}
		filterGroups.append(0, sortFilterGroup);
	}

	public void addStatusGroup() {
		FilterGroup statusFilterGroup = new FilterGroup("Status");

		// AppState.statusOptions and sortOptions must be non-null when this runs, since setupList
		// checks only genreOptions.
		for(int i=0; i < AppState.statusOptions.length; i++){
			statusFilterGroup.children.add(AppState.statusOptions[i]);			
		}
		
		filterGroups.append(1, statusFilterGroup);

	}

	public void addGenreGroup() {
		FilterGroup genreFilterGroup = new FilterGroup("Genres");

		for(int i=0; i < AppState.genreOptions.length; i++){
			genreFilterGroup.children.add(AppState.genreOptions[i]);			
		}
		
		filterGroups.append(2, genreFilterGroup);

	}

	// ===========================================================
	// Activity code
	// ===========================================================

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon acts as Back and closes this screen.
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// =================================================================
	// Ads code
	// =================================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The banner is rebuilt on each configuration change while ads are enabled.
		updateAds();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Sends again the config request that onStop cancelled while it loaded.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			startApiRequest(accessToken);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Cancels the pending request without hiding the loading panel.
		if(apiRequest != null){
			apiRequest.cancelRequest();
		}
		DebugLog.showToast(getApplicationContext(), " onStop:", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	protected void updateAds() {
		// Ads load only when ads are enabled and the ad type is "1".
		if(AppState.adsEnabled == 1 && AppState.adsType.equals("1")){
			loadAd();
		}
	}

	protected void loadAd() {
		// Destroying and removing the old banner keeps exactly one live ad across repeated calls.
		if (adView != null) {
			adView.destroy();
		}
		if (adsLayout.getChildCount() > 0) {
			adsLayout.removeAllViews();
		}

		// Wrapping the layout height lets the new banner set its own size.
		adsLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		adsLayout.setVisibility(View.VISIBLE);

		adView = AdHelper.createBannerAd(this);
		adsLayout.addView(adView);

		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
			
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				
			}
		});
	}

	// ================================================================
	// TOKEN MANAGEMENT
	// ================================================================
	
	protected DataRequestManager apiRequest;

	/**
	 * An empty reply, or a config still giving 10 or fewer genres, shows retry. Otherwise
	 * setupList builds the groups and showContent hides the loading panel.
	 */
	protected ResponseListener apiCallback = new ResponseListener() {

		@Override
		public void onResponse(String incomingMessage) {
			if (!TextUtils.isEmpty(incomingMessage)) {
				JsonParser.parseConfig(incomingMessage);
				if (AppState.genreOptions != null && AppState.genreOptions.length > 10) {
					setupList();
					showContent();
				} else {
					showRetry();
				}
			} else {
				showRetry();
			}
		}
	};
	
	protected TokenManager authManager;
	
	SharedPreferences prefs;
	
	protected ResultCallback tokenCallback = new ResultCallback() {

		@Override
		public void onResult(String token) {
			DebugLog.logMessage(logTag, " Token :" + token);
			// A null or empty token is ignored, so no request starts and the panels stay as they
			// are.
			if (token != null && !token.equals("")) {
				accessToken = token;
				startApiRequest(token);
			}
		}
		
	};
	
	/**
	 * Cancels any running request and swaps in a new DataRequestManager, which sendRequest then
	 * uses.
	 */
	protected void startApiRequest(String token) {
		if(apiRequest != null){
			apiRequest.cancelRequest();
		}
		
		apiRequest = new DataRequestManager(getApplicationContext());		
		
		sendRequest();
	}
	
	/**
	 * The previous TokenManager's work is cancelled first. The fetched token for AppState.userMail
	 * then arrives in tokenCallback.
	 */
	protected void requestToken() {
		
		if(authManager != null){
			authManager.cancel();
		}
		
		authManager = TokenManager.getInstance(this);
		authManager.fetchToken(AppState.userMail, tokenCallback, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For request code 1000 with RESULT_OK, the account name in the result is stored in
		// AppState.userMail and saved as user_mail in the private MAIL preferences before the
		// token fetch is retried. Exceptions from the retry are caught and printed.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {

				AppState.userMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				prefs = getSharedPreferences("MAIL", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("user_mail", AppState.userMail);
				editor.commit();
				try {
					DebugLog.logMessage(logTag, "CallBack");

					authManager.fetchToken(AppState.userMail,
							tokenCallback, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected void sendRequest() {

		// Shows loading and hides retry before fetching. The loading panel stays visible until the
		// response listener hides it.
		setLoadingState(true, true);

		UrlParams.fillConfig(params);
		
		params.add(new BasicNameValuePair("access_token", accessToken));

		apiRequest.fetchData("", apiCallback, params);
	}
	
	public void showContent() {
		setLoadingState(false, false);
	}
	
	public void showRetry() {
		retryLayout.setVisibility(View.VISIBLE);
		setLoadingState(false, false);
	}
	
	public void hideStatusViews(){
		
		retryLayout.setVisibility(View.GONE);
		
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Passing false hides only the loading panel and never touches retry. That is why showRetry
	 * makes retry visible first and it remains after this call.
	 */
	public void setLoadingState(boolean loading, boolean showLoadingView) {
		if (loading) {
			retryLayout.setVisibility(View.GONE);

			if (showLoadingView) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
