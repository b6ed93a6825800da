/*
 * Shows the categories of one catalog in a paged grid, each page fetched with an access token.
 * onCreate reads the ID and NAME extras, builds the grid and, when catalogId is non-empty, calls
 * requestAccountToken. The token comes back through tokenCallback, loadWithToken picks the first
 * or next page, fetchCategories sends the request, and responseCallback appends the parsed page or
 * shows the empty state. Paging counters live in static AppState fields shared by resetPaging and
 * the scroll listener. Tapping a cell opens FrmDetailContent, and banner and interstitial ads
 * depend on AppState flags.
 */
package com.torrelia.view;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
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
import com.torrelia.util.ServiceHandler;
import com.torrelia.util.UrlParams;
import com.torrelia.util.UrlProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

@SuppressLint("NewApi")
public class FrmCatalogInBox extends SherlockActivity {

	GridView gridView;
	/**
	 * Starts as the list handed to the adapter, then is reassigned to each parsed page, so after
	 * the first response it holds only the latest page.
	 */
	ArrayList<Category> categories;
	CategoryAdapter2 categoryAdapter; 
	String activityTag = "FrmCatalogInBox";
	JSONArray jsonArray = null;
	ServiceHandler serviceHandler = new ServiceHandler();
	String logTag = "Tag FrmCatalog In Box";
	String catalogId = "";
	/**
	 * Set only by tokenCallback and sent as the access_token parameter in fetchCategories.
	 */
	private String accessToken = "";
    /**
     * Chooses the path in loadWithToken: onCreate and the retry button set it true, and the scroll
     * listener sets it false.
     */
    boolean isFirstLoad = true;
    /**
     * One list is reused for every request, and fetchCategories appends an access_token pair to it
     * on each call.
     */
    private ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();

	protected DataRequestManager requestManager;
	protected TokenManager tokenManager;
	/**
	 * A null or empty token is dropped with no request and no UI change. A usable token is kept in
	 * accessToken, and loadWithToken then loads the first or next page depending on
	 * isFirstLoad.
	 */
	protected ResultCallback tokenCallback = new ResultCallback() {
        @Override
        public void onResult(String authToken) {
            DebugLog.logMessage(activityTag, " Token :" + authToken);
            if (authToken == null || authToken.equals("")) {
                return;
            }
            accessToken = authToken;
            loadWithToken();
        }
    };

    /**
     * A null or empty body and a null parse result both reach showEmptyState, which clears the
     * grid and shows the retry layout. A non-null page is appended to the adapter and the
     * indicators are hidden.
     */
    protected ResponseListener responseCallback = new ResponseListener() {
        @Override
        public void onResponse(String jsonData) {
            if(!TextUtils.isEmpty(jsonData)){
                categories = JsonParser.parseCategories(jsonData, 1);
                if (categories != null) {
                    categoryAdapter.addCategories(categories);
                    showCategories();
                }else{
                    showEmptyState();
                }
            }else{
                showEmptyState();
            }
        }
    };

    /**
     * Calls cancel on the previous manager, if any, before fetching for AppState.userMail. The
     * answer arrives later in tokenCallback.
     */
    protected void requestAccountToken() {
        if (tokenManager != null) {
            tokenManager.cancel();
        }
        tokenManager = TokenManager.getInstance(this);
        tokenManager.fetchToken(AppState.userMail, tokenCallback, this);
    }

    /**
     * Cancels any request on the previous manager first, so requestManager is always set before
     * fetchCategories uses it.
     */
    protected void loadWithToken() {
        if (requestManager != null) {
            requestManager.cancelRequest();
        }
        requestManager = DataRequestManager.getInstance(getApplicationContext());
        if (this.isFirstLoad) {
            loadFirstPage();
        } else {
            loadNextPage();
        }
    }

    /**
     * Needs requestManager and accessToken already set by loadWithToken and tokenCallback. The
     * same contentBoxUrl is logged and then requested.
     */
    protected void fetchCategories() {
        DebugLog.logMessage(logTag, ">>" + UrlProvider.contentBoxUrl(catalogId));
        UrlParams.fillCatalogInBox(requestParams, catalogId);
        requestParams.add(new BasicNameValuePair("access_token", accessToken));
        requestManager.fetchData(UrlProvider.contentBoxUrl(catalogId), responseCallback, requestParams);
    }

