/*
 * A GridView that measures to its full content height, so inside a ScrollView every row is laid
 * out and the outer view scrolls.
 */
package com.melbevan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全部展开的GridView, 用于ScrollView中.
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST size. The shift keeps it clear of the top two bits, which hold the
		// MeasureSpec mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
