/*
 * Draws one circle per page of the attached ViewPager and fills the circle of the current page. It
 * registers itself as the pager's page change listener, tracks the selected page, and forwards all
 * three callbacks to an optional outer listener. Callers must therefore set their listener here,
 * because setting one on the pager would replace this view.
 */
package com.melbevan.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器: 每页一个圆点, 当前页为实心.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The radius is 3dp. Each dot takes a 4r-wide cell (a 2r diameter plus a 2r gap), and the view
	 * is 3r tall.
	 */
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mRadius / 3);
	}

	private int getCount() {
		// Returns zero without a pager or adapter, so the view draws nothing and measures to its
		// padding only.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// For example, at density 2 the radius is 6, and 5 pages need 5*24 = 120 px plus padding.
		// The +1 covers the int truncation.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 4 * mRadius) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 3 * mRadius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Centers the row. Circle i sits at left + (4i+2)r, so with r = 6 the circles are at 12,
		// 36, 60 and so on.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * 4 * mRadius) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + (4 * i + 2) * mRadius, cy, mRadius, mPaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Replaces any listener already set on the pager.
		view.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must have been called first, since mViewPager is used here unguarded.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// requestLayout is needed because a change in page count changes the measured width.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
