/*
 * Places a round main button at the bottom-left and, on tap, shows or hides image buttons laid out
 * on a 90-degree arc around it. addItems creates one ImageView per SatelliteMenuItem, asks the
 * degree provider for one angle per item across 90 degrees and converts each angle into left and
 * bottom margins at a fixed radius. mOpen is the single open/closed state: onClick flips it, and
 * item taps may close the menu before reporting the item's id to the listener.
 */
package com.melbevan.satelightmenu;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 卫星菜单: 左下角的主按钮展开/收起沿90度圆弧排列的子按钮.
 */
public class SatelliteMenu extends FrameLayout {

	private static final float TOTAL_DEGREES = 90;

	private final List<ImageView> mItemViews = new ArrayList<ImageView>();
	private final IDegreeProvider mDegreeProvider = new CustomDegreeProvider();
	private TextView mMainButton;
	private SateliteClickedListener mListener;
	private boolean mCloseItemsOnClick = true;
	private boolean mOpen;
	private final float mDensity;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		// GONE items would otherwise be left out of measurement, so the menu's size would jump
		// when the items are shown.
		setMeasureAllChildren(true);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.parseColor("#2069C0"));
		mMainButton = new TextView(context);
		mMainButton.setBackgroundDrawable(circle);
		mMainButton.setText("+");
		mMainButton.setTextSize(28);
		mMainButton.setTextColor(Color.WHITE);
		mMainButton.setGravity(Gravity.CENTER);
		mMainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SatelliteMenu.this.onClick();
			}
		});
		int size = dp(48);
		// The main button is the only child at this point; items are later inserted before it so
		// it stays last and is drawn above them.
		addView(mMainButton, new LayoutParams(size, size, Gravity.LEFT | Gravity.BOTTOM));
	}

	private int dp(float value) {
		// Truncates toward zero, so at density 1.5 a 48dp size becomes 72px and 110dp becomes
		// 165px.
		return (int) (value * mDensity);
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for (final SatelliteMenuItem item : items) {
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.getImgResourceId());
			// New items match the current state, so adding items while open shows them at once.
			view.setVisibility(mOpen ? View.VISIBLE : View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCloseItemsOnClick) {
						// Closing first means the listener already sees the menu collapsed when it
						// runs.
						close();
					}
					if (mListener != null) {
						mListener.eventOccured(item.getId());
					}
				}
			});
			mItemViews.add(view);
			// Inserting at getChildCount() - 1 keeps the main button as the last, topmost child.
			addView(view, getChildCount() - 1);
		}
		// Angles are recomputed for all items, not only the new ones, so each call spreads every
		// item over the arc again.
		float[] degrees = mDegreeProvider.getDegrees(mItemViews.size(), TOTAL_DEGREES);
		int radius = dp(110);
		int itemSize = dp(40);
		// Centres 40dp items on the 48dp main button: (48 - 40) / 2 = 4dp inset on both axes.
		int start = (dp(48) - itemSize) / 2;
		for (int i = 0; i < degrees.length; i++) {
			double angle = Math.toRadians(degrees[i]);
			LayoutParams lp = new LayoutParams(itemSize, itemSize, Gravity.LEFT | Gravity.BOTTOM);
			// Cosine moves right and sine moves up from the bottom-left corner; at 45 degrees and
			// 110dp both margins are about 4 + 77 = 81dp.
			lp.leftMargin = start + (int) (radius * Math.cos(angle));
			lp.bottomMargin = start + (int) (radius * Math.sin(angle));
			mItemViews.get(i).setLayoutParams(lp);
		}
	}

	public void setCloseItemsOnClick(boolean closeItemsOnClick) {
		mCloseItemsOnClick = closeItemsOnClick;
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		mListener = listener;
	}

	/**
	 * 展开或收起子按钮.
	 */
	public void onClick() {
		if (mOpen) {
			close();
		} else {
			mOpen = true;
			// Rotating the plus by 45 degrees marks the open state; close() sets it back to 0.
			mMainButton.setRotation(45);
			for (View view : mItemViews) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	private void close() {
		mOpen = false;
		mMainButton.setRotation(0);
		for (View view : mItemViews) {
			view.setVisibility(View.GONE);
		}
	}

	public interface SateliteClickedListener {
		void eventOccured(int id);
	}
}
