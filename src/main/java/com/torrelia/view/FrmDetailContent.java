/*
 * Shows one content item in two swipeable tabs, Info and Videos, and builds its Category from the
 * intent extras. onCreate fills the Category, reads its favorite state from the database into the
 * static AppState.isFavorite, and links the ViewPager to the action bar tabs in both directions.
 * It then counts the view toward an interstitial ad. toggleBookmark uses the same flag to choose
 * between insert and delete, and onResume may try another interstitial when AdHelper.isAdDue
 * returns true.
 */
package com.torrelia.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.adapter.TabPagerAdapter;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.database.DatabaseManager;
import com.torrelia.model.Category;
import com.torrelia.util.ActivityLauncher;
import com.torrelia.util.AdHelper;
import com.torrelia.util.DebugLog;
import com.torrelia.util.ServiceHandler;
import com.torrelia.util.UrlProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class FrmDetailContent extends SherlockFragmentActivity implements
		ActionBar.TabListener {

	private ViewPager pager;
	private TabPagerAdapter pagerAdapter;
	private ActionBar actionBar;
	String logTag = "List Info";
	protected Category category;	
	/**
	 * Static, but assigned again in each onCreate; toggleBookmark uses it.
	 */
	static DatabaseManager database;

    private InterstitialAd interstitialAd;

    private Activity activeInstance;

	/**
	 * Array order sets the tab positions, and tab i maps to pager page i through onTabSelected and
	 * onPageSelected.
	 */
	private String[] tabTitles = new String[] { "Info", "Videos" };

    static ServiceHandler serviceHandler = new ServiceHandler();


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_detaillist);

		if (AppState.keepScreenOn == 1) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		Bundle bundle = this.getIntent().getExtras();
		// Always created, so getCategory and the title never see null, even without extras.
		category = new Category();

		if (bundle != null) {
			/* Retrieve parameters to bundle */
			category.setID(bundle.getString("ID"));
			category.setName(bundle.getString("NAME"));
			category.setImage(bundle.getString("IMAGE"));
			category.setBlock18(bundle.getString("BLOCK"));
            category.setType(bundle.getString("TYPE"));

            ActivityLauncher.openLink(getApplicationContext(), category.getName());
		}
		actionBar = this.getActionBar();
		actionBar.setTitle(category.getName());

		database = new DatabaseManager(this);
		// The static flag must match this item for toggleBookmark to choose the right action.
		AppState.isFavorite = database.isFavorite(category.getID());

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String tabTitle : tabTitles) {
			actionBar.addTab(actionBar.newTab().setText(tabTitle)
					.setTabListener(this));
		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping selects the matching tab, while onTabSelected moves the pager the other
				// way.
				actionBar.setSelectedNavigationItem(position);
			}
		});	
		DebugLog.logMessage(logTag, UrlProvider.contentUrl(category.getID()));
		// onResume and the ad code use this field.
		activeInstance = this;

        // Must stay after activeInstance is set, because maybeShowInterstitial builds the ad with
        // it as the context.
        maybeShowInterstitial();
	}
	
	public Category getCategory(){
		return category;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The favorite is inserted when AppState.isFavorite is false and deleted by id and type when
	 * it is true. The flag is flipped afterwards so the next call does the opposite.
	 */
	public void toggleBookmark() {
		if (!AppState.isFavorite) {
			database.insertFavorite(category);
		} else {
			database.deleteFavorite(category.getID(), category.getType());
		}
		AppState.isFavorite = !AppState.isFavorite;
	}

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.showToast(activeInstance, "Resume player:" + AppState.adImpressionCount, Toast.LENGTH_SHORT);
        if (AdHelper.isAdDue()){
            maybeShowInterstitial();
        }
    }

    /**
     * Example: with adPageLimit 3, the first two calls only count and the third resets the count
     * to 0 and may build an ad. The count also rises when adsEnabled is not 1.
     */
    private void maybeShowInterstitial() {
        AppState.adLoadedCount++;
        if (AppState.adsEnabled == 1 && AppState.adLoadedCount >= AppState.adPageLimit) {
            AppState.adLoadedCount = 0;
            if (AppState.adsType.equals("1") && !AdHelper.isAdLimitReached()) {
                // The context is activeInstance, the activity stored in onCreate.
                this.interstitialAd = new InterstitialAd(activeInstance);
                this.interstitialAd.setAdUnitId(AppState.adUnitIdAlt);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                this.interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        // The ad is shown as soon as it loads, through the null and isLoaded guard
                        // in showInterstitialAd.
                        showInterstitialAd();
                    }

                    @Override
                    public void onAdClosed() {
                    }

                });
                this.interstitialAd.loadAd(adRequestBuilder.build());
            }
        }
    }

    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }
}
