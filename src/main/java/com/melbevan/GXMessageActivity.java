/*
 * Shows a paged message list for one scenic area under four tabs. Each tab index selects a type
 * code from the cached LoadConfig. Cached results for the tab are shown at once, and selecting a
 * tab cancels pending requests and starts a refresh. Pull-to-refresh asks for page 0 and replaces
 * the list, while load-more asks for the next page and appends. MessageResponseHandler applies
 * each reply according to its request kind, syncs pageIndex from the server and caches refresh
 * results per tab.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevan.adapter.MessageAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.TabTextView;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.LoadConfig;
import com.melbevan.model.MessagePayload;
import com.melbevan.model.SceneryDetail;
import com.melbevan.utilities.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 景区信息列表
 */
public class GXMessageActivity extends GXBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * The tabs map to positions 0 to 3 in setSelectedPosition and onClick.
	 */
	private TabTextView mTabTextView1, mTabTextView2, mTabTextView3,
			mTabTextView4;
	private XListView mXListView;
	private MessageAdapter mMessageAdapter;
	/**
	 * Page sent with the next request. It is reset to 0 by refresh, raised by load-more,
	 * overwritten with the server's pageIndex on success, and lowered again when a load-more
	 * fails.
	 */
	private int pageIndex;
	private String type;
	private AsyncHttpClient mAsyncHttpClient;
	private SceneryDetail mSceneryDetail;
	/**
	 * Selected tab index, which also forms the cache key suffix and the index into LoadConfig
	 * types.
	 */
	private int position;
	private TextView mNoResult;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setCustomContentView(R.layout.ui_message);
		// Must run before the cached items are handed to mMessageAdapter below, since initViews
		// creates the adapter.
		initViews();
		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", 0);
			mSceneryDetail = (SceneryDetail) getIntent().getSerializableExtra(
					"SceneryDetail");
		}
		// Restored values take precedence over the intent extras.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position", 0);
			mSceneryDetail = (SceneryDetail) savedInstanceState
					.getSerializable("SceneryDetail");
		}
		if (mSceneryDetail != null) {
			setCustomTitle(mSceneryDetail.getName());
		}
		// Shows the tab's last refresh result before the network reply arrives. For tab 2 the key
		// is "MessagePayload2".
		MessagePayload messagePayload = (MessagePayload) ResponseCache
				.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
						"MessagePayload" + position, null);
		if (messagePayload != null && messagePayload.getItems() != null
				&& messagePayload.getItems().size() > 0) {
			mMessageAdapter.setData(messagePayload.getItems());
		}
		LoadConfig loadConfigData = (LoadConfig) ResponseCache.getDataObject(
				this, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
		// Expects a cached LoadConfig whose types list has an entry at this position.
		type = loadConfigData.getData().getTypes().get(position).getCode();
		setSelectedPosition(position);
	}

	@Override
	public void onSaveInstanceStateEqually(Bundle outState)
			throws BaseException {
		super.onSaveInstanceStateEqually(outState);
		outState.putSerializable("SceneryDetail", mSceneryDetail);
		outState.putInt("position", position);
	}

	private void initViews() {
		mNoResult = (TextView) findViewById(R.id.noresult);
		mTabTextView1 = (TabTextView) findViewById(R.id.tab1);
		mTabTextView2 = (TabTextView) findViewById(R.id.tab2);
		mTabTextView3 = (TabTextView) findViewById(R.id.tab3);
		mTabTextView4 = (TabTextView) findViewById(R.id.tab4);
		mTabTextView1.setOnClickListener(this);
		mTabTextView2.setOnClickListener(this);
		mTabTextView3.setOnClickListener(this);
		mTabTextView4.setOnClickListener(this);
		mMessageAdapter = new MessageAdapter(this);
		mXListView = (XListView) findViewById(R.id.message_listview);
		mXListView.setAdapter(mMessageAdapter);
		mXListView.setDivider(null);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts at page 0 with request kind 1.
		pageIndex = 0;
		sendMessageRequest(1);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request. If the server last reported page 2, this requests page 3.
		pageIndex++;
		sendMessageRequest(2);
	}

	private void setSelectedPosition(int position) {
		this.position = position;
		mTabTextView1.setSelected(false);
		mTabTextView2.setSelected(false);
		mTabTextView3.setSelected(false);
		mTabTextView4.setSelected(false);
		switch (position) {
		case 0:
			mTabTextView1.setSelected(true);
			break;
		case 1:
			mTabTextView2.setSelected(true);
			break;
		case 2:
			mTabTextView3.setSelected(true);
			break;
		case 3:
			mTabTextView4.setSelected(true);
			break;

		default:
			break;
		}
		// Outstanding requests are cancelled before type is switched to the new tab's code.
		if (mAsyncHttpClient != null) {
			mAsyncHttpClient.cancelRequests(this, true);
		}
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		mNoResult.setVisibility(View.GONE);
		mXListView.setVisibility(View.VISIBLE);
		LoadConfig loadConfigData = (LoadConfig) ResponseCache.getDataObject(
				this, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
		type = loadConfigData.getData().getTypes().get(position).getCode();
		mXListView.startRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Row 0 is skipped and row n maps to data index n-1. For example, tapping row 3 opens item
		// 2.
		if (position != 0) {
			Intent intent = new Intent(this, GXMessageDetailActivity.class);
			intent.putExtra("MessageDetails", mMessageAdapter
					.getData().get(--position));
			startActivity(intent);
			overridePendingTransition(R.anim.anim_activity_out,
					R.anim.anim_activity_in);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			setSelectedPosition(0);
			break;
		case R.id.tab2:
			setSelectedPosition(1);
			break;
		case R.id.tab3:
			setSelectedPosition(2);
			break;
		case R.id.tab4:
			setSelectedPosition(3);
			break;

		default:
			break;
		}

	}

	private void sendMessageRequest(int requestType) {
		String token = "1234";
		// One client is reused for all requests, so setSelectedPosition and refreshes cancel
		// through the same instance.
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		// Needs mSceneryDetail to be non-null, because its id is sent with every request.
		mAsyncHttpClient.post(this, Constants.MESSAGE, RequestParamsHelper
				.getMessagesParams(token, mSceneryDetail.getId(), "CN", type,
						pageIndex), new MessageResponseHandler(requestType));
	}

	/**
	 * Inside this handler, requestType is the request kind (1 refresh, 2 load-more).
	 */
	class MessageResponseHandler extends AsyncHttpResponseHandler {
		int requestType = 1;

		public MessageResponseHandler(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			LogTool.d(getClass().getSimpleName(), "Message List: " + content);
			// Both indicators are stopped whichever kind of request this was.
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			if (content == null) {
				mXListView.setVisibility(View.GONE);
				mNoResult.setVisibility(View.VISIBLE);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(content);
					if ("Successful".equalsIgnoreCase(jsonObject
							.getString("state"))) {
						Gson gson = new Gson();
						MessagePayload messagePayload = gson.fromJson(
								jsonObject.getString("payload"),
								MessagePayload.class);
						// Trusts the server's page number, so the next load-more continues from
						// it.
						pageIndex = messagePayload.getPageIndex();
						if (messagePayload.getItems() != null
								&& messagePayload.getItems().size() > 0) {
							mNoResult.setVisibility(View.GONE);
							mXListView.setVisibility(View.VISIBLE);
							// Only refresh results are cached and replace the list. Load-more
							// pages are appended and never cached.
							if (requestType == 1) {
								ResponseCache.saveData(GXMessageActivity.this,
										Constants.SHAREDPREFERENCES_CACHE,
										"MessagePayload" + position,
										messagePayload);
								mMessageAdapter.setData(messagePayload
										.getItems());
							} else {
								mMessageAdapter
										.addData(messagePayload.getItems());
							}
						} else {
							// An empty page after load-more leaves the current list visible. An
							// empty refresh shows the no-result view.
							if (requestType == 1) {
								mXListView.setVisibility(View.GONE);
								mNoResult.setVisibility(View.VISIBLE);
							}
						}

					} else {
						// A non-success state hides the list for either kind. A load-more also
						// steps pageIndex back, for example from 3 to 2, so it can be retried.
						mXListView.setVisibility(View.GONE);
						mNoResult.setVisibility(View.VISIBLE);
						if (requestType == 2) {
							pageIndex--;
						}
					}
				} catch (JSONException e) {
					// Bad JSON, or a missing "state" or "payload" key, shows the no-result view.
					mXListView.setVisibility(View.GONE);
					mNoResult.setVisibility(View.VISIBLE);
				}
			}

		}

		/**
		 * Stops the indicators. List visibility stays as it was, and a failed load-more takes back
		 * the increment made by onLoadMore.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			LogTool.d(getClass().getSimpleName(), "Message List: Error");
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			if (requestType == 2) {
				pageIndex--;
			}
		}
	}

}
