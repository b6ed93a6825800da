/*
 * Searches for categories by a typed query and shows the matches in a grid, page by page, opening
 * a detail screen when one is tapped. A search submit, the retry button or a scroll to the grid's
 * end sets freshSearch and calls requestToken. tokenListener then stores the token and runs
 * loadWithToken, which picks loadFirstPage or loadNextPage; both send their request through
 * fetchCategories. categoryListener appends the parsed results or falls back to the retry view.
 * The paging counters live in AppState and are shared with the scroll listener, while query,
 * accessToken and freshSearch carry state across these asynchronous steps.
 */
package com.torrelia.view;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.torrelia.adapter.CategoryAdapter2;
import com.torrelia.auth.ResultCallback;
import com.torrelia.auth.TokenManager;
import com.torrelia.androidbox.R;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

@SuppressLint("NewApi")
public class FrmSearch extends Activity {

	/**
	 * Holds the list handed to the adapter in initViews; categoryListener later points it at each
	 * freshly parsed page.
	 */
	ArrayList<Category> categories;
	CategoryAdapter2 adapter;
	GridView gridView;
    ProgressBar progressBar;
    ProgressBar smallProgressBar;
    TextView loadingText;
    TextView emptyText;
    Button retryButton;
    RelativeLayout retryLayout;
    RelativeLayout adsLayout;
    SearchView searchView;
    AdView adView;
    
    protected DataRequestManager httpRequester;
    protected TokenManager authManager;
    SharedPreferences preferences;
    
    String logTag = "Frm BASE Load Data";
    JSONArray jsonData = null;
    ServiceHandler serviceHandler = new ServiceHandler();
    /**
     * Set only by a non-empty search submit, then reused by every later page and retry request.
     */
    String query = null;
    /**
     * Filled by tokenListener with the latest non-empty token; fetchCategories sends it as the
     * access_token parameter.
     */
    private String accessToken ="";
    /**
     * Chooses the branch in loadWithToken: true clears the grid and loads from the start, false
     * appends the next page.
     */
    boolean freshSearch=true;
    
    
    /**
     * Parameters for the request in fetchCategories; the search fields and the token are added
     * there before each call.
     */
    private ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

    protected ResponseListener categoryListener = new ResponseListener() {
        
        @Override
        public void onResponse(String response) {
        
            if (!TextUtils.isEmpty(response)) {
                // A null list is handled like an empty body and leads to showRetry.
                categories = JsonParser.parseCategories(response, 2);
                if (categories != null) {
                	// Results are appended, not swapped, so each next page adds below the items
                	// already shown; for a fresh search, loadFirstPage has already emptied the
                	// grid.
                	adapter.addCategories(categories);
                    showResults();
                    
                } else {
                    showRetry();
                }
            } else {
                showRetry();
            }
        
        }
    };
    
    protected ResultCallback tokenListener = new ResultCallback() {
        
        @Override
        public void onResult(String result) {
            DebugLog.logMessage(logTag, " Token :" + (TextUtils.isEmpty(result) ? "empty" : "received"));
            // A null or empty token starts no load, so the views keep whatever state they had.
            if (result == null || result.equals("")) {
    
            } else {
                accessToken = result;
                // The token must be stored before loadWithToken runs, since fetchCategories reads
                // accessToken.
                loadWithToken();
            }
            
        }
    };
    
    /**
     * The previous manager's fetch is cancelled first, and only then is a new token requested for
     * AppState.userMail.
     */
    protected void requestToken() {
        
        if (authManager != null) {
            authManager.cancel();
        }

        authManager = TokenManager.getInstance(this);
        authManager.fetchToken(AppState.userMail, tokenListener, this);
    }
    
