/*
 * Shows one text tab per ViewPager page inside a horizontal scroller and draws an indicator under
 * the current tab. setViewPager registers the strip as the pager's page listener and builds tabs
 * from the adapter's titles; notifyDataSetChanged must be called again whenever the adapter's
 * pages change. During a swipe, onPageScrolled stores the position and fractional offset that
 * onDraw uses to slide the indicator between tabs, while onPageSelected recolors the tabs. Tapping
 * a tab asks the pager to switch pages, which then comes back through these callbacks.
 */
package com.melbevan.pagersliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个标题, 点击切换页面, 当前页下方画指示线.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_COLOR = Color.parseColor("#2069C0");

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mPager;
	private int mCurrentPosition;
	/**
	 * Fraction (0..1) of the way from mCurrentPosition toward the next tab; onDraw interpolates
	 * the indicator with it.
	 */
	private float mCurrentPositionOffset;
	private int mTextSize = 12;
	private int mIndicatorColor = SELECTED_COLOR;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private final int mDividerWidth;
	private final int mTabPadding;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the tab row to the full width when the tabs are narrower than
		// the screen, so weight 1 can spread them out.
		setFillViewport(true);
		// Scroll containers skip onDraw by default; without this the indicator, underline and
		// dividers would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		// Defaults are converted from dp; at density 2 the indicator is 6px, the underline 4px,
		// divider padding 24px and tab padding 32px.
		mIndicatorHeight = (int) (3 * density);
		mUnderlineHeight = (int) (2 * density);
		mDividerPadding = (int) (12 * density);
		// Clamped to at least 1px so dividers stay visible on low-density screens where the cast
		// would give 0.
		mDividerWidth = Math.max(1, (int) density);
		mTabPadding = (int) (16 * density);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any page-change listener already set on the pager, so the strip becomes
		// the one receiving its callbacks.
		pager.setOnPageChangeListener(this);
		mCurrentPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
		// With no pager or no adapter the count is 0 and the strip is left empty.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The loop index is copied into a final so each click listener keeps its own page
			// number.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width wraps the title but weight 1 shares leftover space equally once fill-viewport
			// makes the row wider than its content.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// TextView.setTextSize(float) reads the value as sp, so the default 12 scales with the
			// user's font setting.
			tab.setTextSize(mTextSize);
			tab.setTextColor(i == mCurrentPosition ? SELECTED_COLOR : Color.BLACK);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		// Clamped to the last tab so a position left over from a larger adapter still draws on an
		// existing tab.
		View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
		float left = current.getLeft();
		float right = current.getRight();
		if (mCurrentPositionOffset > 0 && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Example: current tab spans 0..100, next tab 100..250, offset 0.5 gives an indicator
			// from 50 to 175.
			left += mCurrentPositionOffset * (next.getLeft() - left);
			right += mCurrentPositionOffset * (next.getRight() - right);
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
		mPaint.setColor(mUnderlineColor);
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		mPaint.setColor(mDividerColor);
		// Dividers are drawn only between tabs, at each tab's right edge, so n tabs get n-1
		// dividers.
		for (int i = 0; i < count - 1; i++) {
			int x = mTabsContainer.getChildAt(i).getRight();
			canvas.drawRect(x, mDividerPadding, x + mDividerWidth, height - mDividerPadding, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPosition = position;
		mCurrentPositionOffset = positionOffset;
		// getChildAt returns null when the pager reports a position with no tab, which the check
		// below skips.
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Keeps the moving indicator about a third in from the left: tab left 300, width 100,
			// offset 0.5 and strip width 600 scroll to 350 - 200 = 150.
			smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		// Offset is reset because a settled selection sits exactly on one tab.
		mCurrentPositionOffset = 0;
		updateTabStyles();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
		updateTabStyles();
	}

	/**
	 * Unlike the constructor defaults, the heights, padding and sizes passed to these setters are
	 * used as raw pixels.
	 */
	public void setUnderlineHeight(int underlineHeight) {
		mUnderlineHeight = underlineHeight;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		mDividerColor = dividerColor;
		invalidate();
	}

	public void setDividerPadding(int dividerPadding) {
		mDividerPadding = dividerPadding;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		mIndicatorHeight = indicatorHeight;
		invalidate();
	}
}
