/*
 * Shows a movie filter screen as an expandable list with a Sort group and a Genres group, both
 * filled from option arrays held in AppState. When the genre options are not loaded yet, setupList
 * leads through requestToken, tokenCallback and startApiRequest to sendRequest. The response
 * listener then parses the config into AppState and calls setupList again to build the list. The
 * loading and retry panels track that request: onStop cancels it, and onRestart resends it while
 * the loading panel is still visible. A banner ad fills its own layout when AppState enables it
 * and is destroyed with the activity.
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
import com.torrelia.adapter.FilterListAdapter;
import com.torrelia.androidbox.R;
import com.torrelia.auth.TokenManager;
import com.torrelia.config.AppState;
import com.torrelia.network.DataRequestManager;
import com.torrelia.network.ResponseListener;
import com.torrelia.auth.ResultCallback;
import com.torrelia.util.AdHelper;
import com.torrelia.util.DebugLog;
import com.torrelia.util.JsonParser;
import com.torrelia.util.UrlParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FilterMoviesActivity extends SherlockActivity {

	ExpandableListView filterList;

	FilterListAdapter filterAdapter;
	
	RelativeLayout loadingLayout;
	
	RelativeLayout retryLayout;
	
	RelativeLayout adsLayout;
	Button retryButton;
	/**
	 * Keyed by the positions the builders assign: 0 for Sort and 1 for Genres.
	 */
	SparseArray<FilterGroup> filterGroups = new SparseArray<FilterGroup>();

	String logTag = "FILTER MOVIE";
	
	AdView adView;

	/**
	 * Request parameters. Each sendRequest appends UrlParams' config values and an access_token
	 * pair to it before fetching.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_filtermovies);

		ActionBar actionBar = getSupportActionBar();
		
		if(AppState.keepScreenOn == 1){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		actionBar.setTitle("Filter Movies");
		actionBar.setHomeButtonEnabled(true);

		filterList = (ExpandableListView) findViewById(R.id.listViewFilterMovie);
		
		adsLayout = (RelativeLayout) findViewById(R.id.rela_ads_filter_movies);
		
		loadingLayout = (RelativeLayout) findViewById(R.id.rela_loading_filter_movie);
		retryLayout = (RelativeLayout) findViewById(R.id.Rela_retry_film);
		retryButton = (Button) findViewById(R.id.btretry_film);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestToken();
			}
		});

		// Both status panels start hidden, so neither shows when the options are already loaded
		// and no request is made.
		hideStatusViews();

		setupList();

		AppState.isLoading = true;
	}

	protected void setupList() {
		updateAds();
		// The list is built only when more than 10 genre options exist. With 11 the groups are
		// built at once; with 10, or a null array, a token is requested and the config response
		// calls this method again.
		if (AppState.genreOptions != null && AppState.genreOptions.length > 10) {
			buildFilterGroups();	
	
			filterAdapter = new FilterListAdapter(this,
					filterGroups);
			filterList.setAdapter(filterAdapter);
		} else{
			requestToken();
		}
	}

	public void buildFilterGroups() {

		// Call order fixes the keys. On a second build, SparseArray.append with a key not above
		// the largest present falls back to put, so groups 0 and 1 are replaced, not duplicated.
		addSortGroup();
		addGenreGroup();

	}

	public void addSortGroup() {
		FilterGroup sortFilterGroup = new FilterGroup("Sort");
		// AppState.sortOptions must be non-null here, because setupList checks only genreOptions.
		for(int i=0; i < AppState.sortOptions.length; i++){
			sortFilterGroup.children.add(AppState.sortOptions[i]);			
		}
		filterGroups.append(0, sortFilterGroup);
	}

	public void addGenreGroup() {
		FilterGroup genreFilterGroup = new FilterGroup("Genres");

		for(int i=0; i < AppState.genreOptions.length; i++){
			genreFilterGroup.children.add(AppState.genreOptions[i]);			
		}
		
		filterGroups.append(1, genreFilterGroup);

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
		// Rebuilds the banner on every configuration change while ads are enabled.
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
		
		// Cancels any pending config request but leaves the loading panel as it is.
		if(apiRequest != null){
			apiRequest.cancelRequest();
		}
		
		DebugLog.showToast(getApplicationContext()," onStop:", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}


	/**
	 * A banner is loaded only when ads are enabled and the ad type is "1".
	 */
	protected void updateAds() {
		if(AppState.adsEnabled == 1 && AppState.adsType.equals("1")){
			loadAd();
		}
	}

	protected void loadAd() {
		// Destroys and drops the previous banner so repeated calls leave a single ad in the layout.
		if (adView != null) {
			adView.destroy();
		}
		if (adsLayout.getChildCount() > 0) {
			adsLayout.removeAllViews();
		}

		// The layout wraps its content so the new banner decides the height.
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
	
	
	// =========================================================
	// Token management
	// =========================================================
	
	protected DataRequestManager apiRequest;

	/**
	 * An empty response, or a parsed config that still gives 10 or fewer genres, shows the retry
	 * panel. Otherwise setupList builds the groups and showContent hides the loading panel.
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
	
	/**
	 * The last non-empty token from tokenCallback. sendRequest sends this field, and onRestart
	 * passes it on.
	 */
	private String accessToken = "";
	
	protected TokenManager authManager;
	
	SharedPreferences prefs;
	
	protected ResultCallback tokenCallback = new ResultCallback() {

		@Override
		public void onResult(String token) {
			DebugLog.logMessage(logTag, " Token :" + token);
			// A null or empty token is dropped, so no request is sent and the panels keep their
			// current state.
			if (token != null && !token.equals("")) {
				accessToken = token;
				startApiRequest(token);
			}
		}
		
	};
	
	/**
	 * Any earlier request is cancelled before a new DataRequestManager replaces it, and
	 * sendRequest uses the new one.
	 */
	protected void startApiRequest(String token) {
		if(apiRequest != null){
			apiRequest.cancelRequest();
		}
		
		apiRequest = new DataRequestManager(getApplicationContext());		
		
		sendRequest();
	}
	
	protected void requestToken() {
		
		// Cancels the previous TokenManager's work before getting an instance and asking for a
		// token for AppState.userMail. The answer arrives in tokenCallback.
		if(authManager != null){
			authManager.cancel();
		}
		
		authManager = TokenManager.getInstance(this);
		authManager.fetchToken(AppState.userMail, tokenCallback, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// On request code 1000 with RESULT_OK, the returned account name becomes
		// AppState.userMail, is saved as user_mail in the private MAIL preferences, and the token
		// fetch runs again. Any exception from that fetch is caught and printed.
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

		// Hides retry and shows loading, and the loading panel stays up until the response
		// listener hides it.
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
	 * With loading true, the retry panel is hidden and the loading panel is shown only if
	 * showLoadingView is true. With loading false, only the loading panel is hidden, so a retry
	 * panel made visible just before stays on screen.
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
