/*
 * Stacks a content frame over a menu frame and opens the menu by sliding the content sideways,
 * leaving behindOffset pixels of content visible. Both frames fill the view's height; the menu is
 * width minus behindOffset wide, and setOffset is the single place that moves the content and
 * toggles the menu's visibility. Touch handling first decides in onInterceptTouchEvent whether a
 * gesture belongs to the menu, then onTouchEvent drags the content and settles it open or closed
 * on release. Drawing adds a fade over the menu that lightens as it opens and a shadow along the
 * content's moving edge.
 */
package com.melbevan.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 内容在上, 菜单在下; 打开时内容移开, 露出菜单, 内容仍留出 behindOffset 宽.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/**
	 * TOUCHMODE_MARGIN opens only from a 48dp edge strip, TOUCHMODE_FULLSCREEN from anywhere; any
	 * other value never opens by drag, though an open menu can still be dragged shut.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private FrameLayout mAbove;
	private FrameLayout mBehind;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { 0x00000000, 0x55000000 });
	private final Paint mFadePaint = new Paint();
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mMode = LEFT;
	private boolean mMenuShowing;
	/**
	 * mTracking marks a gesture this view owns; mDragging is set once that gesture moves past the
	 * touch slop horizontally.
	 */
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private final int mTouchSlop;
	private final int mMargin;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The menu is added first and the content second, so the content is drawn on top and hides
		// the menu while closed.
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		// Kept invisible until the content moves, so the menu does not draw under a fully covering
		// content frame.
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mBehind.removeAllViews();
		mBehind.addView(view, params);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		// The dimension is read as pixels and a relayout is requested because both the menu width
		// and its position depend on it.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setMode(int mode) {
		mMode = mode;
		// The gradient is flipped with the side so the shadow faces the same way relative to the
		// content edge.
		mShadow.setOrientation(mode == RIGHT ? GradientDrawable.Orientation.RIGHT_LEFT
				: GradientDrawable.Orientation.LEFT_RIGHT);
		requestLayout();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		// setOffset clamps this value, so calling it before layout, when the width is still 0,
		// leaves the content in place.
		setOffset(getMenuWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		setOffset(0);
	}

	private int getMenuWidth() {
		// Example: width 1080 and behindOffset 200 give an 880px menu; a negative difference
		// becomes 0.
		return Math.max(getWidth() - mBehindOffset, 0);
	}

	/** offset: how far the content is moved aside, 0..menu width */
	private void setOffset(float offset) {
		offset = Math.max(0, Math.min(offset, getMenuWidth()));
		// RIGHT mode slides the content left, so the translation is negative while the offset
		// itself stays positive.
		mAbove.setTranslationX(mMode == RIGHT ? -offset : offset);
		// Also visible while mMenuShowing with a zero offset, so the menu shows as soon as it is
		// marked open.
		mBehind.setVisibility(offset > 0 || mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private float getOffset() {
		// Absolute value turns either direction of translation back into the 0..menu-width offset.
		return Math.abs(mAbove.getTranslationX());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// Measured exactly at width minus behindOffset so the open content and the menu together
		// fill the view.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mBehindOffset, 0), MeasureSpec.EXACTLY),
				heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		mAbove.layout(0, 0, width, b - t);
		// In RIGHT mode the menu starts at behindOffset so its right edge meets the view's right
		// edge: 1080 wide, offset 200 gives 200..1080.
		int left = mMode == RIGHT ? mBehindOffset : 0;
		mBehind.layout(left, 0, left + mBehind.getMeasuredWidth(), b - t);
		// Reapplied after every layout because the menu width changes with the view's width; an
		// open menu stays fully open after a resize.
		setOffset(mMenuShowing ? getMenuWidth() : 0);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mFadeDegree > 0 && getMenuWidth() > 0) {
			// Alpha falls as the menu opens: fade 0.35 gives 89 when closed, 44 at half open and 0
			// when fully open.
			int alpha = (int) (mFadeDegree * 255 * (1 - getOffset() / getMenuWidth()));
			// Shifting into the top byte gives a color with that alpha and zero red, green and
			// blue.
			mFadePaint.setColor(alpha << 24);
			canvas.drawRect(mBehind.getLeft(), 0, mBehind.getRight(), getHeight(), mFadePaint);
		}
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The shadow is drawn after the children so it lies on top of both frames.
		super.dispatchDraw(canvas);
		if (mShadowWidth > 0 && getOffset() > 0) {
			// Layout left plus translation is the content's visible left edge; RIGHT mode adds the
			// width to use its right edge instead.
			int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			if (mMode == RIGHT) {
				edge += mAbove.getWidth();
				mShadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			} else {
				mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			}
			mShadow.draw(canvas);
		}
	}

	private boolean isOnContent(float x) {
		float translation = mAbove.getTranslationX();
		// Tests the content's translated span: with translation 880 and width 1080, x 900 is on
		// the content and x 500 is on the menu.
		return x >= translation && x <= getWidth() + translation;
	}

	private boolean canOpenFrom(float x) {
		if (mTouchMode == TOUCHMODE_MARGIN) {
			return mMode == RIGHT ? x >= getWidth() - mMargin : x <= mMargin;
		}
		return mTouchMode == TOUCHMODE_FULLSCREEN;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = ev.getY();
			mDragging = false;
			// While open, only touches on the content are tracked; while closed, canOpenFrom
			// decides from where the touch started.
			mTracking = mMenuShowing ? isOnContent(x) : canOpenFrom(x);
			// 菜单打开时, 内容区的触摸只用来关闭菜单
			return mMenuShowing && mTracking;
		case MotionEvent.ACTION_MOVE:
			// Requires movement past the slop and more horizontal than vertical movement, so
			// vertical scrolls still reach the children.
			if (mTracking && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastX = x;
				// Returning true steals the rest of the gesture from the child, so later moves
				// arrive in onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An untracked gesture is declined so the touch is not consumed here.
		if (!mTracking) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Adds the movement since the last event; in LEFT mode moving from x 100 to 130
				// opens the menu by 30px, while RIGHT mode inverts the sign.
				setOffset(getOffset() + (mMode == RIGHT ? mLastX - x : x - mLastX));
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles by position: with an 880px menu, an offset above 440 opens fully, anything
			// else, including a tap without a drag, closes.
			if (mDragging && getOffset() > getMenuWidth() / 2) {
				showMenu();
			} else {
				showContent();
			}
			mTracking = false;
			break;
		}
		return true;
	}
}
