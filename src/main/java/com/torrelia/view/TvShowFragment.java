/*
 * Loads the TV show category list through the inherited loader, using params filled for TV shows
 * plus the token param. On resume it compares the sort, genre and status in AppState with the
 * strings saved at the last reload. It reloads only when one of them differs, and shows a long
 * toast in either case. Search and filter are the menu items left visible, and each opens its own
 * screen.
 */
package com.torrelia.view;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.util.DebugLog;
import com.torrelia.util.UrlParams;
import com.torrelia.util.UrlProvider;

public class TvShowFragment extends CategoryFragment2 {

    String title = "TVSHOW";

    //TASK UPDATE DATA
    @Override
    protected void onLoadStart() {

        DebugLog.logMessage(title, " URL " + UrlProvider.tvShowUrl());

        UrlParams.fillTvShowCategory(params);
        addTokenParam();

        DebugLog.logMessage(title, " m_nameValuePairs " + params);
        loader.fetchData("", categoryCallback, params);

    }

    @Override
    protected void onTokenLoaded() {
        setLoadingState(true, true);
        resetPaging();
        onLoadStart();
    }

    //reload only when the stored filter values changed
    @Override
    protected void onResumeRefresh() {
        // Compares three saved strings with the string form of the current filter values. For
        // example, a sort value of 4 matches only the text "4". If all three match, nothing reloads.
        // Any difference triggers a reload.
        String sortText = AppState.loadedTvSort;
        String genreText = AppState.loadedTvGenre;
        String statusText = AppState.loadedTvStatus;

        // All three saved strings must be non-null, since contentEquals is called on them; the
        // current values are turned into text with "" + so any type can be compared.
        if (sortText.contentEquals("" + AppState.tvSort) &&
                genreText.contentEquals("" + AppState.tvGenre) &&
                statusText.contentEquals("" + AppState.tvStatus))
            DebugLog.showToast(getActivity(), "Vo day Return TVSHOW", Toast.LENGTH_LONG);
        else {

            DebugLog.showToast(getActivity(), "Vo day not Return TVSHOW", Toast.LENGTH_LONG);

            // Saved before the reload, so the next resume with unchanged filters takes the first
            // branch.
            AppState.loadedTvSort = "" + AppState.tvSort;
            AppState.loadedTvGenre = "" + AppState.tvGenre;
            AppState.loadedTvStatus = "" + AppState.tvStatus;

            // onTokenLoaded calls resetPaging before loading, so a changed filter starts over from
            // the beginning.
            onTokenLoaded();
        }

    }

    @Override
    protected void onTokenRefresh() {
        // Does not call resetPaging, unlike onTokenLoaded, and reloads with the current filters.
        setLoadingState(true, false);
        onLoadStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_main, menu);

        if (menu != null) {
            menu.findItem(R.id.menu_movies).setVisible(false);
            menu.findItem(R.id.menu_tvshow).setVisible(false);
            menu.findItem(R.id.menu_fav).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so home returns handled without any action.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            case R.id.menu_search:

                Intent searchIntent = new Intent(getActivity(), FrmSearch.class);
                startActivity(searchIntent);
                handled = true;
                break;
            case R.id.menu_filter:

                // Opens the TV show filter screen; afterwards onResumeRefresh reloads only if
                // AppState's TV values differ from the saved strings.
                Intent filterIntent = new Intent(getActivity(), FilterTVShowActivity.class);
                startActivity(filterIntent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


}
