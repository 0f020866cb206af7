/*
 * A ScrollView subclass that adds only the layout-inflation constructor and keeps all of
 * ScrollView's behaviour.
 */
package com.melbevan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
