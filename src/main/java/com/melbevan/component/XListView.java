/*
 * A ListView with a pull-to-refresh header and a click-to-load footer. The header's height follows
 * a downward drag at the top of the list. Releasing beyond mHeaderHeight calls onRefresh, and the
 * header stays open until the caller invokes stopRefresh. A footer click calls onLoadMore and
 * ignores further clicks until stopLoadMore.
 */
package com.melbevan.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击加载更多的列表; 自带一个刷新头(位置0)和一个加载更多的尾部, 两者都不可选.
 */
public class XListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListener;
	private int mHeaderHeight;
	/**
	 * -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mRefreshing;
	private boolean mLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The drag threshold is 60dp, and it is also the height the header holds while refreshing.
		mHeaderHeight = (int) (60 * density);
		mHeaderView = createHint(context, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0);
		mHeaderView.setPadding(0, 0, 0, (int) (20 * density));
		setHeaderState(STATE_NORMAL);
		// The header and footer are added as their LinearLayout containers and cannot be selected.
		// The header starts at height 0.
		addHeaderView((View) mHeaderView.getParent(), null, false);
		mFooterView = createHint(context, Gravity.CENTER, (int) (48 * density));
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mLoading) {
					mLoading = true;
					mFooterView.setText("正在加载...");
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
			}
		});
		addFooterView((View) mFooterView.getParent(), null, false);
	}

	private TextView createHint(Context context, int gravity, int height) {
		LinearLayout container = new LinearLayout(context);
		TextView hint = new TextView(context);
		hint.setGravity(gravity);
		hint.setTextColor(Color.GRAY);
		// The header is built with height 0 so it starts hidden; the footer is built with a fixed
		// 48dp height.
		container.addView(hint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return hint;
	}

	private void setHeaderState(int state) {
		mHeaderView.setText(state == STATE_READY ? "松开刷新" : state == STATE_REFRESHING ? "正在加载..." : "下拉刷新");
	}

	private int getVisibleHeight() {
		// Reads the height from the same layout params that setVisibleHeight writes.
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Clamping at 0 stops an upward drag from giving a negative height.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the header in the list, and the height of 0 collapses it.
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 显示刷新状态并通知监听者刷新.
	 */
	public void startRefresh() {
		mRefreshing = true;
		// The listener is notified even when pull refresh is off; only the header is skipped.
		if (mEnablePullRefresh) {
			setHeaderState(STATE_REFRESHING);
			setVisibleHeight(mHeaderHeight);
		}
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderState(STATE_NORMAL);
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE without a tracked DOWN starts tracking from this point.
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the first item is visible and it is either already open
			// or the finger moves down. Dividing by 1.8 adds resistance: a 90 px drag opens 50 px.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight((int) (getVisibleHeight() + deltaY / 1.8f));
				setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list at the top so the growing header stays in view.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// During a refresh the header stays open at mHeaderHeight.
			if (!mRefreshing) {
				if (mEnablePullRefresh && getVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		// Every event is still passed to ListView so normal scrolling and clicks work.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
