/*
 * Fragment for the first page of recommended apps. It inflates a grid of eight AppItem cells,
 * fills as many as there are apps, and links the D-pad focus between them. The list is bound in
 * onCreateView and again on every resume, so installed flags are refreshed when the user comes
 * back.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** The first page of the recommended apps: the first eight, four to a row. */
@SuppressLint("ValidFragment")
public class RecommendFragmentOne extends Fragment {
	private static final int COLUMNS = 4;
	private static final int[] ITEM_IDS = { R.id.item_one, R.id.item_two, R.id.item_three,
			R.id.item_four, R.id.item_five, R.id.item_six, R.id.item_seven, R.id.item_eight };

	private View view;
	private ArrayList<MainActivity.AppDataItem> mAppDataItems;

	public RecommendFragmentOne(ArrayList<MainActivity.AppDataItem> appItems) {
		this.mAppDataItems = appItems;
	}

	/**
	 * No-argument form for the system to rebuild the fragment; it shows an empty page.
	 */
	public RecommendFragmentOne() {
		this.mAppDataItems = new ArrayList<MainActivity.AppDataItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.slide_recommend_dialog_one, container, false);
		setViewData(mAppDataItems);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setViewData(mAppDataItems);
	}

	// Fills the 4x2 grid and links the D-pad focus between the filled cells; the outer
	// edges are left to the ViewPager, which turns the page
	public void setViewData(ArrayList<MainActivity.AppDataItem> appItems) {
		// Apps past the eighth are ignored; cells past count keep the visibility set in the
		// layout.
		int count = Math.min(appItems.size(), ITEM_IDS.length);
		for (int i = 0; i < count; i++) {
			AppItem item = (AppItem) view.findViewById(ITEM_IDS[i]);
			item.setViewData(appItems.get(i));
			item.setVisibility(View.VISIBLE);
			int column = i % COLUMNS;
			if (column < COLUMNS - 1) {
				// The last filled cell points right at itself, e.g. with 6 apps cell 5 keeps
				// focus.
				item.setNextFocusRightId(ITEM_IDS[i + 1 < count ? i + 1 : i]);
			}
			if (column > 0) {
				item.setNextFocusLeftId(ITEM_IDS[i - 1]);
			}
			if (i >= COLUMNS) {
				item.setNextFocusUpId(ITEM_IDS[i - COLUMNS]);
			} else {
				// A top cell points down to the cell below, or to the last filled one when that is
				// empty, e.g. with 6 apps cell 3 goes to 5; with four apps or fewer it points to
				// itself.
				item.setNextFocusDownId(ITEM_IDS[count > COLUMNS ? Math.min(i + COLUMNS, count - 1) : i]);
			}
		}
		if (count > 0) {
			view.findViewById(ITEM_IDS[0]).requestFocus();
		}
	}
}
