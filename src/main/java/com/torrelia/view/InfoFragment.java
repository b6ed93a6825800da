/*
 * Shows the detail panel for one video. onCreateView inflates the layout, builds the poster image
 * options, hides the progress and empty states and loads a banner ad. The static showFilmInfo
 * later fills in the name, poster, year, imdb, status, genres and description from the host
 * activity's category and a VideoInfo. Views, options, category and activity are kept in static
 * fields, so static callers such as setLoadingState and showFilmInfo reach the views of the latest
 * created instance and need onCreateView to have run first. The favourite menu item mirrors
 * AppState.isFavorite, and the toggling itself is done by the host activity.
 */
package com.torrelia.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.model.Category;
import com.torrelia.model2.VideoInfo;
import com.torrelia.util.AdHelper;
import com.torrelia.util.AppUtils;
import com.torrelia.util.DebugLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class InfoFragment extends SherlockFragment {
	/**
	 * This is the process-wide ImageLoader singleton, the same instance that the application
	 * configures at startup, so all its users share one cache.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These are static and assigned in onCreateView so that static methods can reach them; each
	 * onCreateView overwrites them with the views of the newest layout.
	 */
	static RelativeLayout progressLayout, retryLayout, adsLayout;
	/**
	 * These are looked up from the activity, not the fragment view, inside showFilmInfo, and stay
	 * null until it runs; updateDescripVisibility checks descripLayout for that.
	 */
	private static RelativeLayout infoLayout, descripLayout;
	static DisplayImageOptions options;
	static TextView txtEmpty;
	static Category category;
	/**
	 * Set in onCreateView; showFilmInfo casts it to FrmDetailContent, so this fragment must be
	 * hosted by that activity.
	 */
	static Activity activity;
	private static TextView txt_name, txt_year, txt_imdb, txt_status,
			txt_genres, txt_descrip;
	private static ImageView imgPoster;
	Button retry;
	AdView adMobView;
	/**
	 * Kept after menu creation so that a tap on it can swap the icon without searching the menu
	 * again.
	 */
	private MenuItem favMenu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_info, container,
				false);
		// Stored before anything else, because the image loader init below and the static
		// showFilmInfo both read it.
		activity = getActivity();
		setHasOptionsMenu(true);
		// Loading, an empty URI and a failure all show no_image. Images are cached in memory and
		// on disk, EXIF orientation is applied, and RGB_565 decodes at 2 bytes per pixel instead
		// of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		progressLayout = (RelativeLayout) view.findViewById(R.id.relati_progress_info);
		txtEmpty = (TextView) view.findViewById(R.id.txtIsEmpty_frmDecs);
		retryLayout = (RelativeLayout) view.findViewById(R.id.Rela_retry_frm_decs);
		adsLayout = (RelativeLayout) view.findViewById(R.id.rela_ads_frm_info);
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		retry = (Button) view.findViewById(R.id.btretry_frm_decs);
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		// Starts with no spinner and no empty text; callers change the state later through the
		// static setLoadingState.
		setLoadingState(false, false);
		refreshAds();
		return view;
	}

	/**
	 * showProgress shows the progress layout, and showEmpty shows the "No Data" text. The retry layout is
	 * hidden either way.
	 */
	public static void setLoadingState(boolean showProgress, boolean showEmpty) {
		// Needs onCreateView to have run, since the static layouts are null until then.
		if (showProgress) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
		if (showEmpty) {
			retryLayout.setVisibility(View.GONE);
			txtEmpty.setText("No Data");
			txtEmpty.setVisibility(View.VISIBLE);
		} else {
			retryLayout.setVisibility(View.GONE);
			txtEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items added by the activity or other fragments are cleared before the shared
		// activity_main menu is inflated, and the browsing items are then hidden, so the detail
		// screen keeps the favourite toggle.
		menu.clear();
		inflater.inflate(R.menu.activity_main, menu);
		if (menu != null) {
			menu.findItem(R.id.menu_movies).setVisible(false);
			menu.findItem(R.id.menu_tvshow).setVisible(false);
			menu.findItem(R.id.menu_search).setVisible(false);
			menu.findItem(R.id.menu_filter).setVisible(false);
			menu.findItem(R.id.menu_sort).setVisible(false);
			favMenu = menu.findItem(R.id.menu_fav);
			// The favourite icon follows AppState.isFavorite.
			favMenu.setIcon(AppState.isFavorite? R.drawable.faved : R.drawable.fav);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DebugLog.showToast(this.getActivity(), "Sub onCreateOptionsMenu Chir",
				Toast.LENGTH_LONG);
		switch (item.getItemId()) {
		// The action bar home button acts like the back key.
		case android.R.id.home:
			getActivity().onBackPressed();
			return true;
		case R.id.menu_fav:
			
			// The icon is set to the state after the toggle, the inverse of the current
			// AppState.isFavorite, before the FrmDetailContent host is asked to toggle; the cast
			// requires that host.
			favMenu.setIcon(!AppState.isFavorite? R.drawable.faved : R.drawable.fav);
			
			((FrmDetailContent)getActivity()).toggleBookmark();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reloads the banner and reapplies the phone-landscape rule. The framework calls this only
		// when the host activity handles the configuration change itself instead of being
		// recreated.
		refreshAds();
		updateDescripVisibility();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// The banner is never created when ads are off, hence the null check.
		if (adMobView != null) {
			adMobView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	public static void showFilmInfo(VideoInfo videoinfo) {
		// Reads the category from the host, so this must be called after onCreateView has set
		// activity and while a FrmDetailContent is attached.
		category = ((FrmDetailContent) activity).getCategory();
		infoLayout = (RelativeLayout) activity.findViewById(R.id.info_video);
		descripLayout = (RelativeLayout) activity.findViewById(R.id.relati_descrip_info);
		// Both panels are made visible first; updateDescripVisibility at the end may hide the
		// description again on a phone in landscape.
		infoLayout.setVisibility(View.VISIBLE);
		descripLayout.setVisibility(View.VISIBLE);
		txt_name = (TextView) activity.findViewById(R.id.name_film_content);
		imgPoster = (ImageView) activity.findViewById(R.id.image_info);
		// The height is posterHeight pixels and the width is two thirds of it minus 10. For
		// example, 300 gives a width of 190.
		imgPoster.getLayoutParams().height = AppState.posterHeight;
		imgPoster.getLayoutParams().width = (AppState.posterHeight * 2) / 3 - 10;
		txt_year = (TextView) activity.findViewById(R.id.txtyear);
		txt_imdb = (TextView) activity.findViewById(R.id.txtimdb);
		txt_genres = (TextView) activity.findViewById(R.id.txtgenres);
		txt_descrip = (TextView) activity.findViewById(R.id.descrip);
		txt_status = (TextView) activity.findViewById(R.id.txtstatus);
		// The name and poster come from the category, and the remaining fields come from
		// videoinfo.
		txt_name.setText(category.getName());
		imageLoader.displayImage(category.getImage(), imgPoster, options);
		txt_year.setText(videoinfo.getYear());
		txt_imdb.setText(videoinfo.getImdb());
		txt_status.setText(videoinfo.getStatus());
		txt_genres.setText(videoinfo.getGenres());
		txt_descrip.setText(videoinfo.getDescription());
		updateDescripVisibility();
	}

	// Hides the description in landscape on phones
	private static void updateDescripVisibility() {
		// descripLayout is null until showFilmInfo runs, so a configuration change before any info
		// is shown does nothing.
		if (descripLayout != null) {
			// On tablets the visibility is left unchanged, which after showFilmInfo means visible
			// in either orientation.
			if (!AppUtils.isTablet(activity)) {
				int orientation = activity.getResources()
						.getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					descripLayout.setVisibility(View.GONE);
				} else {
					descripLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	protected void refreshAds() {
		// The banner loads only when both adsEnabled is 1 and adsType is "1".
		if (AppState.adsEnabled == 1 && AppState.adsType.equals("1") ) {
			loadAdView();
		}
		
	}
	
	protected void loadAdView(){
		// This runs on every configuration change, so the old banner is destroyed and removed first
		// to keep a single ad view.
		if (adMobView != null) {
			adMobView.destroy();
		}
		if (adsLayout.getChildCount() > 0) {
			adsLayout.removeAllViews();
		}
		// The height goes back to WRAP_CONTENT so that the container sizes itself to the new
		// banner.
		adsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		adsLayout.setVisibility(View.VISIBLE);
		adMobView = AdHelper.createBannerAd(getActivity());
		adsLayout.addView(adMobView);
		adMobView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int error) {
			}
		});
	}
}
