/*
 * A tab label that restyles itself on selection: selected shows the drawable background and blue
 * text (#2069C0), deselected clears the background and shows black text.
 */
package com.melbevan.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melbevan.R;

public class TabTextView extends TextView {

	public TabTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabTextView(Context context) {
		super(context);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Styling happens only through setSelected.
		if (selected) {
			setBackgroundResource(R.drawable.gx_zx_detail_selected);
			setTextColor(Color.parseColor("#2069C0"));
		} else {
			setBackgroundDrawable(null);
			setTextColor(Color.parseColor("#000000"));
		}
	}

}
