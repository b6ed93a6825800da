package com.torrelia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torrelia.androidbox.R;
import com.torrelia.config.AppConstants;
import com.torrelia.config.AppState;
import com.torrelia.util.DialogHelper;

public class FrmHomeTorreliaApp extends SherlockFragmentActivity {
	// UI for menu drawer
	DrawerLayout drawerLayout;
	ListView drawerList;
	ActionBarDrawerToggle drawerToggle;
	DrawerListAdapter drawerAdapter;
	private CharSequence originalTitle;
	private CharSequence currentTitle;
	
	// Define fragments that listed in menu drawer
	Fragment moviesFragment = new MoviesFragment();
	Fragment tvShowFragment = new TvShowFragment();
	Fragment mainTabsFragment = new MainTabsFragment();
	Fragment categoryFragment = new CategoryFragment();
	Fragment favoritesFragment = new FavoritesFragment();
	Fragment downloadsFragment = new DownloadsFragment();
	Fragment settingsFragment = new SettingsFragment();		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);
		
		if (AppState.keepScreenOn == 1) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Set titles
		originalTitle = currentTitle = getTitle();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.listview_drawer);
		// set a custom shadow that overlays the main content when the drawer
		// opens
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// set up the drawer's list view with items and click listener
		drawerAdapter = new DrawerListAdapter(this,
				AppConstants.categoryNames, AppConstants.categorySubtitles,
				AppConstants.categoryIcons);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar
		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close) /* "close drawer" description */
		{

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);
		// Default select movies fragment
		if (savedInstanceState == null) {
			selectDrawerItem(0);
		}
		// The server message shows once per pid: OK saves it, and the next start reads it back.
		if (AppState.pid != null && !AppState.pid.equals(AppState.savedPid)) {
			DialogHelper.showMessageDialog(this);
		}
		if (DialogHelper.isInteger(AppState.newVersion) && DialogHelper.isInteger(AppState.versionCode)
				&& Integer.parseInt(AppState.newVersion) > Integer.parseInt(AppState.versionCode)) {
			DialogHelper.showUpdateDialog(this);
		}

	}
	// The click listener for ListView in the navigation drawer
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectDrawerItem(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The app icon opens the drawer, or closes it when it is open

		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Positions above 6 commit an empty transaction but still index categoryNames, so that array
	 * must have one entry per drawer row, in the same order as the switch.
	 */
	private void selectDrawerItem(int position) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Replace fragments in drawer list
		switch (position) {
		case 0:
			transaction.replace(R.id.content_frame, moviesFragment);
			break;
		case 1:
			transaction.replace(R.id.content_frame, tvShowFragment);
			break;
		case 2:
			transaction.replace(R.id.content_frame, mainTabsFragment);
			break;
		case 3:
			transaction.replace(R.id.content_frame, categoryFragment);
			break;
		case 4:
			transaction.replace(R.id.content_frame, favoritesFragment);
			break;
		case 5:
			transaction.replace(R.id.content_frame, downloadsFragment);
			break;
		case 6:
			transaction.replace(R.id.content_frame, settingsFragment);
			break;
		default:
			break;
		}
		transaction.commit();
		drawerList.setItemChecked(position, true);
		setTitle(AppConstants.categoryNames[position]);
		drawerLayout.closeDrawer(drawerList);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * This routes every title, including the drawer selections, to the Sherlock action bar and
	 * remembers it in currentTitle.
	 */
	public void setTitle(CharSequence title) {
		currentTitle = title;
		getSupportActionBar().setTitle(currentTitle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back never reaches super here, so the activity is left only through the dialog. OK ends
		// the whole process with System.exit(0).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.warning);
			builder.setTitle("Do you want to exit?");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							System.exit(0);
						}

					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// The share button appears only when AppState.shareLink is non-empty, because
			// that value is appended to the share text. The activity finishes once the chooser
			// starts.
			if (!AppState.shareLink.isEmpty()) {
				builder.setNeutralButton("Share It!",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								String shareBody = "\n Movies and Tvshows is free. Download app: "
										+ AppState.shareLink;
								shareIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Cartoon HD");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
								startActivity(Intent.createChooser(shareIntent,
										"Share via"));
								finish();
							}

						});
			}
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		// Back is reported as not handled even though the dialog is already shown.
		return false;
	}
}
