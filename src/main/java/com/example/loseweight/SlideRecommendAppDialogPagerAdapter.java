/*
 * Pager adapter serving a list of fragments built by the caller; page count and order follow that
 * list exactly.
 */
package com.example.loseweight;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The pages of the recommended apps. */
public class SlideRecommendAppDialogPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> mFragments;

	public SlideRecommendAppDialogPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
			ArrayList<MainActivity.AppDataItem> appItems) {
		super(fm);
		// Kept by reference, so the caller's later changes show in getCount and getItem.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
