package com.torrelia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.torrelia.view.InfoFragment;
import com.torrelia.view.MovieListFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		SherlockFragment fragment = null;
		
		switch (index) {
		case 0:
			// Info top fragment activity
			fragment = new InfoFragment();
			break;
		case 1:
			// Movie List fragment activity
			fragment = new MovieListFragment();
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 2;
	}

}
