/*
 * Shows a grid of boxes loaded from the server and opens a box's catalog when one is tapped.
 * Loading always starts with a token: requestToken asks TokenManager, tokenListener stores a
 * non-empty token in sToken and calls reloadCategories, and loadCategories sends the request whose
 * reply reaches mCategoryListener. That listener either hands the parsed list to the adapter or
 * shows the retry panel, and the retry button restarts the chain from requestToken. A result for
 * request code 1000 saves the chosen account name and fetches a token again for it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.adapter.CategoryAdapter;
import com.torrelia.androidbox.R;
import com.torrelia.auth.ResultCallback;
import com.torrelia.auth.TokenManager;
import com.torrelia.config.AppState;
import com.torrelia.model2.MediaDetails;
import com.torrelia.network.DataRequestManager;
import com.torrelia.network.ResponseListener;
import com.torrelia.util.AdHelper;
import com.torrelia.util.AppUtils;
import com.torrelia.util.DebugLog;
import com.torrelia.util.JsonParser;
import com.torrelia.util.UrlParams;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryFragment extends SherlockFragment {
	
	GridView mGridCategory;
	ProgressBar progressBar;
	ProgressBar mSmallProgressBar;
	TextView txtloading;
	TextView txtEmpty;
	AdView mAdView;
	RelativeLayout rela_retry;
	RelativeLayout rela_ads;
	Button btretry;
    CategoryAdapter categoryAdapter;
    /**
     * Starts as an empty list in onCreateView and is replaced by the parsed list after each
     * successful response.
     */
    ArrayList<MediaDetails> boxes = null;
    /**
     * Set only in onActivityResult, when the chosen account name is saved.
     */
    SharedPreferences pref;
	
	protected DataRequestManager mRequestManager;
	
	protected TokenManager mtokenManager; 
	String TAG = "TAB BOX"; 

	/**
	 * Stays empty until tokenListener receives a non-empty token, and is sent as access_token with
	 * every category request.
	 */
	private String sToken = "";
	 /**
	  * The same list is reused for each request: UrlParams.fillAllBox gets it first, then
	  * access_token is appended.
	  */
	 private ArrayList<NameValuePair> mParameters = new ArrayList<NameValuePair>();
	protected ResponseListener mCategoryListener = new ResponseListener() {

		@Override
		public void onResponse(String response) {
			
			// TextUtils.isEmpty is true for null too, so a null or empty reply and a reply that
			// parses to null both end in showRetry.
			if (!TextUtils.isEmpty(response)) {
				boxes = JsonParser.parseBoxes(response);

				if (boxes != null) {
					// The adapter takes the parsed list, and showContent hides every spinner.
					categoryAdapter.setBoxes(boxes);
					showContent();
				}else  showRetry();

			}  else  showRetry(); /* Loading error.*/
		}

	};

    protected void loadCategories() {
        // Hides the retry panel and shows the large spinner with its loading text while the
        // request runs.
        setLoadingState(true, true);
        UrlParams.fillAllBox(mParameters);
        mParameters.add(new BasicNameValuePair("access_token", sToken));
        // The reply is handled by mCategoryListener.
        mRequestManager.fetchData("", mCategoryListener, mParameters);

    }

	protected void requestToken() {
		
		// The previous manager's fetch is cancelled before a new manager is taken, so a second tap
		// on retry doesn't leave two fetches running.
		if (mtokenManager != null) {
			mtokenManager.cancel();
		}

		mtokenManager = TokenManager.getInstance(getActivity());

		// The token for AppState.userMail is delivered to tokenListener.
		mtokenManager.fetchToken(AppState.userMail, tokenListener, getActivity());
	}
	
	protected ResultCallback tokenListener = new ResultCallback() {

		@Override
		public void onResult(String accessToken) {
			DebugLog.logMessage(TAG, " Token :"+accessToken);
			// A null or empty token changes nothing: sToken keeps its value and no load starts.
			if (accessToken !=null && !accessToken.equals("")) {
				sToken = accessToken;
					reloadCategories();
			}
			
		}
	};
	
	protected void reloadCategories() {
		// Any pending request is cancelled before the manager is replaced and a new load is sent.
		if (mRequestManager != null) {
			mRequestManager.cancelRequest();
		}

		mRequestManager = DataRequestManager.getInstance(getActivity());

		loadCategories();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.f_movies, container, false);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar_cata);
		mSmallProgressBar = (ProgressBar) root.findViewById(R.id.small_progressBar);
		txtloading = (TextView) root.findViewById(R.id.txtloading);
		txtEmpty = (TextView) root.findViewById(R.id.txtIsEmpty);
		mGridCategory = (GridView) root.findViewById(R.id.grid_category);
		rela_ads = (RelativeLayout) root.findViewById(R.id.rela_ads);
		rela_retry = (RelativeLayout)root.findViewById(R.id.Rela_retry_film);
		btretry = (Button) root.findViewById(R.id.btretry_film);
		// Retry always fetches a fresh token rather than reusing sToken.
		btretry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DebugLog.logMessage(TAG, "====vo day");
				requestToken();
			}
		});
		// The adapter is built over an empty list, so the grid stays empty until the first reply
		// arrives.
		boxes = new ArrayList<>();
		categoryAdapter = new CategoryAdapter(getActivity(), boxes);
        mGridCategory.setAdapter(categoryAdapter);

		Configuration config = getResources().getConfiguration();
		// onConfigurationChanged repeats this count so the grid follows rotation.
		mGridCategory.setNumColumns(AppUtils.getBoxColumnCount(config, getActivity()));

		AdapterView.OnItemClickListener gridItemClicked = new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {

                MediaDetails media = categoryAdapter.getBox(pos);
                // The extras are filled from getId, getName and getImage in that order,
                // under the keys ID, NAME and IMAGE.
                String id = media.getId();
                String title = media.getName();
                String image = media.getImage();

                DebugLog.showToast(getActivity(), "Vo day onItemClick: "+id,
                        Toast.LENGTH_LONG);
                Intent intent = new Intent(getActivity(), FrmCatalogInBox.class);
                intent.putExtra("ID", id);
                intent.putExtra("NAME", title);
                intent.putExtra("IMAGE", image);
                getSherlockActivity().startActivity(intent);

			}
		};
		
		mGridCategory.setOnItemClickListener(gridItemClicked);
		maybeShowBannerAd();
		setHasOptionsMenu(true);
		// All spinners are hidden here; loadCategories shows the large one only after the token
		// arrives.
		setLoadingState(false, false);
		requestToken();

        return root;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Only code 1000 is handled: with RESULT_OK, the account name extra becomes
		// AppState.userMail and is stored under "user_mail" in the "MAIL" preferences.
		case 1000:
			if (resultCode == Activity.RESULT_OK) {
				AppState.userMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				pref = getActivity().getSharedPreferences("MAIL", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("user_mail", AppState.userMail);
				editor.commit();
				try {
					DebugLog.logMessage(TAG, "CallBack");
					// mtokenManager was set by requestToken in onCreateView; any exception thrown
					// here is caught and printed rather than passed on.
					mtokenManager.fetchToken(AppState.userMail, tokenListener, getActivity());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		default:
			break;
		}

	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_main, menu);
		// Of the items named here, this screen hides movies, TV show, favourites, sort and filter,
		// while search stays and is handled in onOptionsItemSelected.
		if(menu!=null){
			menu.findItem(R.id.menu_movies).setVisible(false);
    		menu.findItem(R.id.menu_tvshow).setVisible(false);
    		menu.findItem(R.id.menu_fav).setVisible(false);
    		menu.findItem(R.id.menu_sort).setVisible(false);
    		menu.findItem(R.id.menu_filter).setVisible(false);
    	}
    	super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home is consumed with no action and returns true.
		case android.R.id.home:
			break;
		case R.id.menu_search:{
			Intent intent = new Intent(getActivity(),FrmSearch.class);
			startActivity(intent);
    		break;
    		}
		default:
			// Unhandled items go to the superclass, which decides the return value.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void showContent() {
		setLoadingState(false, false);
	}

	public void showRetry() {
		 // Shows the retry panel and hides both spinners and the loading text.
		 rela_retry.setVisibility(View.VISIBLE);
		setLoadingState(false, false);
	}

	/**
	 * With loading true, the retry panel is hidden and fullScreen picks the large spinner and text
	 * or the small spinner alone; for example, (true, false) shows only the small spinner. With
	 * loading false, every spinner and the text are hidden and the retry panel keeps its state.
	 */
	public void setLoadingState(boolean loading, boolean fullScreen) {

		 if (loading) {
             rela_retry.setVisibility(View.GONE);
             if (fullScreen) {
				progressBar.setVisibility(View.VISIBLE);
				txtloading.setVisibility(View.VISIBLE);
			} else {
				mSmallProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			txtloading.setVisibility(View.GONE);
			mSmallProgressBar.setVisibility(View.GONE);
		}

	}

   

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		mGridCategory.setNumColumns(AppUtils.getBoxColumnCount(newConfig, getActivity()));

		int columnWidth = getResources().getDisplayMetrics().widthPixels
				/ AppUtils.getBoxColumnCount(newConfig, getActivity());
		AppState.selectedStatusIndex = 200;
		DebugLog.logMessage(TAG, "Config " + AppState.selectedStatusIndex);

		// The banner is rebuilt for the new configuration.
		maybeShowBannerAd();

		super.onConfigurationChanged(newConfig);
	}
	protected void maybeShowBannerAd() {
        // The banner appears only when adsEnabled is 1 and adsType is "1".
        if (AppState.adsEnabled == 1 && AppState.adsType.equals("1")) {
            showBannerAd();
        }
    }
    protected void showBannerAd() {
        // Earlier children are removed, so the container holds only the new AdView.
        if (rela_ads.getChildCount() > 0) {
            rela_ads.removeAllViews();
        }
        // The container's height wraps the banner once it is shown.
        rela_ads.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rela_ads.setVisibility(View.VISIBLE);
        mAdView = AdHelper.createBannerAd(getActivity());
        rela_ads.addView(mAdView);

       mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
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
}
