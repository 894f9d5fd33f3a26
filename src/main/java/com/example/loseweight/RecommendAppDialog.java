/*
 * Shows a paged dialog of recommended apps. The list is chosen by the "recmd" intent extra
 * ("click" or "quit") and by whether the manifest's UMENG_CHANNEL meta-data matches one of three
 * listed channel names. initFragment splits the chosen static list into pages: one
 * RecommendFragmentOne given the whole list, then RecommendFragmentTwo pages of up to nine items
 * starting at index 8. The pager adapter gets both the fragments and the list. Arrow images track
 * the selected page, a RecommendAppUtils service runs between onStart and onStop, and back returns
 * RESULT_OK only in the quit flow.
 */
package com.example.loseweight;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loseweight.utils.RecommendAppUtils;

import java.util.ArrayList;

public class RecommendAppDialog extends FragmentActivity {

	/**
	 * Static, so the list chosen by the most recently created instance is shared by every
	 * instance.
	 */
	private static ArrayList<MainActivity.AppDataItem> mAppItems;
	/**
	 * Items per page after the first; the first page boundary is the fixed 8 used in initFragment.
	 */
	private final int EACH_PAGE_NUM = 9;
	private int mPageCount = 0;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragmentArrayList;
	private RecommendAppUtils mRecommendAppUtils;
	private String umeng;
	/**
	 * Set in onCreate when the channel matches an entry of anotherJsonArray; it picks the
	 * alternate item lists in both flows.
	 */
	private Boolean isAnotherJson = false;
	private TextView quit;
	private SharedPreferences mDownloadedSharedPreferences;
	private String sign;
	private ImageView mPre;
	private ImageView mNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_recommend_dialog);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String[] anotherJsonArray = new String[]{"anzhuoshangdian", "shafa", "haier"};
		umeng = appInfo.metaData.getString("UMENG_CHANNEL");

		for (int i = 0; i < anotherJsonArray.length; i++) {
			// The channel is lower-cased and trimmed before comparing, so case and surrounding
			// spaces do not affect the match.
			if (umeng.toLowerCase().trim().equals(anotherJsonArray[i])) {
				isAnotherJson = true;
				break;
			}
		}

		quit = (TextView) findViewById(R.id.quit);
		mDownloadedSharedPreferences = getSharedPreferences("downloaded",
				Context.MODE_PRIVATE);
		// Only "click" and "quit" load a list; any other value leaves mAppItems as it was, and if
		// that is null no pages are built.
		sign = getIntent().getStringExtra("recmd");
		if ("click".equals(sign)) {
			if (isAnotherJson) {
				mAppItems = new MainActivity.AppDataItem().getShafaAppItems();
				Log.v("MANDY", mAppItems.size() + "");
			} else {
				mAppItems = new MainActivity.AppDataItem().getAppDataItems();
			}
		} else if ("quit".equals(sign)) {
			// The quit label is shown only in the quit flow; otherwise it keeps its layout
			// visibility.
			quit.setVisibility(View.VISIBLE);
			if (isAnotherJson) {
				mAppItems = new MainActivity.AppDataItem().getShafaQuitAppItems();
			} else {
				mAppItems = new MainActivity.AppDataItem().getRecmdQuitAppItems();
			}
		}
		// Must run before the adapter is set and before fragmentArrayList is read for the next
		// arrow.
		initFragment();
		if (mAppItems != null) {
			mViewPager.setAdapter(new SlideRecommendAppDialogPagerAdapter(
					getSupportFragmentManager(), fragmentArrayList, mAppItems));
		}
		mPre = (ImageView) findViewById(R.id.pre);
		mNext = (ImageView) findViewById(R.id.next);
		// The next arrow shows only when there is more than one page; the previous arrow keeps its
		// layout visibility until a page is selected.
		if(fragmentArrayList.size() > 1) {
			mNext.setVisibility(View.VISIBLE);
		}
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// The first page hides previous, the last page hides next, and any middle
						// page shows both.
						if (position == 0) {
							mNext.setVisibility(View.VISIBLE);
							mPre.setVisibility(View.INVISIBLE);
						} else if (position == fragmentArrayList.size() - 1) {
							mNext.setVisibility(View.INVISIBLE);
							mPre.setVisibility(View.VISIBLE);
						} else {
							mNext.setVisibility(View.VISIBLE);
							mPre.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new helper is made on each start, and onStop unbinds that same instance, so the two
		// calls stay paired.
		mRecommendAppUtils = RecommendAppUtils.newInstance(this);
		mRecommendAppUtils.startService(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void initFragment() {
		// The first page shows 8 items, every following page up to EACH_PAGE_NUM
		if (mAppItems != null && mAppItems.size() != 0) {
			if (mAppItems.size() <= 8) {
				mPageCount = 1;
			} else {
				if ((mAppItems.size() - 8) % EACH_PAGE_NUM == 0)
					mPageCount = 1 + ((mAppItems.size() - 8) / EACH_PAGE_NUM);
				else
					mPageCount = 2 + ((mAppItems.size() - 8) / EACH_PAGE_NUM);
			}
		}

		fragmentArrayList = new ArrayList<Fragment>();

		if (mAppItems != null && mAppItems.size() != 0) {
			// The first fragment receives the full list, not a slice of it.
			RecommendFragmentOne mRecommendFragmentOne = new RecommendFragmentOne(
					mAppItems);
			fragmentArrayList.add(mRecommendFragmentOne);
		}

		int j = 8;
		int k;
		ArrayList<MainActivity.AppDataItem> mAppItemTwo = new ArrayList<>();
		// Page i covers indices j to k-1, where j starts at 8 and grows by nine; with 20 items the
		// pages are 8..16 and 17..19. Null entries are skipped, so a page can hold fewer than
		// nine.
		for (int i = 1; i < mPageCount; i++) {
			// A fresh list is made per page, since each fragment keeps the list it is given.
			mAppItemTwo = new ArrayList<>();
			if (j + EACH_PAGE_NUM > mAppItems.size()) {
				k = mAppItems.size();
			} else {
				k = j + EACH_PAGE_NUM;
			}
			for (int d = j; d < k; d++) {
				if (mAppItems.get(d) != null) {
					mAppItemTwo.add(mAppItems.get(d));
				}
			}
			j = j + EACH_PAGE_NUM;
			RecommendFragmentTwo mRecommendFragmentTwo = new RecommendFragmentTwo(
					mAppItemTwo);
			fragmentArrayList.add(mRecommendFragmentTwo);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mRecommendAppUtils.unbindService(this);
	}

	@Override
	public void onBackPressed() {
		// Only these two signs finish the activity; quit also reports RESULT_OK to the caller.
		if ("click".equals(sign)) {
			finish();
		} else if ("quit".equals(sign)) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
