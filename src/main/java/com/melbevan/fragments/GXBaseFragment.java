/*
 * A Fragment base class that routes onAttach, onCreateView and onDestroy to overridable *Equally
 * hooks. It catches BaseException from each hook, so a failure is logged under the subclass name
 * instead of crashing. The app's private SharedPreferences are opened in onAttach before the hook
 * runs, so every later hook can use mSharedPreferences.
 */
package com.melbevan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.utilities.LogTool;

/**
 * 碎片基类, 生命周期转到各 *Equally 方法
 */
public class GXBaseFragment extends Fragment {

	protected SharedPreferences mSharedPreferences;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded before the hook so subclasses can use the preferences inside onAttachEqually.
		mSharedPreferences = activity.getSharedPreferences(Constants.SHAREDPREFERENCES, Context.MODE_PRIVATE);
		try {
			onAttachEqually(activity);
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onAttachEqually", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			return onCreateViewEqually(inflater, container, savedInstanceState);
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onCreateViewEqually", e);
			// A failed hook leaves the fragment without a view.
			return null;
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The hook runs before super.onDestroy.
			onDestroyEqually();
		} catch (BaseException e) {
			LogTool.e(getClass().getSimpleName(), "onDestroyEqually", e);
		}
		super.onDestroy();
	}

	protected void onAttachEqually(Activity activity) throws BaseException {
	}

	protected View onCreateViewEqually(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			throws BaseException {
		// By default the fragment has no view.
		return null;
	}

	protected void onDestroyEqually() throws BaseException {
	}

}
