/*
 * Shows one recommended route. The RecommendDetail comes from the intent on a fresh start or from
 * saved state on recreation, is swapped for a copy cached under its id, and is drawn before a
 * detail request is posted. A successful reply that yields an object replaces mRecommendDetail, is
 * cached under its id and is redrawn via refreshUI; any other outcome shows a toast and leaves the
 * current data on screen. The progress dialog and client are kept in fields so that the reply
 * handler and onDestroyEqually can both close the dialog, and onDestroyEqually cancels the
 * request.
 */
package com.melbevan;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melbevan.adapter.ImagePagerAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.CirclePageIndicator;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.RecommendDetail;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线推荐详情
 * 
 * Detail screen for one recommended route. The object is passed in the intent, replaced by a
 * cached copy and then by the server reply.
 */
public class GXRouteDetailActivity extends GXBaseActivity implements
		View.OnClickListener {
	private ImagePagerAdapter mPagerAdapter;
	private ViewPager mImageViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private TextView mContent;

	private Dialog mProgressDialog;
	private AsyncHttpClient mAsyncHttpClient;
	/**
	 * Route being shown. It is saved in onSaveInstanceStateEqually so a recreated screen keeps the
	 * newest copy.
	 */
	private RecommendDetail mRecommendDetail;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setRightTitle(R.string.add_favorite);
		invisbleRightTitle();
		// The layout is set before initView, because initView looks up views in it.
		setCustomContentView(R.layout.ui_route_details);
		initView();
		// The intent is read only on a fresh start; on recreation the saved copy is used instead.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mRecommendDetail = (RecommendDetail) getIntent()
						.getSerializableExtra("RecommendDetail");
			}
		} else {
			mRecommendDetail = (RecommendDetail) savedInstanceState
					.getSerializable("RecommendDetail");
		}
		if (mRecommendDetail != null) {
			// 先取缓存
			RecommendDetail recommendDetail = (RecommendDetail) ResponseCache
					.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
							mRecommendDetail.getId(), null);
			// A cached copy wins over the passed one because it was stored from an earlier server
			// reply for this id.
			if (recommendDetail != null) {
				mRecommendDetail = recommendDetail;
			}
		}
		setCustomTitle(mRecommendDetail.getTitle());
		// Draws the passed or cached data right away so the screen has content while the request
		// runs.
		refreshUI();
		sendRecommendDetailRequest();
	}

	@Override
	public void onSaveInstanceStateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onSaveInstanceStateEqually(savedInstanceState);
		savedInstanceState.putSerializable("RecommendDetail", mRecommendDetail);
	}

	private void initView() {
		mImageViewPager = (ViewPager) findViewById(R.id.home_imagepager);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.home_indicator);
		mContent = (TextView) findViewById(R.id.detail_content);
	}

	@Override
	public void onClick(View v) {

	}

	private void refreshUI() {
		if (mRecommendDetail != null) {
			if (mRecommendDetail.getBitmaps() != null
					&& mRecommendDetail.getBitmaps().size() > 0) {
				initImageViewPager(mRecommendDetail.getBitmaps());
			}
			// A null detail leaves the earlier text in place rather than clearing it.
			if (mRecommendDetail.getDetail() != null) {
				mContent.setText(mRecommendDetail.getDetail());
			}
		}
	}

	private void initImageViewPager(ArrayList<String> mImageUrls) {
		mPagerAdapter = new ImagePagerAdapter(this);
		mImageViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setImagesUrl(mImageUrls);
		mCirclePageIndicator.setViewPager(mImageViewPager);
		// The indicator is made visible only here, once there are images to page through.
		mCirclePageIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {

	}

	/**
	 * 获取推荐详情
	 */
	private void sendRecommendDetailRequest() {
		String url = Constants.RECOMMENT_DETAIL;
		mProgressDialog = Utils.showProgressDialog(this);
		String token = "1234";
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(
				this,
				url,
				RequestParamsHelper.getSceneryDetailParams(token,
						"CN", mRecommendDetail.getId()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						LogTool.d(getClass().getSimpleName(),
								"Recommend Detail: " + content);
						// Cleared after dismissing so that onDestroyEqually does not close it a
						// second time.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						 if(content==null){
							 Toast.makeText(GXRouteDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
						 }else{
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								if ("Successful".equalsIgnoreCase(jsonObject.getString("state"))) {
									Gson gson = new Gson();
									 RecommendDetail recommendDetail = gson.fromJson(
											jsonObject.getString("payload"), RecommendDetail.class);
									 // Gson yields null for an empty or "null" payload. Throwing
									 // here sends that case to the same toast as malformed JSON.
									 if (recommendDetail == null) {
										 throw new JSONException("no payload");
									 }
									 mRecommendDetail = recommendDetail;
									// 缓存数据
									ResponseCache.saveData(
													GXRouteDetailActivity.this,
													Constants.SHAREDPREFERENCES_CACHE,
													mRecommendDetail.getId(),
													recommendDetail);
									refreshUI();
								} else {
									Toast.makeText(GXRouteDetailActivity.this,
											"数据加载失败！", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException | JsonSyntaxException e) {
								Toast.makeText(GXRouteDetailActivity.this,
										"数据加载失败！", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogTool.d(getClass().getSimpleName(),
								"Recommend Detail: Error" + content);
						Toast.makeText(GXRouteDetailActivity.this,
								"数据加载失败！", Toast.LENGTH_SHORT).show();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				});
	}

	@Override
	public void onDestroyEqually() throws BaseException {
		super.onDestroyEqually();
		if (mAsyncHttpClient != null) {
			// Cancels requests posted with this activity as their context, then closes the dialog
			// if no reply has closed it first.
			mAsyncHttpClient.cancelRequests(this, true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
