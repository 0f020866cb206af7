/*
 * Lists the scenic areas kept in the cached browsing history, and lets the user open one or clear
 * them all. initView reads the HistorySceneryPayload stored under the "HistorySceneryPayload" key
 * and hands its map values to the adapter; when nothing is cached it shows the no-result view
 * instead. The right title button deletes that cache key, and tapping a row opens
 * GXTourDetailActivity with the chosen SceneryDetail.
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
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.SceneryDetail;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GXHistoryActivity extends GXBaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView mListView;
	private TourAdapter mTourAdapter;
	private TextView mNoResult;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setRightTitle("清空");
		setCustomTitle("浏览历史");
		setLeftTitleIcon(R.drawable.bt_action_menu);
		setCustomContentView(R.layout.ui_tourlist);
		initView();
	}

	private void initView() {
		mNoResult = (TextView) findViewById(R.id.noresult);
		mListView = (XListView) findViewById(R.id.tour_listview);
		mTourAdapter = new TourAdapter(this);
		mListView.setAdapter(mTourAdapter);
		mListView.setDivider(null);
		// 设置是否可以下拉刷新
		mListView.setPullRefreshEnable(false);
		// 设置是否可以上拉加载
		mListView.setPullLoadEnable(false);
		// 设置监听器实现接口方法
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// 获取缓存内的浏览历史数据并显示
		HistorySceneryPayload payload = (HistorySceneryPayload) ResponseCache
				.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
						"HistorySceneryPayload", null);
		// A missing payload, a null map and an empty map all fall through to the no-result view.
		if (payload != null && payload.getSceneryDetail() != null
				&& payload.getSceneryDetail().size() > 0) {
			Map<String, SceneryDetail> map = payload.getSceneryDetail();
			Set<String> set = map.keySet();
			// Keys are copied into a list so the values can be read by index; rows appear in the
			// map's key set order, and null keys are skipped.
			ArrayList<String> keylist = new ArrayList<String>();
			keylist.addAll(set);

			ArrayList<SceneryDetail> data = new ArrayList<SceneryDetail>();
			for (int i = 0; i < keylist.size(); i++) {
				if (keylist.get(i) != null) {
					data.add(map.get(keylist.get(i)));
				}
			}
			mTourAdapter.setData(data);
		} else {
			mListView.setVisibility(View.GONE);
			mNoResult.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
		ResponseCache.delData(this, Constants.SHAREDPREFERENCES_CACHE,
				"HistorySceneryPayload");
		// Only the visibility changes here; the adapter keeps its data until the screen is built
		// again.
		mListView.setVisibility(View.GONE);
		mNoResult.setVisibility(View.VISIBLE);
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
		Intent intent = new Intent(GXHistoryActivity.this,
				GXTourDetailActivity.class);
		// The position is lowered by one to index the adapter's data, so position 1 picks the
		// first entry.
		intent.putExtra("SceneryDetail", mTourAdapter.getData()
				.get(position - 1));
		startActivity(intent);
		overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
	}

}
