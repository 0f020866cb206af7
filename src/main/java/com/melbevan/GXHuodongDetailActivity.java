/*
 * Shows one scenic-area event: its title, a text block with name, date range, sponsor and content,
 * and an image pager when the event has image URLs. The event arrives as a serializable extra, is
 * kept across recreation through the saved-state bundle, and is rendered by refreshUI once the
 * views are bound. sendHuodongDetailRequest posts the event id and parses a JSON reply. On a
 * "Successful" state it replaces the held event, caches it and renders again, and the progress
 * dialog it opens is dismissed by whichever callback or onDestroyEqually runs first.
 */
package com.melbevan;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevan.adapter.ImagePagerAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.CirclePageIndicator;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.ActivityDetail;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class GXHuodongDetailActivity extends GXBaseActivity implements View.OnClickListener{
	private ActivityDetail mActivityDetail;
	private ImagePagerAdapter mPagerAdapter;
	private ViewPager mImageViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private TextView mTitle,mContent;
	private Dialog mProgressDialog;
	private AsyncHttpClient mAsyncHttpClient;
	/**
	 * Formats the start and end times as year, month and day joined by the Chinese date
	 * characters.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setRightTitle(R.string.add_favorite);
		invisbleRightTitle();
		setCustomTitle("景区活动");
		if(getIntent() != null){
			mActivityDetail = (ActivityDetail) getIntent().getSerializableExtra("ActivityDetail");
		}
		// Checked after the intent, so a restored bundle wins over the extra the activity was
		// first started with.
		if(savedInstanceState != null){
			mActivityDetail = (ActivityDetail) savedInstanceState.getSerializable("ActivityDetail");
		}
		
		// The layout must be set before initView looks up its views, and refreshUI writes into
		// those views, so these three calls keep this order.
		setCustomContentView(R.layout.ui_huodong_details);
		initView();
		refreshUI();
	}
	
	@Override
	public void onSaveInstanceStateEqually(Bundle outState)
			throws BaseException {
		super.onSaveInstanceStateEqually(outState);
		// Stores the current event, including one replaced by a network reply, so onCreateEqually
		// can restore it.
		outState.putSerializable("ActivityDetail", mActivityDetail);
	}
	
	private void initView() {
		mTitle = (TextView) findViewById(R.id.detail_title);
		mContent = (TextView) findViewById(R.id.detail_content);
		mImageViewPager = (ViewPager) findViewById(R.id.home_imagepager);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.home_indicator);
	}
	@Override
	public void onClick(View v) {
		
	}

	private void refreshUI(){ 
		// With no event, the views keep whatever the layout defines.
		if(mActivityDetail != null){
			mTitle.setText(mActivityDetail.getTitle());
			StringBuffer stringBuffer = new StringBuffer("");
			stringBuffer.append("活动名称: "+mActivityDetail.getTitle());
			// Start and end times go through new Date(long), so they are read as milliseconds
			// since the epoch, and the range is written as start, a hyphen, end.
			stringBuffer.append("\n活动时间: "+dateFormat.format(new Date(mActivityDetail.getStartTime()))+"-"+dateFormat.format(new Date(mActivityDetail.getEndTime())));
			stringBuffer.append("\n主办单位: "+mActivityDetail.getSponsor());
			stringBuffer.append("\n\n活动内容: \n"+mActivityDetail.getContent());
			mContent.setText(stringBuffer.toString());
			// The pager and indicator are only wired up when the image list is present and
			// non-empty.
			if(mActivityDetail.getBitmaps() != null && mActivityDetail.getBitmaps().size() > 0){
				initImageViewPager(mActivityDetail.getBitmaps());
			}
		} 
	}

	private void initImageViewPager(ArrayList<String> mImageUrls){
		// A new adapter is made on each call, attached to the pager, and then given the URLs. The
		// indicator is bound last, once the pager has its adapter.
		mPagerAdapter = new ImagePagerAdapter(this);
		mImageViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setImagesUrl(mImageUrls);
		mCirclePageIndicator.setViewPager(mImageViewPager);
	}
	
	@Override
	protected void onLeftTitleClick() {
		// Finishes with no enter animation and the app's finish animation for the leaving screen.
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
	}

	
	private void sendHuodongDetailRequest(){
		// Held in a field so either response callback or onDestroyEqually can dismiss it and null
		// it out.
		mProgressDialog = Utils.showProgressDialog(this);
		String token = "1234";
		mAsyncHttpClient = new AsyncHttpClient();
		// Needs mActivityDetail to be non-null, because its id is read to build the request
		// parameters.
		mAsyncHttpClient.post(this, 
							  Constants.ACTIVITY_DETAIL,
							  RequestParamsHelper.getSceneryDetailParams(
									                token, 
									                "CN", 
									                mActivityDetail.getId()),
									                new AsyncHttpResponseHandler(){
										
				@Override
				public void onSuccess(int statusCode, String content) {
					LogTool.d(getClass().getSimpleName(), "Activity Detail: " + content);
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if (content == null) {
						Toast.makeText(GXHuodongDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(content);
							// The "state" check ignores case. getString throws JSONException when
							// "state" or "payload" is absent, which ends in the failure toast.
							if ("Successful".equalsIgnoreCase(jsonObject.getString("state"))) {
								Gson gson = new Gson();
								ActivityDetail activityDetail = gson.fromJson(jsonObject.getString("payload"),ActivityDetail.class);
								mActivityDetail = activityDetail;
								// The parsed event replaces the current one and is cached under
								// its own id before the screen is redrawn from it.
								ResponseCache.saveData(GXHuodongDetailActivity.this, Constants.SHAREDPREFERENCES_CACHE, activityDetail.getId(), activityDetail);
								refreshUI();
							} else {
								Toast.makeText(GXHuodongDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(GXHuodongDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					LogTool.d(getClass().getSimpleName(), "Activity Detail: Error" + content);
					Toast.makeText(GXHuodongDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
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
		// Cancels this context's outstanding requests when the activity is torn down, then drops
		// the dialog.
		if(mAsyncHttpClient != null){
			mAsyncHttpClient.cancelRequests(this, true);
		}
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
