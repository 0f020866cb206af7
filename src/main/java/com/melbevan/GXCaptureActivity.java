/*
 * Sound-code decoding starts in create and stops in destroy; in between, every decoded number
 * reaches mHandler on the main thread. Two flags gate it: mInFront is true only between resume and
 * pause, and mLooking is true only while a server fetch is in flight. A code that passes both
 * either opens a cached spot at once or starts one fetch. In both cases the spot is put into a
 * history map held in the response cache and handed to GXSceneryDetailActivity.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.HistoryScenerySpotPayload;
import com.melbevan.model.ScenerySpot;
import com.melbevan.utilities.LogTool;
import com.ralrazo.sound.IGSounCodecHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 看景拍照: listens for a spot's sound code; a decoded number is the spot id, recorded in the
 * scanned-spot history and opened in the spot detail.
 */
public class GXCaptureActivity extends GXBaseActivity {

	private TextView mStatus;

	// Codes keep coming while a spot's sound plays: only the screen in front opens a spot.
	private boolean mInFront;

	/**
	 * True from the start of a fetch until its reply or failure arrives; while it is set, further
	 * codes are dropped, so a spot whose sound keeps repeating starts only one request.
	 */
	private boolean mLooking;

	/**
	 * A Handler built without a looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage may update the status view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the decoded number; messages of any other kind from the decoder are
			// ignored.
			if (msg.what == IGSounCodecHelper.FINDDATA_MSG && mInFront && !mLooking) {
				findSpot(String.valueOf(msg.arg1));
			}
		}
	};

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setCustomTitle("看景拍照");
		setRightTitle("历史记录");
		setCustomContentView(R.layout.ui_capture);
		mStatus = (TextView) findViewById(R.id.capture_status);
		mStatus.setText("正在聆听…");
		// Decoding starts only after the status view exists, since every accepted code writes to
		// it.
		IGSounCodecHelper.getInstance().StartDecode(mHandler);
	}

	// A spot not cached yet is fetched first, so the history and the detail show its name.
	private void findSpot(final String id) {
		LogTool.d(getClass().getSimpleName(), "Spot code: " + id);
		mStatus.setText("已识别景点: " + id);
		// The cache is looked up by the bare spot id; an entry that is not a ScenerySpot, or no
		// entry, falls through to the fetch.
		Object cached = ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, id, null);
		if (cached instanceof ScenerySpot) {
			openSpot((ScenerySpot) cached);
			return;
		}
		mLooking = true;
		new AsyncHttpClient().post(this, Constants.SCENERY_VOICE_DETAIL,
				RequestParamsHelper.getSceneryDetailParams("1234", "CN", id), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Cleared before the mInFront test, so a reply that lands while the screen is in
				// the background still lets the next code start a new fetch.
				mLooking = false;
				if (!mInFront) {
					return;
				}
				ScenerySpot spot = null;
				try {
					JSONObject json = new JSONObject(content);
					// Only a reply whose state equals "Successful", ignoring case, is parsed; a
					// parse error or any other state leaves spot null and shows the not-found
					// status.
					if ("Successful".equalsIgnoreCase(json.getString("state"))) {
						spot = new Gson().fromJson(json.getString("payload"), ScenerySpot.class);
					}
				} catch (Exception e) {
					LogTool.e(getClass().getSimpleName(), "Spot reply: " + e);
				}
				if (spot != null) {
					openSpot(spot);
				} else {
					mStatus.setText("未找到景点: " + id);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mLooking = false;
				mStatus.setText("数据加载失败！");
			}
		});
	}

	private void openSpot(ScenerySpot spot) {
		String id = spot.getId();
		mStatus.setText("已识别景点: " + spot.getName());
		// Read, change and write back the whole history; because it is keyed by spot id, scanning
		// the same spot again replaces its entry instead of adding a second one.
		HistoryScenerySpotPayload payload = (HistoryScenerySpotPayload) ResponseCache.getDataObject(
				this, Constants.SHAREDPREFERENCES_CACHE, "HistoryScenerySpotPayload", null);
		if (payload == null) {
			payload = new HistoryScenerySpotPayload();
		}
		Map<String, ScenerySpot> spots = payload.getSceneryDetail();
		if (spots == null) {
			spots = new HashMap<String, ScenerySpot>();
			payload.setSceneryDetail(spots);
		}
		spots.put(id, spot);
		ResponseCache.saveData(this, Constants.SHAREDPREFERENCES_CACHE, "HistoryScenerySpotPayload", payload);
		Intent intent = new Intent(this, GXSceneryDetailActivity.class);
		intent.putExtra("ScenerySpotObject", spot);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
	}

	@Override
	protected void onResumeEqually() throws BaseException {
		super.onResumeEqually();
		mInFront = true;
	}

	@Override
	public void onPauseEqually() throws BaseException {
		mInFront = false;
		super.onPauseEqually();
	}

	@Override
	public void onDestroyEqually() throws BaseException {
		// Decoding keeps running while paused and stops only here; in the meantime mInFront makes
		// the handler ignore codes.
		IGSounCodecHelper.getInstance().Stop();
		super.onDestroyEqually();
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
		startActivity(new Intent(this, GXViewSpotActivity.class));
		overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
	}

}
