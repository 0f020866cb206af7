/*
 * Launch screen. It removes the saved city, then waits for a tap on the image. A tap makes sure a
 * LoadConfig is cached, seeding it from the bundled JSON asset if needed, and posts a config
 * request with the app version. A successful response's payload is merged into the cached config
 * and saved. A response that is read goes to GXHomeMapActivity; a null body or a network failure
 * goes to GXHomeActivity.
 */
package com.melbevan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.LoadConfig;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GXSplashActivity extends GXBaseActivity implements
		View.OnClickListener {

	private ImageView mImageView;
	private AsyncHttpClient mAsyncHttpClient;
	private Dialog mProgressDialog;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
		super.onCreateEqually(savedInstanceState);
		// Removing "city" on every launch makes the search screen fall back to its default city
		// name.
		mSharedPreferences.edit().remove("city").commit();
		// 设置隐藏标题栏
		invisibleTitle();
		setContentView(R.layout.ui_splash);
		mImageView = (ImageView) findViewById(R.id.splash_img);
		mImageView.setOnClickListener(this);
	}

	/**
	 * The cache is seeded before the request, so onSuccess has a stored config to merge new fields
	 * into.
	 */
	private void initData() {
		LoadConfig loadConfigData = (LoadConfig) ResponseCache.getDataObject(
				getApplicationContext(), Constants.SHAREDPREFERENCES_CACHE,
				"LoadConfig", null);
		if (loadConfigData == null) {
			getConfigureData();
		}
		String appVersion = Utils.getVersionName(this);
		sendConfigRequest(appVersion);
	}

	private void sendConfigRequest(String appVersion) {
		// The dialog is kept in a field so both callbacks can dismiss it.
		mProgressDialog = Utils.showProgressDialog(this);
		String token = "1234";
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(this, Constants.CONFIG,
				RequestParamsHelper.getConfigParams(token, appVersion),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						LogTool.d(getClass().getSimpleName(), "Config : "
								+ content);

						// A null body is handled like a failure and opens GXHomeActivity, not the
						// map screen.
						if (content == null) {
							Intent intent = new Intent(GXSplashActivity.this,
									GXHomeActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.anim_activity_out,
									R.anim.anim_activity_in);
						} else {
							LoadConfig lastConfigData = (LoadConfig) ResponseCache
									.getDataObject(GXSplashActivity.this,
											Constants.SHAREDPREFERENCES_CACHE,
											"LoadConfig", null);
							LoadConfig newLoadConfigData = null;
							try {
								JSONObject jsonObject = new JSONObject(content);
								// Fields are merged only when state is "Successful"; any other
								// state skips straight to navigation with a null config extra.
								if ("Successful".equalsIgnoreCase(jsonObject
										.getString("state"))) {
									LogTool.d("Request",
											"Configure response: "
													+ jsonObject
															.getString("payload"));
									GsonBuilder gBuilder = new GsonBuilder();
									Gson gson = gBuilder.create();
									newLoadConfigData = gson.fromJson(
											jsonObject.getString("payload"),
											LoadConfig.class);
									if (newLoadConfigData != null) {
										LogTool.d(
												"",
												"newLoadConfigData.isNewVersionFlag():"
														+ newLoadConfigData
																.isNewVersionFlag());
										LogTool.d(
												"",
												"newLoadConfigData.isNewAppVersionFlag():"
														+ newLoadConfigData
																.isNewAppVersionFlag());
										// Version and data are copied only when the new-version
										// flag is set and data is non-null. The app-version flag
										// is always overwritten: true together with the APK URL,
										// false otherwise.
										if (newLoadConfigData
												.isNewVersionFlag()) {
											if (newLoadConfigData.getData() != null) {
												lastConfigData
														.setVersion(newLoadConfigData
																.getVersion());
												lastConfigData
														.setData(newLoadConfigData
																.getData());
											}
										}
										if (newLoadConfigData
												.isNewAppVersionFlag()) {
											// 判断app是否更新
											lastConfigData
													.setNewAppVersionFlag(true);
											lastConfigData
													.setApkUrl(newLoadConfigData
															.getApkUrl());
										} else {
											lastConfigData
													.setNewAppVersionFlag(false);
										}
										// 广告，城市信息
										if (newLoadConfigData.getAds() != null
												&& newLoadConfigData.getAds()
														.size() > 0) {
											lastConfigData
													.setAds(newLoadConfigData
															.getAds());
										}
										if (newLoadConfigData.getProvinces() != null) {
											lastConfigData
													.setProvinces(newLoadConfigData
															.getProvinces());
										}
										if (newLoadConfigData.getScenics() != null
												&& newLoadConfigData
														.getScenics().size() > 0) {
											lastConfigData
													.setScenics(newLoadConfigData
															.getScenics());
										}

										// The merged old object is saved, so fields the response
										// leaves out keep their cached values.
										ResponseCache.saveData(
												GXSplashActivity.this,
												Constants.SHAREDPREFERENCES_CACHE,
												"LoadConfig", lastConfigData);
									}
								}
								Intent intent = new Intent(
										GXSplashActivity.this,
										GXHomeMapActivity.class);
								// The extra carries the freshly parsed payload, not the merged
								// cache, and is null when the state was not "Successful".
								intent.putExtra("Config", newLoadConfigData);
								startActivity(intent);
								finish();
								overridePendingTransition(
										R.anim.anim_activity_out,
										R.anim.anim_activity_in);
							} catch (JSONException e) {
								Intent intent = new Intent(
										GXSplashActivity.this,
										GXHomeMapActivity.class);
								intent.putExtra("Config", newLoadConfigData);
								startActivity(intent);
								finish();
								overridePendingTransition(
										R.anim.anim_activity_out,
										R.anim.anim_activity_in);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						LogTool.d(getClass().getSimpleName(), "Config Error"
								+ content);
						Intent intent = new Intent(GXSplashActivity.this,
								GXHomeActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.anim_activity_out,
								R.anim.anim_activity_in);
					}
				});
	}

	/**
	 * Parses the bundled loadConfig.json asset into a LoadConfig and caches it only when nothing
	 * is cached, so a cached config is never overwritten.
	 */
	private void getConfigureData() {
		LoadConfig cachedLoadConfig = (LoadConfig) ResponseCache
				.getDataObject(getApplicationContext(),
						Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
		if (cachedLoadConfig == null) {
			GsonBuilder gBuilder = new GsonBuilder();
			Gson gson = gBuilder.create();
			LoadConfig loadConfigData = gson.fromJson(
					Utils.jsonParser(this, "loadConfig.json"), LoadConfig.class);
			ResponseCache.saveData(getApplicationContext(),
					Constants.SHAREDPREFERENCES_CACHE, "LoadConfig",
					loadConfigData);
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing is loaded until the splash image is tapped; each tap starts the whole flow.
		initData();
	}
}
