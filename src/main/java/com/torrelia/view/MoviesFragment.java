/*
 * Loads the movie category list through the inherited loader, using params filled for movies plus
 * the token param. On resume it reloads only when the movie sort or genre in AppState differs from
 * the text saved at the last reload. The menu keeps search and filter visible, and each opens its
 * own screen; other items fall through to the base class.
 */
package com.torrelia.view;

import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.util.DebugLog;
import com.torrelia.util.UrlParams;
import com.torrelia.util.UrlProvider;

public class MoviesFragment extends CategoryFragment2 {

    String title = "Movies";

    //TASK UPDATE DATA
    @Override
    protected void onLoadStart() {
        DebugLog.logMessage(title, " URL " + UrlProvider.movieUrl());
        UrlParams.fillMoviesCategory(params);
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
        // Reload only when the sort or genre no longer match the text saved at the last
        // reload.
        String sortText = "" + AppState.movieSort;

        // Example: with movieSort 3, loadedMovieSort "3" and equal genre values, nothing happens;
        // if the genre then differs, both saved texts are updated and the list reloads.
        // loadedMovieSort and loadedMovieGenre must not be null, since contentEquals is called on
        // them.
        if (!AppState.loadedMovieSort.contentEquals(sortText) || !AppState.loadedMovieGenre.contentEquals(AppState.movieGenre)) {

            // Saved before reloading, so a later resume with the same values finds a match and
            // skips the reload.
            AppState.loadedMovieSort = "" + AppState.movieSort;
            AppState.loadedMovieGenre = "" + AppState.movieGenre;

            onTokenLoaded();
        }
    }




    @Override
    protected void onTokenRefresh() {
        // Reloads with the current filter but, unlike onTokenLoaded, does not call resetPaging.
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
        // Starts true, so home returns handled without doing anything.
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

                Intent filterIntent = new Intent(getActivity(), FilterMoviesActivity.class);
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
