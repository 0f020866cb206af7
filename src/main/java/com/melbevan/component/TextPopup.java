/*
 * A white, rounded TextView bubble added to a RelativeLayout at margins that place its bottom
 * center at a given point. show detaches it, measures it and positions it; moveBy shifts the
 * margins to follow a moving point; isVisible checks whether it is attached.
 */
package com.melbevan.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 在布局中某点上方显示的文字气泡.
 */
public class TextPopup {

	private TextView mTextView;
	private RelativeLayout mRoot;

	public TextPopup(Context context, RelativeLayout root) {
		// Storing the root lets hide work even before the first show.
		mRoot = root;
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke((int) density, Color.GRAY);
		background.setCornerRadius(6 * density);
		mTextView = new TextView(context);
		mTextView.setBackgroundDrawable(background);
		mTextView.setTextColor(Color.BLACK);
		int padding = (int) (8 * density);
		mTextView.setPadding(padding, padding, padding, padding);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mTextView.setOnClickListener(listener);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	/**
	 * 以(x, y)为底边中点显示在root中.
	 */
	public void show(RelativeLayout root, int x, int y) {
		// A view can have only one parent, so it must be removed from its previous root before
		// addView.
		hide();
		mRoot = root;
		// Measures with no size limit so the bubble's natural size is known before it is placed.
		mTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// For example, a 100x40 bubble at (200, 300) gets left margin 150 and top margin 260.
		lp.leftMargin = x - mTextView.getMeasuredWidth() / 2;
		lp.topMargin = y - mTextView.getMeasuredHeight();
		root.addView(mTextView, lp);
	}

	public void hide() {
		if (mRoot != null) {
			mRoot.removeView(mTextView);
		}
	}

	public boolean isVisible() {
		return mTextView.getParent() != null;
	}

	public void moveBy(int dx, int dy) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextView.getLayoutParams();
		// The layout params are null before the first show, so moveBy does nothing until then.
		// After hide they remain, so moves still apply.
		if (lp != null) {
			lp.leftMargin += dx;
			lp.topMargin += dy;
			mTextView.setLayoutParams(lp);
		}
	}
}
