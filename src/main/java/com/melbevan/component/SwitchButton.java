/*
 * A CompoundButton drawn as a pill-shaped track with a white knob. The checked state comes from
 * CompoundButton and flips on click: checked draws a blue track with the knob on the right,
 * unchecked a gray track with the knob on the left.
 */
package com.melbevan.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮, 点击切换开/关.
 */
public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Invalidating makes programmatic changes repaint as well as clicks.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52x30 dp; at density 2 that is 104x60 px.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(isChecked() ? Color.parseColor("#2069C0") : Color.LTGRAY);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		float cx = isChecked() ? getWidth() - radius : radius;
		// The knob is inset by a tenth of the height. For example, h = 60 gives a track radius of
		// 30 and a knob radius of 24.
		canvas.drawCircle(cx, radius, radius - h / 10, mPaint);
	}
}
