/*
 * Shows one message's details. The message arrives as a serialized intent extra or from saved
 * state, is swapped for a copy cached under its id when one exists, and is drawn at once before a
 * detail request is posted. A successful reply replaces the held MessageDetails, is cached under
 * its id for the next visit, and redraws the text and image pager through refreshUI. The progress
 * dialog and HTTP client are kept in fields so that either the response handler or
 * onDestroyEqually can close the dialog, and onDestroyEqually can cancel the request.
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
import com.melbevan.model.MessageDetails;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 * 
 */
public class GXMessageDetailActivity extends GXBaseActivity implements
		View.OnClickListener {
	private ImagePagerAdapter mPagerAdapter;
	private ViewPager mImageViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private TextView mTextView;

	/**
	 * Message currently on screen. It is replaced in turn by the intent or saved copy, the cached
	 * copy and the server reply, and it is written back out in onSaveInstanceStateEqually.
	 */
	private MessageDetails mMessageDetails;
	private Dialog mProgressDialog;
	private AsyncHttpClient mAsyncHttpClient;
	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setRightTitle(R.string.add_favorite);
		invisbleRightTitle();
		if(getIntent()!=null){
			mMessageDetails = (MessageDetails) getIntent().getSerializableExtra("MessageDetails");
		}
		// When restoring, the saved copy overrides whatever the intent carried.
		if(savedInstanceState!=null){
			mMessageDetails=(MessageDetails) savedInstanceState.getSerializable("MessageDetails");
		}
		if(mMessageDetails!=null){
			// The title is read before the cache lookup, so it comes from the passed-in message
			// even if the cached copy differs.
			setCustomTitle(mMessageDetails.getTitle());
			// 先取缓存
			MessageDetails message = (MessageDetails) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, mMessageDetails.getId(), null);
			if(message != null){
				mMessageDetails =message;
			}
		}
		// The layout must be set before initView looks up its views, and initView draws the
		// current message before the request starts.
		setCustomContentView(R.layout.ui_route_details);
		initView();
		sendMessagesDetailRequest();
	}
	
	@Override
	public void onSaveInstanceStateEqually(Bundle savedInstanceState) throws BaseException {
		super.onSaveInstanceStateEqually(savedInstanceState);
		// Keeps the latest copy, including one from the server, so a recreated screen starts from
		// it instead of from the intent.
		savedInstanceState.putSerializable("MessageDetails", mMessageDetails);
		
	}
	
	private void initView() {
		mTextView = (TextView) findViewById(R.id.detail_content);
		mImageViewPager = (ViewPager) findViewById(R.id.home_imagepager);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.home_indicator);
		refreshUI();
	}

	@Override
	public void onClick(View v) {

	}
	
	private void refreshUI(){
		if(mMessageDetails!=null){
			mTextView.setText(mMessageDetails.getContent());
			// The pager is built only for a non-empty image list; with no images it gets no
			// adapter at all.
			if(mMessageDetails.getBitmaps()!=null && mMessageDetails.getBitmaps().size()>0)
				initImageViewPager(mMessageDetails.getBitmaps());
		}
	}

	private void initImageViewPager(ArrayList<String> mImageUrls) {
		// A new adapter is made on each call, so a server reply with images replaces the pager
		// contents that were shown from the cache.
		mPagerAdapter = new ImagePagerAdapter(this);
		mImageViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setImagesUrl(mImageUrls);
		mCirclePageIndicator.setViewPager(mImageViewPager);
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
	 * 获取消息详情
	 */
	private void sendMessagesDetailRequest() {

		String url = Constants.MESSAGE_DETAIL;
		mProgressDialog = Utils.showProgressDialog(this);
		String token = "1234";
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(
				this,
				url,
				RequestParamsHelper.getSceneryDetailParams(token,
						"CN", mMessageDetails.getId()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						LogTool.d(getClass().getSimpleName(),
								"Message Detail: " + content);
						// Dismissing and clearing the dialog here leaves nothing for
						// onDestroyEqually to dismiss again.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						 if(content==null){
							 Toast.makeText(GXMessageDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
						 }else{
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);
								// Only a reply whose "state" is "Successful" in any letter case is
								// used. For example "successful" passes, while "Failed" gets the
								// failure toast and a missing key reaches the JSONException toast.
								if ("Successful".equalsIgnoreCase(jsonObject.getString("state"))) {
									Gson gson = new Gson();
									MessageDetails messageDetails = gson.fromJson(
											jsonObject.getString("payload"), MessageDetails.class);
									// The cache key is the id taken from the reply, not the id
									// that was requested.
									mMessageDetails = messageDetails;
									// 缓存数据
									ResponseCache.saveData(
													GXMessageDetailActivity.this,
													Constants.SHAREDPREFERENCES_CACHE,
													messageDetails.getId(),
													messageDetails);
									refreshUI();
								} else {
									Toast.makeText(GXMessageDetailActivity.this,
											"数据加载失败！", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								Toast.makeText(GXMessageDetailActivity.this,
										"数据加载失败！", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogTool.d(getClass().getSimpleName(),
								"Message Detail: Error" + content);
						Toast.makeText(GXMessageDetailActivity.this,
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
