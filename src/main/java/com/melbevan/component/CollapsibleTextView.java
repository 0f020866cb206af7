/*
 * A vertical layout of a description text and a toggle label. setDesc shows every line and flags a
 * check. The next measure pass with a known width counts the lines; above four, it clamps the text
 * to four lines, shows the toggle and measures again. Clicks switch between all lines and four.
 */
package com.melbevan.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开/收起的文本: 超过 MAX_LINES 行时收起并显示"展开"按钮.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_LINES = 4;

	private TextView mDescView;
	private TextView mToggleView;
	private boolean mExpanded;
	private boolean mNeedCheck;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDescView = new TextView(context);
		mDescView.setTextColor(Color.DKGRAY);
		addView(mDescView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mToggleView = new TextView(context);
		mToggleView.setTextColor(Color.parseColor("#2069C0"));
		mToggleView.setGravity(Gravity.RIGHT);
		mToggleView.setVisibility(View.GONE);
		mToggleView.setOnClickListener(this);
		addView(mToggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置文本; 布局时检查行数决定是否收起.
	 */
	public void setDesc(CharSequence text, TextView.BufferType type) {
		mDescView.setText(text == null ? "" : text, type);
		// Unlimited lines make the line count in onMeasure reflect the whole text.
		mDescView.setMaxLines(Integer.MAX_VALUE);
		mToggleView.setVisibility(View.GONE);
		mExpanded = false;
		mNeedCheck = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An UNSPECIFIED width does not wrap the text, so its line count would mean nothing; the
		// check waits for a constrained pass. It runs once per setDesc.
		if (mNeedCheck && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			mNeedCheck = false;
			if (mDescView.getLineCount() > MAX_LINES) {
				mDescView.setMaxLines(MAX_LINES);
				mToggleView.setText("展开");
				mToggleView.setVisibility(View.VISIBLE);
				// A second measure is needed because the four-line limit and the visible toggle
				// change the heights found by the first pass.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	public void onClick(View v) {
		mExpanded = !mExpanded;
		// setMaxLines triggers a new layout by itself.
		mDescView.setMaxLines(mExpanded ? Integer.MAX_VALUE : MAX_LINES);
		mToggleView.setText(mExpanded ? "收起" : "展开");
	}
}
