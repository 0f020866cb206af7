/*
 * Lists a scenic area's activities page by page from the server, keyed by the id passed in the
 * intent. The cached first page for that id is shown at once, and then a refresh starts. Refresh
 * and load-more both post through sendHuodongRequest, and a HuodongResponseHandler tagged with
 * type 1 or 2 either replaces or appends the rows and keeps pageIndex in step. Tapping a row opens
 * its detail screen.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.melbevan.adapter.HuodongAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.ActivityPayload;
import com.melbevan.utilities.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class GXHuodongActivity extends GXBaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private AsyncHttpClient mAsyncHttpClient;
	private XListView mXListView;
	private HuodongAdapter mHuodongAdapter;
	/**
	 * Holds the page last requested or reported by the server: a refresh sets it to 0, a load-more
	 * raises it, and a failed load-more rolls it back.
	 */
	private int pageIndex;
	private String id;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setCustomTitle("景区活动");
		setCustomContentView(R.layout.ui_huodong);
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		if (savedInstanceState != null) {
			// A saved id from a recreated screen overrides the one in the intent.
			id = savedInstanceState.getString("id");
		}
		initViews();
	}

	@Override
	public void onSaveInstanceStateEqually(Bundle outState) throws BaseException {
		super.onSaveInstanceStateEqually(outState);
		outState.putString("id", id);
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	private void initViews() {
		mHuodongAdapter = new HuodongAdapter(this);
		mXListView = (XListView)findViewById(R.id.huodong_listview);
		mXListView.setAdapter(mHuodongAdapter);
		mXListView.setDivider(null);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		ActivityPayload activityPayload = (ActivityPayload)ResponseCache.getDataObject(this,
				Constants.SHAREDPREFERENCES_CACHE, "ActivityPayload" + id, null);
		if (activityPayload != null) {
			if (activityPayload.getItems() != null && activityPayload.getItems().size() > 0) {
				mHuodongAdapter.setData(activityPayload.getItems());
			}
		}
		// The cached rows stay visible while the refresh runs.
		mXListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		// Type 1 marks a refresh, which replaces the rows and rewrites the cache.
		sendHuodongRequest(1);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request so the next page is asked for, e.g. after page 2 this requests
		// page 3.
		pageIndex++;
		sendHuodongRequest(2);
	}

	private void sendHuodongRequest(int type) {
		String token = "";
		// One client serves every request, so destroy cancels them all.
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		mAsyncHttpClient.post(this,
				Constants.ACTIVITY,
				RequestParamsHelper.getActivityParams(token, "CN", id, pageIndex),
				new HuodongResponseHandler(type) {
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens nothing, and other positions are shifted down by one to index the
		// adapter data, e.g. position 3 opens item 2.
		if (position != 0) {
			Intent intent = new Intent(GXHuodongActivity.this, GXHuodongDetailActivity.class);
			intent.putExtra("ActivityDetail", mHuodongAdapter.getData()
					.get(position - 1));
			startActivity(intent);
			overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
		}
	}

	class HuodongResponseHandler extends AsyncHttpResponseHandler {
		/**
		 * Set to 1 for a refresh and 2 for a load-more.
		 */
		int type = 1;

		public HuodongResponseHandler(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			LogTool.d(getClass().getSimpleName(), "Activity List: " + content);
			// Both loading indicators stop on any response, whatever its content.
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			if (content != null) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if ("Successful".equalsIgnoreCase(jsonObject.getString("state"))) {
						Gson gson = new Gson();
						ActivityPayload activityPayload = gson.fromJson(jsonObject
								.getString("payload"), ActivityPayload.class);
						// The server's page index replaces the local one, whatever page was
						// requested.
						pageIndex = activityPayload.getPageIndex();
						// An empty page leaves the rows and the cache unchanged.
						if (activityPayload.getItems() != null
								&& activityPayload.getItems().size() > 0) {
							if (type == 1) {
								ResponseCache.saveData(GXHuodongActivity.this,
										Constants.SHAREDPREFERENCES_CACHE, "ActivityPayload" + id,
										activityPayload);
								mHuodongAdapter.setData(activityPayload.getItems());
							} else {
								mHuodongAdapter.addData(activityPayload.getItems());
							}
						}
					} else if (type == 2) {
						// A non-successful state undoes the load-more increment; a refresh needs
						// no undo because it already set 0.
						pageIndex--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			LogTool.d(getClass().getSimpleName(), "Activity List: Error");
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			if (type == 2) {
				// This is the same rollback, so the next load-more asks for the same page again.
				pageIndex--;
			}
		}
	}

	@Override
	public void onDestroyEqually() throws BaseException {
		super.onDestroyEqually();
		if (mAsyncHttpClient != null) {
			// Cancels the requests tied to this context once the screen is destroyed.
			mAsyncHttpClient.cancelRequests(this, true);
		}
	}
}