    protected void loadWithToken(){
    	// Any request still in flight is cancelled before a new one starts, so an earlier search's
    	// answer is not left running alongside it.
    	if (httpRequester != null) {
            httpRequester.cancelRequest();
        }
        httpRequester = DataRequestManager.getInstance(getApplicationContext());
       if(freshSearch){
    	   loadFirstPage();
        }else {
        	loadNextPage();
        }
    	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

      
        // On request code 1000 with RESULT_OK, the returned account name becomes
        // AppState.userMail, is saved under "user_mail" in the "MAIL" preferences, and a token is
        // then fetched for it.
        if ( requestCode == 1000 && resultCode == RESULT_OK)
        {
         
        	AppState.userMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            preferences = getSharedPreferences("MAIL",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_mail", AppState.userMail);
            editor.commit();
        	
        
        	// Errors from the token fetch are only printed, so a failure here leaves the screen
        	// unchanged.
        	try
            {
        		DebugLog.logMessage(logTag, "CallBack");
                authManager.fetchToken(AppState.userMail, tokenListener, FrmSearch.this);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    

    /**
     * A successful page only needs the spinners hidden, because the adapter has already been given
     * the new items.
     */
    public void showResults() {
    
        setLoadingState(false, false);
    
    }
    
    public void showRetry() {
    
        // Even a failed next page clears everything shown and sets paging back to page 1, so the
        // retry button, which starts a fresh search, rebuilds the list from the start.
        resetPaging();
    
        retryLayout.setVisibility(View.VISIBLE);
        setLoadingState(false, false);
    
    }
    
    /**
     * With show set to true, fullScreen picks the full-screen spinner and text for a first page, or
     * the small spinner for a further page. With show set to false, all three are hidden; the
     * retry layout is only hidden, never shown, here.
     */
    public void setLoadingState(boolean show, boolean fullScreen) {
    
        if (show) {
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
    
    /**
     * Empties the grid and resets the shared counters: searchTotalPages 0, searchPage 1,
     * searchTotalRecords 0. The scroll listener depends on these values.
     */
    protected void resetPaging() {
    
        if (adapter != null) {
            adapter.clearCategories();
        }
    
        AppState.searchTotalPages = 0;
        AppState.searchPage = 1;
        AppState.searchTotalRecords = 0;
    
    }


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_movies);
		// Only when AppState.keepScreenOn is 1 is the screen kept on for this activity.
		if(AppState.keepScreenOn ==1){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//this line Prevent Screen Lock
        }
		// adsLayout is looked up before initViews because initViews ends with showAdsIfEnabled,
		// and loadAd uses this layout.
		adsLayout = (RelativeLayout) findViewById(R.id.rela_ads);
		initViews();
		
	}


   @Override
  @SuppressLint("NewApi")
public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.activity_main, menu);
      if(menu!=null)
      {
      	// The shared menu resource is inflated and its six items are hidden, so only the search
      	// item added below shows.
      	menu.findItem(R.id.menu_sort).setVisible(false);
		menu.findItem(R.id.menu_fav).setVisible(false);
		menu.findItem(R.id.menu_filter).setVisible(false);
		menu.findItem(R.id.menu_movies).setVisible(false);
		menu.findItem(R.id.menu_tvshow).setVisible(false);
		menu.findItem(R.id.menu_search).setVisible(false);
      }
      
      // The search entry is added in code with a SearchView as its action view, expanded and
      // focused at once so the field is ready for typing.
      MenuItem action_search = menu.add("Search");
      MenuItemCompat.setShowAsAction(action_search, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      searchView = new SearchView(this);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
		
			// An empty submit is ignored; otherwise the query is stored and a fresh search starts
			// with a new token.
			if (!TextUtils.isEmpty(query)){
        	DebugLog.logMessage("SEARCH:", query);
        	FrmSearch.this.query=query;
        	searchView.clearFocus();
        	freshSearch = true;
    		requestToken();
            }
			// Returning true tells the SearchView the submit was handled here, so it takes no
			// default action.
			return true;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves text changes to the SearchView's default handling; nothing is
			// searched while typing.
			return false;
		}
      });
      searchView.onActionViewExpanded();
      searchView.requestFocus();
      MenuItemCompat.setActionView(action_search, searchView);
      return super.onCreateOptionsMenu(menu);
  }

  
   @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
      switch (item.getItemId())
      {
          // The home button in the action bar closes the screen.
          case android.R.id.home:
              finish();
              return true;             
      }
      return super.onOptionsItemSelected(item);

  }  
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {

		 	
	        // The column count is recalculated for the new configuration and the banner is
	        // rebuilt; loadAd replaces any earlier banner.
	        gridView.setNumColumns(AppUtils.getColumnCount(newConfig, FrmSearch.this));
	        showAdsIfEnabled();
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
	
    
	// Initial variable declare
	protected void initViews() {
		// Starts empty, so the grid shows nothing until the first search answer arrives.
		categories = new ArrayList<Category>();
		gridView = (GridView) findViewById(R.id.grid_category);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_cata);
		smallProgressBar = (ProgressBar) findViewById(R.id.small_progressBar);
        loadingText = (TextView) findViewById(R.id.txtloading);
        emptyText = (TextView) findViewById(R.id.txtIsEmpty);
		adapter = new CategoryAdapter2(this, categories);
		gridView.setAdapter(adapter);
		Configuration configuration = this.getResources().getConfiguration();
        // The column count comes from the current configuration, through the same helper that
        // onConfigurationChanged uses.
        gridView.setNumColumns(AppUtils.getColumnCount(configuration, FrmSearch.this));
				// A further page is requested only while page <= AppState.searchTotalPages. After
				// resetPaging sets it to 0, only a page of 0 or below passes. searchPage is
				// raised before the request, so the first extra load moves it from 1 to 2.
				gridView.setOnScrollListener(new EndlessScrollListener() {
                        
                        @Override
						public void onLoadMore(int page, int totalItemsCount) {
							DebugLog.logMessage(logTag, "SCROOL" + page);
				if (page <= AppState.searchTotalPages) {
					AppState.searchPage = AppState.searchPage + 1;
        	    	freshSearch = false;
        	    	requestToken();
					}	
				}
						});
       
		/*
		 * Capture event when click on item of GridView
		 */
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The tapped item's id, name, image, block18 value and type go to FrmDetailContent
				// as the extras "ID", "NAME", "IMAGE", "BLOCK" and "TYPE".
				Category cat = adapter.getCategory(position);
				String catId = cat.getID();
				String name = cat.getName();
				String subcat = cat.getOpView();
				String img = cat.getImage();
				String block18 = cat.getBlock18();
				String type = cat.getType();
				Intent intent = new Intent(FrmSearch.this,
						FrmDetailContent.class);

				intent.putExtra("ID", catId);
				intent.putExtra("NAME", name);
				intent.putExtra("IMAGE", img);
				intent.putExtra("BLOCK", block18);
				intent.putExtra("TYPE", type);
				startActivity(intent);
			}
		};
		gridView.setOnItemClickListener(itemListener);
		
		retryLayout = (RelativeLayout) findViewById(R.id.Rela_retry_film);
        retryButton = (Button) findViewById(R.id.btretry_film);

        retryButton.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
            	// Retry always runs as a fresh search with the stored query and a newly fetched
            	// token.
            	FrmSearch.this.freshSearch = true;
            	FrmSearch.this.requestToken();
            	if(searchView!=null){
            		searchView.clearFocus();
            	}
            }
        });
        // The spinners start hidden; they appear only once a token has arrived and a load begins.
        setLoadingState(false, false);
        showAdsIfEnabled();
	
		}
	

	
	protected void fetchCategories() {

    	// Must run after loadWithToken has set httpRequester and tokenListener has set
    	// accessToken; the search fields come from the stored query, the token is appended, and
    	// the answer arrives at categoryListener.
    	UrlParams.fillSearch(nameValuePairs, query);
    	nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
    	DebugLog.logMessage(logTag, ">> m_nameValuePairs"+ nameValuePairs.size());
        httpRequester.fetchData("", categoryListener, nameValuePairs);
    }
	
	protected void loadFirstPage(){
		// The full-screen spinner goes up, then resetPaging empties the grid and sets page 1
		// before the request is sent, so the answer fills an empty list.
		setLoadingState(true, true);
        resetPaging();
		fetchCategories();
	}
	
	protected void loadNextPage(){
        // Only the small spinner shows and paging is not reset, so the existing items stay while
        // the next page is fetched.
        setLoadingState(true, false);
        fetchCategories();
	}
	
	protected void showAdsIfEnabled() {
        // Ads load only when both the numeric and text ad settings are 1.
        if (AppState.adsEnabled == 1 && AppState.adsType.equals("1") ) {
            loadAd();
        }
    }
	
    protected void loadAd() {
        // The old banner is destroyed and removed so that repeated calls, as on rotation, leave a
        // single banner.
        if (adView != null) {
            adView.destroy();
        }
        if (adsLayout.getChildCount() > 0) {
            adsLayout.removeAllViews();
        }
        // The layout's height is set to wrap its content, so it takes the banner's own height.
        ViewGroup.LayoutParams params = adsLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adsLayout.setVisibility(View.VISIBLE);
        adView = AdHelper.createBannerAd(this);
        adsLayout.addView(adView);
        // Both ad callbacks are empty, so the outcome of a load changes nothing else on screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

        });
    }
    
	
	
	@Override
	public void onStop() {

    
        super.onStop();
	
    }

	@Override
	protected void onDestroy() {
		// The banner is destroyed before super.onDestroy, so it is released together with the
		// activity.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}


	

}
