/*
 * Gives every screen a shared title bar above a content frame and forwards each lifecycle callback
 * to an overridable *Equally hook. Any BaseException a hook throws is caught and logged, so it
 * never leaves the callback. onCreate inflates the base layout, binds the title views and wires
 * the left and right clicks before calling onCreateEqually. Subclasses may therefore use
 * setCustomContentView and the title setters from that hook, but not earlier. The pause and
 * destroy hooks run before the superclass call; the resume and save hooks run after it.
 */
package com.melbevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.utilities.LogTool;

/**
 * 界面基类: 标题栏 + 内容区, 生命周期转到各 *Equally 方法
 */
public class GXBaseActivity extends FragmentActivity {

	/**
	 * Opened in onCreate before any hook runs, so subclasses can read it from onCreateEqually
	 * onward.
	 */
	protected SharedPreferences mSharedPreferences;

	private View mTitleBar;
	private ImageView mLeftIcon;
	private TextView mTitleText;
	private View mRightLayout;
	private ImageView mRightIcon;
	private TextView mRightText;
	private FrameLayout mContentLayout;

	private final View.OnClickListener mLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onLeftTitleClick();
		}
	};

	/**
	 * The whole right layout takes the click, and invisbleRightTitle never hides that layout, so
	 * the visibility test below is what really switches the right button off.
	 */
	private final View.OnClickListener mRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 右侧按钮隐藏时不响应
			if (mRightIcon.getVisibility() == View.VISIBLE || mRightText.getVisibility() == View.VISIBLE) {
				onRightTitleClick();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences(Constants.SHAREDPREFERENCES, Context.MODE_PRIVATE);
		// The base layout must be in place before the lookups below; later findViewById calls from
		// subclasses search this whole tree, including what they inflate into the content frame.
		setContentView(R.layout.ui_base);
		mContentLayout = (FrameLayout) findViewById(R.id.base_content);
		mLeftIcon = (ImageView) findViewById(R.id.title_left_icon);
		mTitleText = (TextView) findViewById(R.id.title_title);
		mRightLayout = findViewById(R.id.title_right_layout);
		mRightIcon = (ImageView) findViewById(R.id.title_right_icon);
		mRightText = (TextView) findViewById(R.id.title_right_txt);
		mTitleBar = findViewById(R.id.base_title_bar);
		mLeftIcon.setOnClickListener(mLeftClickListener);
		mRightLayout.setOnClickListener(mRightClickListener);
		// A BaseException is logged under the subclass's simple name and swallowed, so the
		// activity keeps whatever the hook set up before it threw.
		try {
			onCreateEqually(savedInstanceState);
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onCreateEqually", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			onResumeEqually();
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onResumeEqually", e);
		}
	}

	@Override
	protected void onPause() {
		try {
			onPauseEqually();
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onPauseEqually", e);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			onDestroyEqually();
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onDestroyEqually", e);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The superclass fills the bundle first, so the hook's own entries are added after the
		// framework's.
		super.onSaveInstanceState(outState);
		try {
			onSaveInstanceStateEqually(outState);
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onSaveInstanceStateEqually", e);
		}
	}

	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
	}

	protected void onResumeEqually() throws BaseException {
	}

	protected void onPauseEqually() throws BaseException {
	}

	protected void onDestroyEqually() throws BaseException {
	}

	protected void onSaveInstanceStateEqually(Bundle outState) throws BaseException {
	}

	protected void onLeftTitleClick() {
	}

	protected void onRightTitleClick() {
	}

	/**
	 * 把界面布局加载到内容区
	 */
	protected void setCustomContentView(int layoutRes) {
		// Clearing first makes a repeated call replace the earlier layout instead of stacking
		// both; inflating with attachToRoot true adds the result to the frame directly.
		mContentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutRes, mContentLayout, true);
	}

	/**
	 * Each setter below also makes its view visible, so a single call is enough to show that part
	 * of the title bar.
	 */
	protected void setCustomTitle(String title) {
		mTitleText.setText(title);
		mTitleText.setVisibility(View.VISIBLE);
	}

	protected void setCustomTitle(int stringRes) {
		setCustomTitle(getString(stringRes));
	}

	protected void setRightTitle(String title) {
		mRightText.setText(title);
		mRightText.setVisibility(View.VISIBLE);
	}

	protected void setRightTitle(int stringRes) {
		setRightTitle(getString(stringRes));
	}

	protected void setLeftTitleIcon(int drawableRes) {
		mLeftIcon.setImageResource(drawableRes);
		mLeftIcon.setVisibility(View.VISIBLE);
	}

	protected void setRightTitleIcon(int drawableRes) {
		mRightIcon.setImageResource(drawableRes);
		mRightIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the space of the icon and text in the bar, whereas invisibleTitle uses GONE
	 * so the whole bar gives up its room to the content.
	 */
	protected void invisbleRightTitle() {
		mRightIcon.setVisibility(View.INVISIBLE);
		mRightText.setVisibility(View.INVISIBLE);
	}

	protected void invisibleTitle() {
		mTitleBar.setVisibility(View.GONE);
	}

	protected View getLeftView() {
		return mLeftIcon;
	}

	/**
	 * Returns the layout that receives right-side clicks, not the icon or the text inside it.
	 */
	protected View getRightView() {
		return mRightLayout;
	}

}
