/*
 * Shows the saved watchlist of scenery cached under WatchListPayload, with an edit mode for
 * removing entries. initView loads that payload once, flattens its id-to-SceneryDetail map into
 * TourAdapter or shows the empty-state text, and registers this activity as the adapter's
 * OnItemListener. The right title button flips the adapter's delete mode. delete, the listener
 * callback, removes an id from the cached map, saves it back and switches to the empty state when
 * told the list is now clear. Tapping a row opens GXTourDetailActivity with that item.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melbevan.adapter.TourAdapter;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.interfaces.OnItemListener;
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.SceneryDetail;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 我的收藏
 */
public class GXWatchlistActivity extends GXBaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, OnItemListener {

	private XListView mListView;
	private TextView mNoResult;

	private TourAdapter mTourAdapter;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setRightTitle("编辑");
		setCustomTitle("我的收藏");
		setLeftTitleIcon(R.drawable.bt_action_menu);
		setCustomContentView(R.layout.ui_tourlist);

		initView();

	}

	private void initView() {
		mNoResult = (TextView) findViewById(R.id.noresult);
		mListView = (XListView) findViewById(R.id.tour_listview);
		mTourAdapter = new TourAdapter(this);
		mListView.setAdapter(mTourAdapter);
		// Registering this activity gives the adapter a route to delete below.
		mTourAdapter.setListener(this);

		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setDivider(null);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// Same payload type as the voice-guide history, but stored under its own key, so the two
		// lists stay separate.
		HistorySceneryPayload payload = (HistorySceneryPayload) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
				"WatchListPayload", null);
		if (payload != null && payload.getSceneryDetail() != null && payload.getSceneryDetail().size() > 0) {
			Map<String, SceneryDetail> sceneryDetail = payload.getSceneryDetail();
			Set<String> keys = sceneryDetail.keySet();
			ArrayList<String> ids = new ArrayList<String>();
			ids.addAll(keys);
			ArrayList<SceneryDetail> sceneryDetails = new ArrayList<SceneryDetail>();
			// Row order follows the map's key iteration order. Null keys are skipped, while null
			// values under non-null keys are kept.
			for (int i = 0; i < ids.size(); i++) {
				if (ids.get(i) != null) {
					sceneryDetails.add(sceneryDetail.get(ids.get(i)));
				}
			}
			mTourAdapter.setData(sceneryDetails);
		} else {
			mListView.setVisibility(View.GONE);
			mNoResult.setVisibility(View.VISIBLE);
			mNoResult.setText("咦，空空如也，您还没有任何收藏哦！");
		}

	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		this.overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
		// The label is chosen from the current mode before toggleDeleteMode() switches it, so it ends up
		// matching the mode being entered.
		if (mTourAdapter.isDeleteMode) {
			setRightTitle("编辑");
		} else {
			setRightTitle("完成");
		}
		mTourAdapter.toggleDeleteMode();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list header occupies position 0, so tapping position 1 opens adapter item 0.
		Intent intent = new Intent(this, GXTourDetailActivity.class);
		intent.putExtra("SceneryDetail", mTourAdapter.getData().get(
				position - 1));
		startActivity(intent);
		this.overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
	}

	@Override
	public void delete(String id, boolean isClear) {
		// The stored map is re-read from the cache and edited there, rather than in the adapter's
		// list. Removing an id that is absent leaves the map unchanged, but it is still saved.
		HistorySceneryPayload payload = (HistorySceneryPayload) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
				"WatchListPayload", null);
		// When no non-empty payload is cached, nothing is written, yet isClear can still switch
		// the screen to the empty state.
		if (payload != null && payload.getSceneryDetail() != null && payload.getSceneryDetail().size() > 0) {
			Map<String, SceneryDetail> sceneryDetail = payload.getSceneryDetail();
			sceneryDetail.remove(id);
			ResponseCache.saveData(this, Constants.SHAREDPREFERENCES_CACHE, "WatchListPayload",
					payload);
		}
		// isClear comes from the caller; this method does not check the map's size itself before
		// hiding the list.
		if (isClear) {
			mListView.setVisibility(View.GONE);
			mNoResult.setVisibility(View.VISIBLE);
			mNoResult.setText("咦，空空如也，您还没有任何收藏哦！");
		}
	}

}
