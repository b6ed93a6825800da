/*
 * Shows one category list that switches between two tabs, movies at tabIndex 0 and TV shows at
 * tabIndex 1, through two toolbar menu items. Each load fills the request params for the current
 * tabIndex, adds the token param and passes them with categoryCallback to the inherited loader.
 * onCreateOptionsMenu must run before any tab click, because the click handler sets icons on the
 * menu items it stores.
 */
package com.torrelia.view;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.androidbox.R;
import com.torrelia.util.DebugLog;
import com.torrelia.util.UrlParams;
import com.torrelia.util.UrlProvider;

public class MainTabsFragment extends CategoryFragment2 {

    String title = "Update tab";

    MenuItem moviesMenuItem;
    MenuItem tvShowMenuItem;
    int tabIndex = 0;

    //TASK UPDATE DATA
    @Override
    protected void onLoadStart() {
        // Cleared at every load start; the tab handlers below refuse a switch while it is false.
        loaded = false;

        DebugLog.logMessage(title, " URL " + UrlProvider.categoryUrl(tabIndex));

        UrlParams.fillUpdateCategory(params, tabIndex);
        addTokenParam();

        DebugLog.logMessage(title, " m_nameValuePairs " + params);
        loader.fetchData("", categoryCallback, params);

    }

    @Override
    protected void onTokenLoaded() {
        // A fresh load calls resetPaging before loading; onTokenRefresh below reloads the same tab
        // without that reset.
        setLoadingState(true, true);
        resetPaging();
        onLoadStart();
    }

    @Override
    protected void onTokenRefresh() {
        setLoadingState(true, false);
        onLoadStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_main, menu);

        if (menu != null) {
            menu.findItem(R.id.menu_search).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_fav).setVisible(false);
            menu.findItem(R.id.menu_filter).setVisible(false);
        }

        //set tab icons in menu
        moviesMenuItem = menu.findItem(R.id.menu_movies);
        tvShowMenuItem = menu.findItem(R.id.menu_tvshow);

        // Icon state follows tabIndex; for example, with tabIndex 1 the movie item gets the plain
        // icon and the TV item the selected one.
        moviesMenuItem.setIcon(tabIndex == 0 ? R.drawable.menu_movie_set : R.drawable.menu_movie);
        tvShowMenuItem.setIcon(tabIndex == 1 ? R.drawable.menu_tvsed : R.drawable.menu_tv);


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Home is marked handled with no action, so the base class never receives it.
            case android.R.id.home:
                handled = true;
                break;
            case R.id.menu_movies:

                // Returning false leaves a click during an unfinished load unhandled, and tabIndex
                // stays as it was.
                if (!loaded)
                    return false;

                tabIndex = 0;
                moviesMenuItem.setIcon(R.drawable.menu_movie_set);
                tvShowMenuItem.setIcon(R.drawable.menu_tv);

                resetPaging();
                setLoadingState(true, true);

                // onTokenLoaded repeats the paging reset and loading state, then calls
                // onLoadStart, which now fills params with the new tabIndex.
                onTokenLoaded();
                handled = true;
                break;
            case R.id.menu_tvshow:

                if (!loaded)
                    return false;

                tabIndex = 1;
                moviesMenuItem.setIcon(R.drawable.menu_movie);
                tvShowMenuItem.setIcon(R.drawable.menu_tvsed);

                resetPaging();
                setLoadingState(true, true);

                onTokenLoaded();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


}