    /**
     * Shows the big indicator, and resetPaging empties the adapter and sets currentPage back to 1
     * before the request.
     */
    protected void loadFirstPage() {
        this.setLoadingState(true, true);
        resetPaging();
        fetchCategories();
    }

    /**
     * Uses only the small indicator and keeps the existing grid items, so the new page is appended
     * below them.
     */
    protected void loadNextPage() {
        this.setLoadingState(true, false);
        fetchCategories();
    }
	 // UI for loading
	ProgressBar progressBar;
	ProgressBar smallProgressBar;
	TextView loadingText;
	Button retryButton;
	/**
	 * Taken from the NAME extra; stays null without extras, and is then used as the action bar
	 * title.
	 */
	String catalogName;
	TextView emptyText;

	// Load Ads
	private InterstitialAd interstitialAd;
	AdView adView;	
	RelativeLayout retryLayout,adsLayout;
	private ActionBar actionBar;
	SharedPreferences preferences;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_catalog_in_box);	
		// Keep the screen on for frm catalog
		if (AppState.keepScreenOn == 1) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		Bundle bundle = this.getIntent().getExtras();

		if(bundle != null){
			/* Retrieve parameters to bundle */
			catalogId = bundle.getString("ID");
			catalogName = bundle.getString("NAME");
		}
		/* Customize action bar */
		actionBar = FrmCatalogInBox.this.getActionBar();
		actionBar.setTitle(catalogName);

		progressBar = (ProgressBar)findViewById(R.id.progressbarInBox);
		smallProgressBar = (ProgressBar)findViewById(R.id.small_progressBarInBox );
		loadingText = (TextView)findViewById(R.id.txtloadingInBox);
		emptyText = (TextView) findViewById(R.id.txtIsEmptyInBox);
		adsLayout = (RelativeLayout) findViewById(R.id.rela_ads_InBox);
		retryLayout = (RelativeLayout) findViewById(R.id.Rela_retry_InBox);
		retryButton = (Button) findViewById(R.id.btretry_InBox);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Retry always restarts from the first page, because isFirstLoad true makes
                // loadWithToken call loadFirstPage.
                isFirstLoad = true;
                requestAccountToken();
			}
		});
		/* Configure layout for view */
		gridView = (GridView) findViewById(R.id.grid_category);
        categories = new ArrayList<Category>();
        categoryAdapter = new CategoryAdapter2(this, categories);
        gridView.setAdapter(categoryAdapter);
        Configuration config = getResources().getConfiguration();
        // The column count depends on the current configuration and is computed again in
        // onConfigurationChanged.
        gridView.setNumColumns(AppUtils.getColumnCount(config, this));

        gridView.setOnScrollListener(new EndlessScrollListener() {
    		@Override
    		public void onLoadMore(int page, int totalItemsCount) {
    			// With totalPages at 0, as resetPaging leaves it, no page passes this check; with
    			// totalPages 3, a request for page 4 is ignored.
    			if (page<=AppState.totalPages) {
					DebugLog.showToast(FrmCatalogInBox.this, "Page: " + page, Toast.LENGTH_LONG);
					// currentPage is advanced and isFirstLoad cleared before the token request, so
					// loadWithToken takes the loadNextPage path.
					AppState.currentPage += 1;
                    isFirstLoad = false;
                    requestAccountToken();
				}

    		}
    	});
        /* Fire new activity when click on category */
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Category category = categoryAdapter.getCategory(position);
				String id= category.getID();
				String name= category.getName();
				String opView= category.getOpView();
				String image= category.getImage();
				String block18=category.getBlock18();
				String catalogType = category.getType();	
				// FrmDetailContent.onCreate reads the ID, NAME, IMAGE, BLOCK and TYPE keys.
				Intent viewIntent = new Intent(FrmCatalogInBox.this,FrmDetailContent.class);
				viewIntent.putExtra("ID", id);
				viewIntent.putExtra("NAME", name);
				viewIntent.putExtra("IMAGE", image);
				viewIntent.putExtra("BLOCK", block18);
				viewIntent.putExtra("TYPE", catalogType);		
				startActivity(viewIntent);	
			}			
		};
		gridView.setOnItemClickListener(onItemClickListener);
        loadAdsIfEnabled();
		loadInterstitialAd();
        // Hides every indicator before any load starts; loadFirstPage shows the big one again.
        this.setLoadingState(false, false);
        // Without a catalog id no request is sent, and the grid stays empty with no retry layout.
        if (! catalogId.isEmpty()){
            this.isFirstLoad = true;
            requestAccountToken();
        }
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1000 with RESULT_OK is handled. The chosen account name goes into
        // AppState.userMail, is saved as "user_mail" in the "MAIL" preferences, and the
        // token is fetched again for it.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            AppState.userMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            preferences = getSharedPreferences("MAIL", Context.MODE_PRIVATE); 
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_mail", AppState.userMail);
            editor.commit();
            try {				
            	DebugLog.logMessage(activityTag,"CallBack");
            	tokenManager.fetchToken(AppState.userMail, tokenCallback, this);				
			} catch (Exception e) {
				e.printStackTrace();
			}

        }
    }
	
	/**
	 * Only hides the indicators, because responseCallback has already given the adapter its items.
	 */
	public void showCategories() {
		this.setLoadingState(false, false);
	}

	/**
	 * resetPaging clears the grid even when only a later page failed, so paging starts again at
	 * page 1.
	 */
	public void showEmptyState() {
		this.resetPaging();
		retryLayout.setVisibility(View.VISIBLE);
		this.setLoadingState(false, false);
	}

	/**
	 * Starting a load hides the retry layout; stopping hides both progress bars and the text but
	 * never shows retry, which only showEmptyState does.
	 */
	public void setLoadingState(boolean isLoading, boolean showBigProgressIndicator) {
		if (isLoading) {
			this.retryLayout.setVisibility(View.GONE);
			if (showBigProgressIndicator) {
				this.progressBar.setVisibility(View.VISIBLE);
				this.loadingText.setVisibility(View.VISIBLE);
			} else {
				this.smallProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			this.progressBar.setVisibility(View.GONE);
			this.loadingText.setVisibility(View.GONE);
			this.smallProgressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
    public boolean onMenuItemSelected (int featureId, MenuItem item ){
    	boolean retValue = false;
    	switch (item.getItemId()) {
    	// Respond to the action bar's Up/Home button
    	case android.R.id.home:
    		finish();
    		retValue = true;
    		break;
    	default:
    		retValue = super.onMenuItemSelected(featureId, item);
    	}
    	return retValue;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		gridView.setNumColumns(AppUtils.getColumnCount(newConfig, this));
		loadAdsIfEnabled();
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
    protected void onStop() {
        super.onStop();
    }

    /**
     * The counters are static AppState fields, so this resets them for all code that reads them,
     * not only this screen.
     */
    protected void resetPaging() {
        if (this.categoryAdapter != null) {
            this.categoryAdapter.clearCategories();
        }
        AppState.currentPage = 1;
        AppState.totalRecords = 0;
        AppState.totalPages = 0;
    }
    
	protected void loadAdsIfEnabled() {
		// The banner shows only when adsEnabled is 1 and adsType is "1".
		if (AppState.adsEnabled == 1 && AppState.adsType.equals("1")) {
			this.showBannerAd();
		}
	}
	
	/**
	 * Any earlier banner is removed first, so the repeated calls from onCreate and
	 * onConfigurationChanged keep one banner in the layout.
	 */
	protected void showBannerAd() {
		if (this.adsLayout.getChildCount() > 0) {
			this.adsLayout.removeAllViews();
		}
		ViewGroup.LayoutParams params = this.adsLayout.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.adsLayout.setVisibility(View.VISIBLE);
		this.adView = AdHelper.createBannerAd(this);
		this.adsLayout.addView(this.adView);
		this.adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

		});
	}

	
	private void loadInterstitialAd() {
		// The count rises on every call, even when no ad follows. Because && short-circuits,
		// consumeAdSlot runs only when adsEnabled is 1, and the later checks run only when
		// consumeAdSlot returns true.
		AdHelper.incrementAdCount();
		if (AppState.adsEnabled == 1 && AdHelper.consumeAdSlot() && AppState.adsType.equals("1") && !AdHelper.isAdLimitReached()) {
			this.interstitialAd = new InterstitialAd(this);
			this.interstitialAd.setAdUnitId(AppState.adUnitIdAlt);
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			this.interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it loads, through the guard in
					// showInterstitialAd.
					showInterstitialAd();
				}

				@Override
				public void onAdClosed() {
				}

			});
			this.interstitialAd.loadAd(adRequestBuilder.build());
		}
	}
	
	/**
	 * Skips the show when no ad was built or it has not finished loading.
	 */
	private void showInterstitialAd() {
		if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
			this.interstitialAd.show();
		}
	}
}
