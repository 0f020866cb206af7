/*
 * Lists recommended routes in a pull-to-refresh list, showing the cached first page at once and
 * then refreshing from the server. onRefresh and onLoadMore both post through one shared client
 * with the current pageIndex. RecommendResponseHandler then either replaces the list and the cache
 * (refresh) or appends to the list (load more). pageIndex is shared state: load more raises it
 * before the request, a successful reply overwrites it with the server's page index, and a failed
 * load more lowers it again. Tapping a row opens that route's detail screen.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.melbevan.adapter.RouteAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.RecommendPayload;
import com.melbevan.utilities.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线推荐
 */
public class GXRouteActivity extends GXBaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private RouteAdapter mRouteAdapter;
	private XListView mXListView;
	/**
	 * Page requested next. Refresh resets it to 0, and each successful reply sets it.
	 */
	private int pageIndex;
	private AsyncHttpClient mAsyncHttpClient;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setLeftTitleIcon(R.drawable.bt_action_menu);
		invisbleRightTitle();
		setCustomTitle("路线推荐");
		setCustomContentView(R.layout.ui_rote);
		initViews();
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}
	
	private void initViews() {
		mRouteAdapter = new RouteAdapter(this);
		mXListView = (XListView) findViewById(R.id.route_listview);
		mXListView.setAdapter(mRouteAdapter);
		mXListView.setDivider(null);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		// 先取缓存
		RecommendPayload payload = (RecommendPayload) ResponseCache.getDataObject(
				this, Constants.SHAREDPREFERENCES_CACHE, "RecommendPayload",
				null);
		if (payload != null) {
			if (payload.getItems() != null && payload.getItems().size() > 0){
				mRouteAdapter.setData(payload.getItems());
			} 
		}
		// Cached rows are put in the adapter before the refresh starts, so they stay on screen
		// until a reply replaces them.
		mXListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		sendRecommendRequest(1);
	}

	@Override
	public void onLoadMore() {
		// Raised before sending so that the request asks for the next page. For example 2 becomes
		// 3, and a failed reply puts it back to 2.
		pageIndex++;
		sendRecommendRequest(2);
	}

	/**
	 * 请求推荐路线列表，type 为 1 时刷新，否则加载更多
	 */
	private void sendRecommendRequest(int type) {
		String token = "";
		// Created once and reused, so onDestroyEqually can cancel every request this screen posted
		// through it.
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		mAsyncHttpClient.post(this, Constants.RECOMMENT,
				RequestParamsHelper.getCommentParams(token,
						"CN", null, pageIndex),
				new RecommendResponseHandler(type));
	}

	class RecommendResponseHandler extends AsyncHttpResponseHandler {
		/**
		 * 1 means refresh and 2 means load more; the constructor always overwrites the default.
		 */
		int type = 1;

		public RecommendResponseHandler(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			LogTool.d(getClass().getSimpleName(), "Scenery List: " + content);
			// Both indicators are stopped on every reply, whichever kind of request it was.
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			if (content != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					if ("Successful"
							.equalsIgnoreCase(jsonObject.getString("state"))) {
						Gson gson = new Gson();
						RecommendPayload payload = gson.fromJson(
								jsonObject.getString("payload"),
								RecommendPayload.class);
						// The server's page index replaces the local count, so the next load more
						// builds on it.
						pageIndex = payload.getPageIndex();
						if (payload.getItems() != null
								&& payload.getItems().size() > 0) {
							// Only a refresh that returns items rewrites the cache, so the cache
							// holds the first page and never appended pages.
							if (type == 1) {
								ResponseCache.saveData(GXRouteActivity.this,
										Constants.SHAREDPREFERENCES_CACHE,
										"RecommendPayload", payload);
								mRouteAdapter.setData(payload.getItems());
							} else {
								mRouteAdapter.addData(payload.getItems());
							}
						}
					} else if (type == 2) {
						pageIndex--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			LogTool.d(getClass().getSimpleName(), "Scenery List: Error");
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			if (type == 2) {
				pageIndex--;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and the rest are shifted by one, so rows are taken to start after
		// one leading list item. For example, position 3 opens getData().get(2).
		if (position != 0) {
			Intent intent = new Intent(GXRouteActivity.this,
					GXRouteDetailActivity.class);
			intent.putExtra("RecommendDetail",
					mRouteAdapter.getData().get(position - 1));
			startActivity(intent);
			overridePendingTransition(R.anim.anim_activity_out,
					R.anim.anim_activity_in);
		}
	}
	
	@Override
	public void onDestroyEqually() throws BaseException {
		super.onDestroyEqually();
		if (mAsyncHttpClient != null) {
			mAsyncHttpClient.cancelRequests(this, true);
		}
	}
}
