/*
 * Builds a swipeable tab page whose tabs are the child categories of the category code passed in
 * the fragment arguments under "Category". onCreateView stores that code in baseCategory before it
 * constructs MyPagerAdapter, because the adapter's constructor looks the code up in the cached
 * LoadConfig and keeps the matching category's children. Each child becomes one tab, titled by its
 * name, whose page is a GXSurroundListFragment built from its code. The tab strip is bound to the
 * pager only after the adapter has been set.
 */
package com.melbevan.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevan.R;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.Category;
import com.melbevan.model.Children;
import com.melbevan.model.LoadConfig;
import com.melbevan.pagersliding.PagerSlidingTabStrip;
import com.melbevan.utilities.LogTool;

import java.util.ArrayList;

public class GXSurroundSubTabFragment extends Fragment {

	private View mView;
	private String baseCategory;
	private MyPagerAdapter adapter;
	private ViewPager pager;

	private PagerSlidingTabStrip tabs;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ui_surround_subtab_layout, null);

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			// Concatenating with "" turns a missing key into the text "null" rather than a null
			// reference, so baseCategory is non-null whenever arguments exist.
			baseCategory = mBundle.get("Category")+"";
			LogTool.v("TEST", "onCreateView bundle index: " + baseCategory);
			tabs = (PagerSlidingTabStrip) mView.findViewById(R.id.tabs);
			pager = (ViewPager) mView.findViewById(R.id.pager);
			adapter = new MyPagerAdapter(getChildFragmentManager());
			// The adapter is attached only when at least one child was found; with zero children
			// the pager keeps no adapter.
			if (adapter.getCount() > 0) {
				pager.setAdapter(adapter);
			}
			// Converts 4 dp to pixels for the current screen density, e.g. 8 px at density 2.0.
			final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			pager.setPageMargin(pageMargin);
			pager.setCurrentItem(0);

			tabs.setTextSize(14);
			tabs.setUnderlineHeight(2);
			tabs.setDividerColor(Color.TRANSPARENT);
			tabs.setDividerPadding(0);
			// The selection indicator is hidden by both a transparent color and zero height.
			tabs.setIndicatorColor(Color.TRANSPARENT);
			tabs.setIndicatorHeight(0);
			tabs.setViewPager(pager);
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		tabs = null;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Children> children;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// Scans the cached categories for one whose code equals baseCategory; the first match
			// supplies the children and returns early.
			if (baseCategory != null) {
				LoadConfig configData = (LoadConfig) ResponseCache.getDataObject(getActivity(), Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
				if (configData != null) {
					ArrayList<Category> categories = configData.getData().getCategory();
					for (Category category : categories) {
						if (baseCategory.equals(category.getCode())) {
							children = category.getChildren();
							return;
						}
					}
				}
			}
			// Reached when there is no category code, no cached config or no matching code, so
			// children is non-null and getCount returns 0.
			children = new ArrayList<Children>();

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return children.get(position).getName();
		}

		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Position indexes the same children list as getPageTitle, so each tab's title and
			// page come from the same child.
			return GXSurroundListFragment.newInstance(children.get(position).getCode());
		}

	}
}
