/*
 * Shows the cached history of scanned scenery spots as a list, with a title-bar action that wipes
 * it. onCreateEqually sets up the title bar and layout, then initViews reads the cached
 * HistoryScenerySpotPayload once. It either flattens that payload's id-to-spot map into
 * ViewSpotAdapter or swaps in the empty-state text. Clearing deletes the cache entry and shows the
 * same empty state. Tapping a row passes the adapter's spot to GXSceneryDetailActivity.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melbevan.adapter.ViewSpotAdapter;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.HistoryScenerySpotPayload;
import com.melbevan.model.ScenerySpot;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Lists the scanned-spot history stored under the cache key "HistoryScenerySpotPayload".
 * Pull-to-refresh and load-more are both disabled, so the listener callbacks below stay empty.
 */
public class GXViewSpotActivity extends GXBaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView mXListView;

	private ViewSpotAdapter mAdapter;

	/**
	 * Empty-state text that the code makes visible at every point where it hides the list.
	 */
	private TextView mNoResult;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setCustomTitle("历史记录");
		setRightTitle("清空");
		setCustomContentView(R.layout.ui_viewspot);
		// initViews looks views up by id, so it must run after setCustomContentView has installed
		// the layout.
		initViews();
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		this.overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
		// The whole history goes in one call. The adapter keeps its rows, and only the list is
		// hidden, so nothing is shown from them.
		ResponseCache.delData(this, Constants.SHAREDPREFERENCES_CACHE,
				"HistoryScenerySpotPayload");
		mXListView.setVisibility(View.GONE);
		mNoResult.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		mNoResult = (TextView) findViewById(R.id.noresult);
		mNoResult.setText("咦，空空如也，您还没有扫描过任何景点哦！");
		mAdapter = new ViewSpotAdapter(this);
		mXListView = (XListView) findViewById(R.id.viewspot_listview);
		mXListView.setAdapter(mAdapter);
		mXListView.setDivider(null);
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		// null is the default, and the check below treats a missing payload, a null map and an
		// empty map alike as no history.
		HistoryScenerySpotPayload payload = (HistoryScenerySpotPayload) ResponseCache
				.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
						"HistoryScenerySpotPayload", null);
		if (payload != null && payload.getSceneryDetail() != null
				&& payload.getSceneryDetail().size() > 0) {
			Map<String, ScenerySpot> sceneryDetail = payload
					.getSceneryDetail();
			// Row order follows the map's key iteration order, so it depends on which Map
			// implementation the payload holds.
			Set<String> keys = sceneryDetail.keySet();
			ArrayList<String> ids = new ArrayList<String>();
			ids.addAll(keys);
			ArrayList<ScenerySpot> scenerySpots = new ArrayList<ScenerySpot>();
			for (int i = 0; i < ids.size(); i++) {
				// Null keys are skipped, but a null value stored under a non-null key is still
				// added as a row.
				if (ids.get(i) != null) {
					scenerySpots.add(sceneryDetail.get(ids.get(i)));
				}
			}
			mAdapter.setData(scenerySpots);
		} else {
			mXListView.setVisibility(View.GONE);
			mNoResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GXSceneryDetailActivity.class);
		// the list header takes position 0, so data starts at position 1
		intent.putExtra("ScenerySpotObject", mAdapter.getData().get(
				position - 1));
		startActivity(intent);
		this.overridePendingTransition(R.anim.anim_activity_out,
				R.anim.anim_activity_in);
	}

}
