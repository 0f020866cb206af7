package com.melbevan.component;

import android.support.v4.view.ViewPager;

/**
 * 页面切换的组件
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * 设置当前组件切换的view
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * 设置当前组件切换的view和设置显示组件中的起始位置.
	 * 
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 设置当前组件显示的位置
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * 设置监听页的切换事件
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 通知需要更新的事件
	 */
	void notifyDataSetChanged();
}
