/*
 * Lists the videos of the category held by the hosting FrmDetailContent and plays or downloads the
 * one the user picks. The catalog and the stream both go through one token step: requestToken
 * leads to tokenListener, which stores sToken and calls loadContent, and mLoadingCatalog then
 * picks the catalog request or the stream request. A catalog reply fills VideoAdapter and sends
 * its header to InfoFragment. A stream reply is parsed into a "#"-separated string and shown in a
 * quality dialog, from which the video is played in the app, in an external player or a chosen
 * app, or downloaded. videoId, videoTitle, sToken, mParameters and mRequestManager are shared
 * across these steps, and the host activity must be a FrmDetailContent because the code casts to
 * it.
 */
package com.torrelia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.adapter.VideoAdapter;
import com.torrelia.androidbox.R;
import com.torrelia.auth.TokenManager;
import com.torrelia.auth.ResultCallback;
import com.torrelia.config.AppState;
import com.torrelia.database.DatabaseManager;
import com.torrelia.lib.MyPlayerPro;
import com.torrelia.model.Category;
import com.torrelia.model2.ItemPage;
import com.torrelia.model2.VideoItem;
import com.torrelia.network.DataRequestManager;
import com.torrelia.network.ResponseListener;
import com.torrelia.util.ActivityLauncher;
import com.torrelia.util.AdHelper;
import com.torrelia.util.AppUtils;
import com.torrelia.util.DebugLog;
import com.torrelia.util.DialogHelper;
import com.torrelia.util.JsonParser;
import com.torrelia.util.ServiceHandler;
import com.torrelia.util.UrlParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieListFragment extends SherlockFragment {

	/**
	 * Cached in onCreateView and used for the adapter, column counts and the quality dialog.
	 */
	private Activity mActivity;
	ArrayList<VideoItem> mVideos;
	private VideoAdapter mVideoAdapter;
	private GridView mVideoGrid;
	MenuItem menuSort, menuFav;
	/**
	 * Toggled together with isReverse by the sort item; isSortDES only picks the sort icon, while
	 * isReverse is passed to the adapter.
	 */
	boolean isSortDES = false;
	AdView mAdView;
	private InterstitialAd mInterstitial;
	Category mCategory;
	/**
	 * Links from the latest quality dialog; the dialog's selected index reads from this array.
	 */
	String[] urlQuality;
	TextView txtEmpty;
	RelativeLayout rl_progress;
	Button btretry;
	RelativeLayout rela_retry;
	RelativeLayout rela_ads;
	protected DataRequestManager mRequestManager;
	ProgressDialog progressDialog;
	static ServiceHandler serviceHandler = new ServiceHandler();
	static String TAG = "GET VIDEO";
	/**
	 * Static, so the last parsed stream string is shared by every instance of this fragment.
	 */
	static String sUrlStream = "";
	String videoTitle = "";
	boolean isReverse = false;
    private String videoId = "";

	protected TokenManager mtokenManager;
	/**
	 * A non-empty token is stored, and loadContent then loads the catalog or the stream, depending
	 * on mLoadingCatalog.
	 */
	protected ResultCallback tokenListener = new ResultCallback() {

        @Override
        public void onResult(String accessToken) {
            DebugLog.logMessage(TAG, " Token :" + accessToken);
            if (accessToken != null && !accessToken.equals("")) {
                sToken = accessToken;
                loadContent();
            }

        }
    };

    private ArrayList<NameValuePair> mParameters = new ArrayList<NameValuePair>();

    protected ResponseListener mStreamListener = new ResponseListener() {

    	@Override
    	public void onResponse(String response) {
    		// A null or empty reply shows the error toast; in every case the progress dialog is
    		// hidden at the end.
    		if (!TextUtils.isEmpty(response)) {
    			DebugLog.logMessage("FrmMovieDetail_List",
    					"loaderStreamListener: " + response);
                sUrlStream = JsonParser.parseVideoLink(response);
                DebugLog.logMessage("FrmMovieDetail_List",
    					"loaderStreamListener: " + sUrlStream );
    			// A parsed link that is null or at most 20 characters long counts as no stream; a
    			// 15-character result, for example, only shows the toast.
    			if (sUrlStream == null || sUrlStream.length() <= 20) {
    				Toast.makeText(getActivity(),
    						"Sorry, Don't have stream.",
    						Toast.LENGTH_LONG).show();
    			} else {
                    // videoId and videoTitle were set by the grid tap that started this load.
                    showQualityDialog(videoId, sUrlStream, videoTitle,
    						mActivity);
    			}
    		} else {
    			showLoadError();
    		}
    		hideProgress();
    	}
    };

     private String sToken = "";
    // true: the next token loads the video list, false: it loads the selected video's stream
    boolean mLoadingCatalog = true;
	protected void requestToken() {
		// The previous token fetch is cancelled before a new manager is taken.
		if (mtokenManager != null) {
			mtokenManager.cancel();
		}

		mtokenManager = TokenManager.getInstance(getActivity());
		mtokenManager.fetchToken(AppState.userMail, tokenListener,
				getActivity());

	}

	protected void loadContent() {
		// Any pending request is cancelled before the manager is replaced.
		if (mRequestManager != null) {
			mRequestManager.cancelRequest();
		}

		mRequestManager = DataRequestManager.getInstance(getActivity());

		if (mLoadingCatalog) {
			loadCatalogRequest();
		} else {
			loadStream();
		}

	}

    public void loadCatalogRequest() {
        // Shows the progress panel and hides retry, here and in InfoFragment.
        setLoadingState(true, false);
        // The category id comes from the host activity, which must be a FrmDetailContent.
        UrlParams.fillContentList(mParameters, ((FrmDetailContent) getActivity())
                .getCategory().getID());
        mParameters.add(new BasicNameValuePair("access_token", sToken));
        mRequestManager.fetchData("", mCatalogListener, mParameters);

    }

	protected ResponseListener mCatalogListener = new ResponseListener() {

		@Override
		public void onResponse(String response) {
			if (!TextUtils.isEmpty(response)) {
				DebugLog.logMessage("FrmMovieDetail_List", "loadedData OK "+response);
				ItemPage body = JsonParser.parseContents(response);

	            // A reply with a header updates InfoFragment and replaces the list; a reply
	            // without one shows retry.
	            if (body.header != null ) {
					InfoFragment.showFilmInfo(body.header);
					// set movie info to fragment info
					mVideos = body.items;
					mVideoAdapter.setVideos(mVideos);
					showContent();
				}else  showRetry();

			}  else  showRetry();
		}

	};

	public void showContent() {

		setLoadingState(false, false);
	}

    /**
     * Hides progress and shows retry in both this fragment and InfoFragment.
     */
    public void showRetry() {

		setLoadingState(false, true);
	}


	/**
	 * InfoFragment is updated through a static call, so its indicators match this fragment's.
	 */
	public void setLoadingState(boolean showLoading, boolean showRetry) {

		setProgressVisibility(showLoading, showRetry);
		InfoFragment.setLoadingState(showLoading, showRetry);

	}


    public void setProgressVisibility(boolean showLoading, boolean showRetry) {
		// The two flags act independently, so progress and retry can both be visible.
		if (showLoading) {
			rl_progress.setVisibility(View.VISIBLE);
		} else {
			rl_progress.setVisibility(View.GONE);
		}
		if (showRetry) {
			rela_retry.setVisibility(View.VISIBLE);
		} else {
			rela_retry.setVisibility(View.GONE);
		}

	}



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						 Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_videos, container, false);

        mActivity = getActivity();
        setHasOptionsMenu(true);

        // The category decides whether sort is visible and supplies the stream parameters and the
        // download folder.
        mCategory = ((FrmDetailContent) mActivity).getCategory();

        rl_progress = (RelativeLayout) view
                .findViewById(R.id.relati_progress_video);
        txtEmpty = (TextView) view.findViewById(R.id.txtIsEmpty_frm_listvideo);
        rela_retry = (RelativeLayout) view
                .findViewById(R.id.Rela_retry_frm_listvideo);
        rela_ads = (RelativeLayout) view.findViewById(R.id.rela_ads_frm_video);

        mVideoGrid = (GridView) view.findViewById(R.id.grid_content);

        mVideos = new ArrayList<VideoItem>();
        mVideoAdapter = new VideoAdapter(mActivity, mVideos);
        mVideoGrid.setAdapter(mVideoAdapter);

        Configuration config = mActivity.getResources().getConfiguration();
        mVideoGrid.setNumColumns(AppUtils.getVideoColumnCount(config, mActivity));

        AdapterView.OnItemClickListener gridItemClicked = new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
    			// A tap remembers the title and marks it in the adapter, opens the category
    			// through ActivityLauncher and stores the id. It then cancels the current request
    			// and switches to stream mode, so the next token loads this video's stream.
    			VideoItem video = mVideoAdapter.getVideo(position);
                videoTitle = video.getTitle();
                mVideoAdapter.setSelectedTitle(videoTitle);

    			ActivityLauncher.openCategory(mActivity, mCategory);
    			videoId = video.getId();

                if (mRequestManager != null) {
					mRequestManager.cancelRequest();
				}
                // The flag must be set before requestToken, because tokenListener reads it when
                // the token arrives.
                mLoadingCatalog = false;
                requestToken();
    		}
    	};
    	mVideoGrid.setOnItemClickListener(gridItemClicked);
		btretry = (Button) view.findViewById(R.id.btretry_frm_listvideo);
		btretry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Retry switches back to catalog mode; without this, retry after a tap would load
                // the stream again.
                mLoadingCatalog = true;
				requestToken();
			}
		});

		// A manager exists before the first token arrives, and loadContent cancels and replaces it
		// again.
		if (mRequestManager != null) {
			mRequestManager.cancelRequest();
		}
		mRequestManager = DataRequestManager.getInstance(getActivity());

        // Used only while a stream loads; it is cancelable, so the user can dismiss it.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);

        maybeShowBannerAd();
        requestToken();


        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Items already in the menu are cleared before inflating, so the same items aren't added
    	// twice.
    	menu.clear();
        inflater.inflate(R.menu.activity_main, menu);
		if(menu!=null){
    		menu.findItem(R.id.menu_movies).setVisible(false);
    		menu.findItem(R.id.menu_tvshow).setVisible(false);
    		menu.findItem(R.id.menu_search).setVisible(false);
    		menu.findItem(R.id.menu_filter).setVisible(false);
    		menuFav = menu.findItem(R.id.menu_fav);
            menuSort = menu.findItem(R.id.menu_sort);
            // Sort is shown only when the category type is "1", and the favourite icon follows
            // AppState.isFavorite.
            menuSort.setVisible(mCategory.getType().equals("1"));
            menuFav.setIcon(AppState.isFavorite ? R.drawable.faved : R.drawable.fav);

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case android.R.id.home: {
    		// Home behaves like the back button.
    		getActivity().onBackPressed();
    		break;
    	}
    	case R.id.menu_sort: {
            // The icon becomes sortaz when isSortDES is true; the adapter's order changes through
            // isReverse.
            isSortDES = !isSortDES;
            menuSort.setIcon(isSortDES ? R.drawable.sortaz : R.drawable.sort);

            isReverse = !isReverse;
            mVideoAdapter.setReversed(isReverse);

        	break;
        }
    	case R.id.menu_fav: {
            // The icon uses the negated flag. It therefore shows the opposite of
            // AppState.isFavorite as it stands before toggleBookmark runs.
            menuFav.setIcon(!AppState.isFavorite ? R.drawable.faved : R.drawable.fav);
            ((FrmDetailContent) getActivity()).toggleBookmark();
			break;
		}
    	default:
    	// Unhandled items go to the superclass; the handled ones return true.
    	return super.onOptionsItemSelected(item);
		}
        return true;
    }

    @Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The column count is recomputed and the banner rebuilt for the new configuration.
		mVideoGrid.setNumColumns(AppUtils.getVideoColumnCount(newConfig, mActivity));
		maybeShowBannerAd();
		super.onConfigurationChanged(newConfig);

}
    
    

   

    void loadStream() {
        showProgress();
        // The parameters carry the video id and the category id, then the token.
        UrlParams.fillVideos(mParameters, videoId, mCategory.getID());
        mParameters.add(new BasicNameValuePair("access_token", sToken));
        mRequestManager.fetchData("", mStreamListener, mParameters);

	}

	void showProgress(){
		// Guarded, since this can run only after onCreateView has created the dialog.
		if ( progressDialog != null){
			progressDialog.show();
		}
	}
	void hideProgress(){
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }

	}



	public void  showLoadError() {
		DebugLog.showToast(mActivity, "Loading error. Check your internet connection",
				Toast.LENGTH_LONG);
	}
	protected void maybeShowBannerAd() {
        // The banner appears only when adsEnabled is 1 and adsType is "1".
        if (AppState.adsEnabled == 1 && AppState.adsType.equals("1")) {
            showBannerAd();

        }
    }

    protected void showBannerAd() {
        // Earlier children are removed, so the container holds only one banner.
        if (rela_ads.getChildCount() > 0) {
            rela_ads.removeAllViews();
        }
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

    private void prepareInterstitialAd() {
        // An interstitial is set up only if ads are on and AdHelper grants a slot. In every other
        // case the ad counter is advanced instead.
        if(AppState.adsEnabled == 1 && AdHelper.consumeAdSlot()) {
            // If ads are on and a slot is granted but adsType isn't "1", no interstitial is made
            // and the counter isn't advanced.
            if (AppState.adsType.equals("1")) {
                mInterstitial = new InterstitialAd(getActivity());
                mInterstitial.setAdUnitId(AppState.adUnitIdAlt);
                AdRequest.Builder builder = new AdRequest.Builder();
                mInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The interstitial is shown as soon as it has loaded.
                        showInterstitialAd();
                    }

                    @Override
                    public void onAdClosed() {

                    }
                });

                mInterstitial.loadAd(builder.build());
            }
        } else {
            AdHelper.incrementAdCount();
        }
    }

    private void showInterstitialAd() {
        // show runs only once an ad has loaded.
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }

    String linkmovie;
    public void showQualityDialog(final String videoId, String urls,
                                  final String title, final Activity activity) {

        linkmovie = "";
        AlertDialog.Builder dialog = null;
        dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(R.drawable.warning);
        dialog.setTitle("Select Quality");
        // urls holds "#"-separated tokens: links, and numeric qualities. For example,
        // "a#720#b#360" gives links [a, b] and labels ["Video 720p", "Video 360p"]. Only as many
        // labels as there are both links and qualities are offered; a lone link plays by default.
        String[] arr = urls.split("#");
        if (arr == null || arr.length == 0)
            return;
        // Both arrays are sized to the whole token count, but only the first linkCount and
        // qualityCount entries are filled.
        String[] linkVideo = new String[arr.length];
        String[] typeVideo = new String[arr.length];
        int linkCount = 0;
        int qualityCount = 0;
        for (int k = 0; k < arr.length; k++) {
            // DialogHelper.isInteger decides whether a token is a quality label or a link.
            if (!DialogHelper.isInteger(arr[k])) {
                linkVideo[linkCount] = arr[k];
                linkCount++;
            } else {
                typeVideo[qualityCount] = "Video " + arr[k] + "p";
                qualityCount++;
            }

        }

        urlQuality = linkVideo;
        // Preselects the first link, matching checked index 0, so Play works without a choice
        // being made.
        linkmovie = urlQuality[0];
        dialog.setSingleChoiceItems(Arrays.copyOf(typeVideo, Math.min(linkCount, qualityCount)), 0,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int index) {
                        // The i-th label is paired with the i-th link.
                        linkmovie = urlQuality[index];

                        DebugLog.logMessage(TAG,
                                " link video: " + linkmovie);
                    }
                });
        dialog.setPositiveButton("Play", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Without requireAppPlayer it uses the in-app player with the extras VIDEO, ID and
                // NAME. Otherwise it uses the external player named in AppState.
                if (!AppState.requireAppPlayer) {
                    Intent intent = new Intent(activity, MyPlayerPro.class);
                    intent.putExtra("VIDEO", linkmovie);
                    intent.putExtra("ID", videoId);
                    intent.putExtra("NAME", title);

                    activity.startActivity(intent);
                } else { // play external
                    try {
                        Intent intent = new Intent();
                        intent.setClassName(AppState.playerPackageName,
                                AppState.playerActivityName);

                        // link and title are joined with "##"
                        intent.setDataAndType(
                                Uri.parse(linkmovie + "##" + title),
                                "video/*");

                        // Started from the fragment; any failure, such as a missing player, falls
                        // to the catch below.
                        MovieListFragment.this.startActivity(intent);
                    } catch (Exception e) {
                        // Reached when the external player cannot be started. OK then opens
                        // AppState.playerAppLink if it holds "http", and otherwise opens the
                        // player's store page.
                        AlertDialog.Builder dialogNoApp = new AlertDialog.Builder(
                                activity);
                        dialogNoApp.setMessage(AppState.playerAppMessage);
                        dialogNoApp.setTitle(AppState.playerAppName);
                        dialogNoApp.setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if (AppState.playerAppLink != null
                                                && AppState.playerAppLink
                                                .contains("http")) {
                                            try {
                                                MovieListFragment.this
                                                        .startActivity(new Intent(
                                                                Intent.ACTION_VIEW, Uri
                                                                .parse(AppState.playerAppLink)));
                                            } catch (Exception ex) {
                                            }

                                        } else {
                                            try {
                                                // A market: link is tried first; if no app handles
                                                // it, ActivityNotFoundException falls back to the
                                                // store's web page.
                                                startActivity(new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id="
                                                                + AppState.playerPackageName)));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                MovieListFragment.this
                                                        .startActivity(new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id="
                                                                        + AppState.playerPackageName)));
                                            }
                                        }
                                    }
                                });

                        AlertDialog alert = dialogNoApp.create();
                        // Touching outside dismisses the dialog.
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
                    }

                }

            }
        });

        // custom
        if (!AppState.requireAppPlayer) {
            // The Custom and Download buttons exist only without requireAppPlayer.
            dialog.setNegativeButton("Custom",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            prepareInterstitialAd();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.putExtra("title", title);
                            i.setDataAndType(Uri.parse(linkmovie), "video/*");
                            activity.startActivity(Intent.createChooser(i, title));

                        }
                    });
        }
        if (!AppState.requireAppPlayer) {
            dialog.setNeutralButton("Download", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    prepareInterstitialAd();

                    // Illegal characters are removed from the category name and the video title;
                    // for example, "Drama" and "Ep1" are recorded in the database as
                    // "Drama/Ep1.mp4".
                    String folderName = AppUtils.removeIllegalChars(mCategory.getName());
                    String videoName = AppUtils.removeIllegalChars(videoTitle);
                    AppUtils.downloadVideo(activity, folderName, videoName, linkmovie);
                    DatabaseManager dbManager =  new DatabaseManager(activity);
                    dbManager.insertDownload(mCategory, folderName + "/" + videoName + ".mp4", videoName, mCategory.getType());

                }
            });
        }

        // A new dialog is built each time, so its buttons follow the current
        // AppState.requireAppPlayer.
        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();

    }

}
