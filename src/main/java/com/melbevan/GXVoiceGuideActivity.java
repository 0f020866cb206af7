/*
 * Lists voice-guide scenery from a paged server search and shows the cached first page while the
 * first live request runs. initView fills TourAdapter from the cached SceneryPayload, then calls
 * the list's startRefresh. onRefresh and onLoadMore, the list's pull callbacks, set pageIndex and
 * call sendSeneryRequest. That method's SceneryResponseHandler either replaces the list and
 * re-caches it, or appends a further page. pageIndex is the state shared between the request
 * methods and the handler. Tapping a row records it in the HistorySceneryPayload cache and then
 * opens GXTourDetailActivity with that item.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.melbevan.adapter.TourAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.SceneryPayload;
import com.melbevan.utilities.LogTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GXVoiceGuideActivity extends GXBaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView mListView;

	private TourAdapter mTourAdapter;

	private AsyncHttpClient mAsyncHttpClient;

	/**
	 * Page sent with the next request. It is reset to 0 by onRefresh, taken from the server after
	 * a successful response, and otherwise adjusted by onLoadMore and its failure paths.
	 */
	private int pageIndex;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setLeftTitleIcon(R.drawable.bt_action_menu);
		setCustomTitle("语音导游");
		setCustomContentView(R.layout.ui_voice_guide);
		initView();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.tour_listview);
		mTourAdapter = new TourAdapter(this);
		mListView.setAdapter(mTourAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setDivider(null);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		SceneryPayload payload = (SceneryPayload) ResponseCache.getDataObject(
				GXVoiceGuideActivity.this, Constants.SHAREDPREFERENCES_CACHE,
				"SceneryPayload", null);
		if (payload != null && payload.getItems() != null
				&& payload.getItems().size() > 0) {
			// Cached items appear at once, and a later refresh that returns a non-empty page
			// replaces them.
			mTourAdapter.setData(payload.getItems());
		}

		mListView.startRefresh();

	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		this.overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 0 with type 1, so a successful result replaces the rows
		// rather than appending to them.
		pageIndex = 0;
		sendSeneryRequest(1);
	}

	@Override
	public void onLoadMore() {
		// The index is raised before the request is sent. A successful response overwrites it with
		// the server's page index. A failure lowers it again.
		pageIndex++;
		sendSeneryRequest(2);
	}

	private void sendSeneryRequest(int type) {
		String token = "";
		// A new client is made for each request, and the handler carries the type, so each
		// response knows whether to replace or append.
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(GXVoiceGuideActivity.this,
				Constants.SENERY_SEARCH,
				RequestParamsHelper.getSceneryParams(token, "CN", null, null,
						pageIndex), new SceneryResponseHandler(type) {
				});
	}

	class SceneryResponseHandler extends AsyncHttpResponseHandler {

		// 1 = refresh (replace list), otherwise load more (append)
		int type = 1;

		public SceneryResponseHandler(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			// Both indicators stop before the body is parsed, whatever the request type, so a
			// parse error still leaves the list idle.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (content != null) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String result = jsonObject
							.getString("state");
					// The state field is compared case-insensitively, and any other value counts
					// as an unsuccessful response.
					if ("Successful"
							.equalsIgnoreCase(result)) {
						Gson gson = new Gson();
						SceneryPayload payload = gson.fromJson(jsonObject
								.getString("payload"),
								SceneryPayload.class);
						// The server's index replaces the local counter even when the page has no
						// items, so the next load-more continues from whatever index the server
						// reported.
						pageIndex = payload.getPageIndex();
						if (payload.getItems() != null
								&& payload.getItems().size() > 0) {
							if (type == 1) {
								// Only type 1 results are saved, so the cache holds the latest
								// refreshed page and never an appended one.
								ResponseCache.saveData(
										GXVoiceGuideActivity.this,
										Constants.SHAREDPREFERENCES_CACHE,
										"SceneryPayload",
										payload);
								mTourAdapter.setData(payload.getItems());
							} else {
								mTourAdapter.addData(payload.getItems());
							}
						}
					} else if (type == 2) {
						// An unsuccessful load-more undoes the increment made in onLoadMore. A
						// refresh needs no undo, since onRefresh set the index to 0.
						pageIndex--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (type == 2) {
				pageIndex--;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header and is ignored, so data index equals position minus 1;
		// tapping position 3 picks item 2.
		if (position != 0) {
			HistorySceneryPayload payload = (HistorySceneryPayload) ResponseCache
					.getDataObject(this,
							Constants.SHAREDPREFERENCES_CACHE,
							"HistorySceneryPayload", null);
			// When no history is cached, a new payload is created and saved before its map is
			// read.
			if (payload == null) {
				payload = new HistorySceneryPayload();
				ResponseCache.saveData(this,
						Constants.SHAREDPREFERENCES_CACHE,
						"HistorySceneryPayload", payload);
			}
			Map<String, SceneryDetail> sceneryDetail = payload
					.getSceneryDetail();
			LogTool.d("", "mTourAdapter.getData().get(position - 1): "
					+ mTourAdapter.getData().get(position - 1));
			// Entries are keyed by item id, so tapping the same scenery again overwrites its entry
			// instead of adding a second one. The whole payload is then saved back.
			sceneryDetail.put(mTourAdapter.getData().get(position - 1).getId(),
					mTourAdapter.getData().get(position - 1));
			ResponseCache.saveData(this,
					Constants.SHAREDPREFERENCES_CACHE,
					"HistorySceneryPayload", payload);
			Intent intent = new Intent(this, GXTourDetailActivity.class);
			intent.putExtra("SceneryDetail", mTourAdapter
					.getData().get(position - 1));
			// The detail screen receives the tapped item along with an isGuide flag set to true.
			intent.putExtra("isGuide", true);
			startActivity(intent);
			this.overridePendingTransition(R.anim.anim_activity_out,
					R.anim.anim_activity_in);
		}
	}

}
