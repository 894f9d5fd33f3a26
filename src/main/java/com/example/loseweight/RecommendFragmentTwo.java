/*
 * Shows one page of up to nine recommended apps in a three-by-three grid of AppItem views and
 * wires D-pad focus between the cells that hold data. The list arrives through the constructor,
 * and the views are looked up in onCreateView. setViewData fills them there and again in onResume.
 * Each filled cell is made visible and linked to its filled neighbours. Where a neighbour is
 * missing, the link points back to the cell itself or to the last filled cell of the next row,
 * steering D-pad moves onto filled cells.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RecommendFragmentTwo extends Fragment {

	private View view;
	/**
	 * Null when the no-argument constructor was used; setViewData then does nothing.
	 */
	private ArrayList<MainActivity.AppDataItem> mAppDataItems;
	private AppItem appItemOne;
	private AppItem appItemTwo;
	private AppItem appItemThree;
	private AppItem appItemFour;
	private AppItem appItemFive;
	private AppItem appItemSix;
	private AppItem appItemSeven;
	private AppItem appItemEight;
	private AppItem appItemNine;

	/**
	 * Stores the given list reference as is.
	 */
	public RecommendFragmentTwo(ArrayList<MainActivity.AppDataItem> mAppItemTwo) {
		this.mAppDataItems = mAppItemTwo;
	}

	public RecommendFragmentTwo(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.slide_recommend_dialog_two, container, false);
		// initView must run first, since setViewData writes through the fields it sets.
		initView();
		setViewData(mAppDataItems);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refills the grid on each resume, which also requests focus on the first cell again.
		setViewData(mAppDataItems);
	}

	private void initView() {
		appItemOne = (AppItem) view.findViewById(R.id.item_one);
		appItemTwo = (AppItem) view.findViewById(R.id.item_two);
		appItemThree = (AppItem) view.findViewById(R.id.item_three);
		appItemFour = (AppItem) view.findViewById(R.id.item_four);
		appItemFive = (AppItem) view.findViewById(R.id.item_five);
		appItemSix = (AppItem) view.findViewById(R.id.item_six);
		appItemSeven = (AppItem) view.findViewById(R.id.item_seven);
		appItemEight = (AppItem) view.findViewById(R.id.item_eight);
		appItemNine = (AppItem) view.findViewById(R.id.item_nine);
	}

	// Fills the 3x3 grid and links the D-pad focus between the filled cells
	public void setViewData(ArrayList<MainActivity.AppDataItem> mAppItems) {
		if (mAppItems != null && mAppItems.size() != 0) {
			if (mAppItems.size() >= 1 && mAppItems.get(0) != null) {
				appItemOne.setViewData(mAppItems.get(0));
				appItemOne.setVisibility(View.VISIBLE);
				// The first cell takes focus whenever it has data.
				appItemOne.requestFocus();
			}
			if (mAppItems.size() >= 2 && mAppItems.get(1) != null) {
				appItemTwo.setViewData(mAppItems.get(1));
				appItemTwo.setVisibility(View.VISIBLE);
				appItemOne.setNextFocusRightId(R.id.item_two);
				appItemTwo.setNextFocusLeftId(R.id.item_one);
			} else {
				// With only one item, pressing right from the first cell stays on it.
				appItemOne.setNextFocusRightId(R.id.item_one);
			}

			if (mAppItems.size() >= 3 && mAppItems.get(2) != null) {
				appItemThree.setViewData(mAppItems.get(2));
				appItemThree.setVisibility(View.VISIBLE);
				appItemTwo.setNextFocusRightId(R.id.item_three);
				appItemThree.setNextFocusLeftId(R.id.item_two);
			} else {
				appItemTwo.setNextFocusRightId(R.id.item_two);
			}
			if (mAppItems.size() >= 4 && mAppItems.get(3) != null) {
				appItemFour.setViewData(mAppItems.get(3));
				appItemFour.setVisibility(View.VISIBLE);
				appItemOne.setNextFocusDownId(R.id.item_four);
				appItemFour.setNextFocusUpId(R.id.item_one);
			} else {
				// Down links follow columns: cell one goes to four, two to five, and three to six.
				// A missing target makes the source point at itself or at a filled cell of the
				// next row.
				appItemOne.setNextFocusDownId(R.id.item_one);
			}
			if (mAppItems.size() >= 5 && mAppItems.get(4) != null) {
				appItemFive.setViewData(mAppItems.get(4));
				appItemFive.setVisibility(View.VISIBLE);
				appItemTwo.setNextFocusDownId(R.id.item_five);
				appItemFour.setNextFocusRightId(R.id.item_five);
				appItemFive.setNextFocusUpId(R.id.item_two);
				appItemFive.setNextFocusLeftId(R.id.item_four);
			} else {
				// Worked case: 4 items fill cells one to four, so down from cell two falls back to
				// cell four, the only filled cell in the middle row. With 2 or 3 items it stays on
				// cell two.
				if (mAppItems.size() >= 4) {
					appItemTwo.setNextFocusDownId(R.id.item_four);
				} else {
					appItemTwo.setNextFocusDownId(R.id.item_two);
				}
				appItemFour.setNextFocusRightId(R.id.item_four);
			}
			if (mAppItems.size() >= 6 && mAppItems.get(5) != null) {
				appItemSix.setViewData(mAppItems.get(5));
				appItemSix.setVisibility(View.VISIBLE);
				appItemThree.setNextFocusDownId(R.id.item_six);
				appItemFive.setNextFocusRightId(R.id.item_six);
				appItemSix.setNextFocusUpId(R.id.item_three);
				appItemSix.setNextFocusLeftId(R.id.item_five);
			} else {
				// Worked case: 5 items leave cell six empty, so down from cell three goes to five,
				// the last filled cell of the middle row; 4 items send it to four.
				if (mAppItems.size() >= 5) {
					appItemThree.setNextFocusDownId(R.id.item_five);
				} else if (mAppItems.size() >= 4) {
					appItemThree.setNextFocusDownId(R.id.item_four);
				} else {
					appItemThree.setNextFocusDownId(R.id.item_three);
				}
				// Pressing right from cell five stays put when cell six is empty.
				appItemFive.setNextFocusRightId(R.id.item_five);
			}
			if (mAppItems.size() >= 7 && mAppItems.get(6) != null) {
				appItemSeven.setViewData(mAppItems.get(6));
				appItemSeven.setVisibility(View.VISIBLE);
				appItemFour.setNextFocusDownId(R.id.item_seven);
				appItemSeven.setNextFocusUpId(R.id.item_four);
			} else {
				appItemFour.setNextFocusDownId(R.id.item_four);
			}
			if (mAppItems.size() >= 8 && mAppItems.get(7) != null) {
				appItemEight.setViewData(mAppItems.get(7));
				appItemEight.setVisibility(View.VISIBLE);
				appItemFive.setNextFocusDownId(R.id.item_eight);
				appItemSeven.setNextFocusRightId(R.id.item_eight);
				appItemEight.setNextFocusUpId(R.id.item_five);
				appItemEight.setNextFocusLeftId(R.id.item_seven);
			} else {
				// The bottom row follows the same rule: with 7 items, down from cell five goes to
				// seven, otherwise it stays on five.
				if (mAppItems.size() >= 7) {
					appItemFive.setNextFocusDownId(R.id.item_seven);
				} else {
					appItemFive.setNextFocusDownId(R.id.item_five);
				}
				appItemSeven.setNextFocusRightId(R.id.item_seven);
			}
			if (mAppItems.size() >= 9 && mAppItems.get(8) != null) {
				appItemNine.setViewData(mAppItems.get(8));
				appItemNine.setVisibility(View.VISIBLE);
				appItemSix.setNextFocusDownId(R.id.item_nine);
				appItemNine.setNextFocusUpId(R.id.item_six);
				appItemNine.setNextFocusLeftId(R.id.item_eight);
				appItemEight.setNextFocusRightId(R.id.item_nine);
				// Cell nine is the last cell, so its down link stays on itself.
				appItemNine.setNextFocusDownId(R.id.item_nine);
			} else {

				// Down from cell six picks the rightmost filled bottom cell: 8 items give eight, 7
				// give seven, and 6 or fewer keep it on six.
				if (mAppItems.size() >= 8) {
					appItemSix.setNextFocusDownId(R.id.item_eight);
				} else if (mAppItems.size() >= 7) {
					appItemSix.setNextFocusDownId(R.id.item_seven);
				} else {
					appItemSix.setNextFocusDownId(R.id.item_six);
				}
				appItemEight.setNextFocusRightId(R.id.item_eight);
			}
		}
	}

}
