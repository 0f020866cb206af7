/*
 * Shows one scenic spot as an image pager, introduction text and a voice-guide audio bar, with a
 * popup list for switching to another spot of the same scenery. initData takes the spot from the
 * saved state, or from the launching intent refreshed from ResponseCache, fills the views and,
 * when a network is present, posts a detail request. The reply caches the spot, redraws images and
 * text, and hands the voice package URL to CustomMediaPlayer. The player reports back through
 * handleProgress, which drives the play button, seek bar and time label, while button clicks and
 * the seek bar listener drive the player. loadUI must run before initData, because initData and
 * the reply write to the views and the player it creates.
 */
package com.melbevan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevan.adapter.ImagePagerAdapter;
import com.melbevan.adapter.SceneryDetailPoplistAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.CirclePageIndicator;
import com.melbevan.component.CustomMediaPlayer;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.ScenerySpot;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点详情界面
 */
public class GXSceneryDetailActivity extends GXBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ViewPager mImageViewPager;
	private ImagePagerAdapter mPagerAdapter;
	private SceneryDetailPoplistAdapter adapter;

	private TextView mTextView;
	private CirclePageIndicator mCirclePageIndicator;
	private AsyncHttpClient mAsyncHttpClient;
	private SceneryDetail mSceneryDetail;
	
	private Button playButton;
	private SeekBar mSeekBar;

	private TextView mMediaTimeTextView;
	private ImageView mFasterImageView;
	private ImageView mLowerImageView;
	private Dialog mProgressDialog;
	private CustomMediaPlayer mMediaPlayer;
	private LinearLayout mBottomLinearLayout;
	private LinearLayout menuLinearLayout;
	
	private ListView menuList;
	private PopupWindow mPopupWindow;
	private View menuView;
	private ScenerySpot mScenerySpot;
	
	/**
	 * Receives player events with what as the event code, arg1 the position and arg2 the duration,
	 * both in milliseconds as calculateMilliSec reads them; this one instance is given to every
	 * CustomMediaPlayer built here.
	 */
	private Handler handleProgress = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			final int position = msg.arg1;
			final int duration = msg.arg2;
			// 准备完成, 播放完成, 停止
			if(msg.what == CustomMediaPlayer.MEDIA_PREPARE_COMPLETE) {
				// Re-enables the play button that onClick disables while a stopped player prepares
				// again.
				playButton.setClickable(true);
			} else if(msg.what == CustomMediaPlayer.MEDIA_PLAY_COMPLETE) {
				mSeekBar.setProgress(0);
				mMediaTimeTextView.setText("00:00/00:00");
				playButton.setBackgroundResource(R.drawable.bt_detail_play);
			} else if(msg.what == CustomMediaPlayer.MEDIA_PLAY_INIT) {
				mSeekBar.setProgress(0);
				mMediaTimeTextView.setText("00:00/00:00");
				playButton.setBackgroundResource(R.drawable.bt_detail_play);
			}
			
			// Runs after the event branches, so any message that arrives while audio is playing
			// restores the pause icon, even if a branch above has just set the play icon.
			if(mMediaPlayer != null && mMediaPlayer.mediaPlayer != null) {
				if(mMediaPlayer.mediaPlayer.isPlaying()) {
					playButton.setBackgroundResource(R.drawable.bt_detail_pause);
				}
			}
			
      // A zero duration skips this block and avoids dividing by zero; sendEmptyMessage(MEDIA_PLAY_INIT)
      // carries no args and lands here. Example: max 100, position 30000, duration 120000 gives
      // progress 25 and "00:30/02:00".
      if (duration > 0) {
          long pos = mSeekBar.getMax() * position / duration;
          mSeekBar.setProgress((int) pos);
          mMediaTimeTextView.setText(calculateMilliSec(position) + "/" + calculateMilliSec(duration));
      }
    
		}
	};
	
	/**
	 * Order matters: loadUI binds the views and creates the player before initData fills them and
	 * may start a request.
	 */
	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setCustomContentView(R.layout.ui_scenery_detail);
		loadUI();
		initData(savedInstanceState);
	}

	/**
	 * The seek bar listener dereferences mMediaPlayer, which is nulled here, so the listener is
	 * detached before the base teardown. A pending detail request is cancelled first, since its
	 * reply uses the player.
	 */
	@Override
	public void onDestroyEqually() throws BaseException {
		LogTool.e("TEST", "---onDestroyEqually---");
		if (mAsyncHttpClient != null) {
			mAsyncHttpClient.cancelRequests(this, true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mMediaPlayer.destroy();
		mMediaPlayer = null;
		handleProgress = null;
		mSeekBar.setOnSeekBarChangeListener(null);
		super.onDestroyEqually();
	}

	@Override
	public void onSaveInstanceStateEqually(Bundle outState) throws BaseException {
		super.onSaveInstanceStateEqually(outState);
		// Stored under the same keys the intent uses, so initData's restore branch reads them back
		// without going to the cache.
		outState.putSerializable("SceneryObject", mSceneryDetail);
		outState.putSerializable("ScenerySpotObject", mScenerySpot);
	}

	@Override
	protected void onLeftTitleClick() {
		super.onLeftTitleClick();
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}
	
	/**
	 * Binds the pager and voice-bar views and inflates the popup list view once, so every popup
	 * reuses it. It then wires the click and seek listeners and builds the first player, bound to
	 * the seek bar and handleProgress.
	 */
	private void loadUI() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.scenery_detail_pager_include);
		mImageViewPager = (ViewPager)layout.findViewById(R.id.home_imagepager);
		mCirclePageIndicator = (CirclePageIndicator)layout.findViewById(R.id.home_indicator);
		mTextView = (TextView)findViewById(R.id.scenery_detail_txt);
		
		mBottomLinearLayout = (LinearLayout)findViewById(R.id.scenery_detail_bottom_voice_layout);
		playButton = (Button)mBottomLinearLayout.findViewById(R.id.voicebar_play);
		mSeekBar = (SeekBar)mBottomLinearLayout.findViewById(R.id.voicebar_seekbar);
		mMediaTimeTextView = (TextView)mBottomLinearLayout.findViewById(R.id.voicebar_time_txt);
		mFasterImageView = (ImageView)mBottomLinearLayout.findViewById(R.id.voicebar_speed_faster);
		mLowerImageView = (ImageView)mBottomLinearLayout.findViewById(R.id.voicebar_speed_lower);
		menuLinearLayout = (LinearLayout)mBottomLinearLayout.findViewById(R.id.voicebar_menu_ll);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    menuView = inflater.inflate(R.layout.ui_scenery_detail_poplist, null);
    menuList = (ListView)menuView.findViewById(R.id.scenery_detail_pop_list);
    
    playButton.setOnClickListener(this);
    mFasterImageView.setOnClickListener(this);
    mLowerImageView.setOnClickListener(this);
    menuLinearLayout.setOnClickListener(this);
		playButton.setClickable(true);
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		mMediaPlayer = new CustomMediaPlayer(this, mSeekBar, handleProgress);
		mMediaPlayer.setDownloadHandler(downLoadHandler);
	}

	/**
	 * Without saved state, each intent object is replaced by a cached copy under its id when one
	 * exists, so a detail fetched earlier shows at once. With saved state, the bundled objects are
	 * used as they are. Everything after that needs a spot: with none, the layout stays empty and
	 * no request is sent.
	 */
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			if(getIntent() != null) {
				mSceneryDetail = (SceneryDetail)getIntent().getSerializableExtra("SceneryObject");
				mScenerySpot = (ScenerySpot)getIntent().getSerializableExtra("ScenerySpotObject");
			}
			if(mSceneryDetail != null) {
				SceneryDetail detail = (SceneryDetail) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, mSceneryDetail.getId(), null);
				if(detail != null) {
					mSceneryDetail = detail;
				}
			}
			ScenerySpot spotDetail = (ScenerySpot)ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, mScenerySpot.getId(), null);
			if(spotDetail != null) {
				mScenerySpot = spotDetail;
			}
		} else {
			mSceneryDetail = (SceneryDetail)savedInstanceState.get("SceneryObject");
			mScenerySpot = (ScenerySpot)savedInstanceState.get("ScenerySpotObject");
		}
		
		if(mScenerySpot != null) {
			setCustomTitle(mScenerySpot.getName());
			initImageViewPager(mScenerySpot.getIntroBitmap());
			mTextView.setText(mScenerySpot.getIntroduce());
			// A zero from checkNetworkState skips the request and leaves the cached or intent data
			// on screen.
			if (Utils.checkNetworkState(this) != 0) {
				sendSceneryDetailRequest();
			}
		}
	}
	
	/**
	 * Shows a progress dialog that either callback dismisses, then posts the current spot's id
	 * with a fixed "CN" parameter to the detail endpoint. A new client is made on each call and
	 * kept in the field, so onDestroyEqually cancels requests through the latest client only.
	 */
	private void sendSceneryDetailRequest() {
		mProgressDialog = Utils.showProgressDialog(this);
		String token = "1234";
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(
				this, 
				Constants.SCENERY_VOICE_DETAIL,
				RequestParamsHelper.getSceneryDetailParams(
						token, 
						"CN", 
						mScenerySpot.getId()), 
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if(content == null) {
							Toast.makeText(
	            		GXSceneryDetailActivity.this, 
	            		"数据加载失败！", Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject jsonObj = new JSONObject(content);
								// Only a "state" of Successful, in any letter case, counts. Any
								// other state, or a JSON parse error, shows the same failure toast
								// as a transport failure.
								if("Successful".equalsIgnoreCase(jsonObj.getString("state"))) {
									Gson gson = new Gson();
									ScenerySpot spotDetail = gson.fromJson(jsonObj.getString("payload"), ScenerySpot.class);
									if(spotDetail != null) {
										ResponseCache.saveData(
												GXSceneryDetailActivity.this, 
												Constants.SHAREDPREFERENCES_CACHE, 
												spotDetail.getId(), 
												spotDetail);
										initImageViewPager(spotDetail.getIntroBitmap());
										mTextView.setText(spotDetail.getIntroduce());
										// Only the voice package is copied into the current spot;
										// the images and text come straight from the reply, and
										// mScenerySpot keeps its other fields.
										mScenerySpot.setVoicePackage(spotDetail.getVoicePackage());
										mMediaPlayer.playPrepareURL(mScenerySpot.getVoicePackage());
										ResponseCache.saveData(
												GXSceneryDetailActivity.this, 
												Constants.SHAREDPREFERENCES_CACHE, 
												spotDetail.getId(), 
												spotDetail);
									}
								} else {
									Toast.makeText(
				            GXSceneryDetailActivity.this, 
				            "数据加载失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(
									GXSceneryDetailActivity.this, 
									"数据加载失败！", Toast.LENGTH_SHORT).show();
							}
						}
						
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(
								GXSceneryDetailActivity.this, 
								"数据加载失败！", Toast.LENGTH_SHORT).show();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
				});
	}
	
	/**
	 * A null list leaves the pager as it was. A non-null list gets a new adapter, and the
	 * indicator is rebound to the pager so it follows that adapter.
	 */
	private void initImageViewPager(ArrayList<String> mImageUrls) {
		if (mImageUrls != null) {
			mPagerAdapter = new ImagePagerAdapter(this);
			mImageViewPager.setAdapter(mPagerAdapter);
			mPagerAdapter.setImagesUrl(mImageUrls);
			mCirclePageIndicator.setViewPager(mImageViewPager);
		}
	}
	
	/**
	 * Formats a millisecond count as zero-padded minutes and seconds. Minutes do not wrap at 60,
	 * so 3725000 gives "62:05".
	 */
	private String calculateMilliSec(long milliSec) {
    String secStr = "";
    String minStr = "";
    int secValue = (int) (milliSec / 1000 % 60);
    int minValue = (int) ((milliSec / 1000) / 60);
    if (secValue < 10)
        secStr = "0" + secValue;
    else
        secStr = secValue + "";

    if (minValue < 10)
        minStr = "0" + minValue;
    else
        minStr = minValue + "";
    return minStr + ":" + secStr;
}

  /**
   * Puts the popup's bottom edge on the top of the voice bar, with its left edge at the bar width
   * minus the popup width. Example: a bar at y 1700 that is 1080 wide, with a popup 360 by 960,
   * gives x 720 and y 740.
   */
  private void showPopupWindow() {
  	mPopupWindow = creatPopupWindow(createPopupView());
  	int[] location = new int[2];
  	mBottomLinearLayout.getLocationOnScreen(location);
  	LogTool.v("TEST", "location: " +location[0]+"/"+location[1]);
  	LogTool.v("TEST", "mPopupWindow: " +mPopupWindow.getWidth()+"/"+mPopupWindow.getHeight());
  	mPopupWindow.showAtLocation(mBottomLinearLayout, Gravity.NO_GRAVITY, mBottomLinearLayout.getWidth() - mPopupWindow.getWidth(), location[1] - mPopupWindow.getHeight());
  }

  /**
   * Names are listed in the order of getScenicspots(), so a list position maps straight to
   * getScenicspots().get(position) in onItemClick. With no detail, the previous adapter is set
   * again. The same inflated menuView is returned every time.
   */
  private View createPopupView() {
  	if(mSceneryDetail != null) {
  		String[] strs = new String[mSceneryDetail.getScenicspots().size()];
  		for(int i = 0; i < mSceneryDetail.getScenicspots().size(); i++) {
  			strs[i] = mSceneryDetail.getScenicspots().get(i).getName();
  		}
  		adapter = new SceneryDetailPoplistAdapter(this, strs);
  	}
  	
  	menuList.setAdapter(adapter);
  	menuList.setOnItemClickListener(this);
  	
  	return menuView;
  }

  /**
   * The popup is a third of the screen wide and half its height. It takes focus, so the back key
   * reaches popupView's key listener. It closes on back, on a touch-down outside its bounds, or on
   * ACTION_OUTSIDE; both listeners return false, so the events still pass on.
   */
  private PopupWindow creatPopupWindow(final View popupView) {
  	int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
  	int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
  	final PopupWindow popupWindow = new PopupWindow(popupView, screenWidth * 2 / 6, screenHeight / 2);
  	popupWindow.setBackgroundDrawable(null);
  	popupWindow.setAnimationStyle(R.style.scenery_voice_popwindow_anim_style);
  	popupWindow.setFocusable(true);
  	popupView.setFocusableInTouchMode(true);
  	popupView.setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
        //按下BACK时关闭弹窗
        if (popupWindow != null && popupWindow.isShowing()) {
        	popupWindow.dismiss();
        }
    	}
			return false;
		}
  	});
  	popupView.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
      final int x = (int) event.getX();
      final int y = (int) event.getY();

      // 点击弹窗外部时关闭弹窗
      if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= popupView.getWidth()) || (y < 0) || (y >= popupView.getHeight()))) {
      	if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
      }
      else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
      	if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
      }
			
			return false;
		}
	});
  	
  	return popupWindow;
  }
  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voicebar_play:
			// Pressing while audio plays pauses it and shows the play icon. Otherwise the pause
			// icon is shown at once, even when playback waits for preparation.
			if (mMediaPlayer.mediaPlayer.isPlaying()) {
      	mMediaPlayer.pause();
        playButton.setBackgroundResource(R.drawable.bt_detail_play);
      } else {
      	// A stopped player must be prepared again. The button stays unclickable until MEDIA_PREPARE_COMPLETE
      	// re-enables it.
      	if(mMediaPlayer.isStoped()) {
      		mMediaPlayer.mediaPlayer.prepareAsync();
      		playButton.setClickable(false);
      	} else {
      		mMediaPlayer.play();
      	}
        playButton.setBackgroundResource(R.drawable.bt_detail_pause);
      }
			break;
		case R.id.voicebar_speed_lower:
    	mMediaPlayer.moveBackOff();
			break;
		case R.id.voicebar_speed_faster:
    	mMediaPlayer.moveForward();
			break;
		case R.id.voicebar_menu_ll:
    	// The menu opens only once the scenery and its spot list are known.
    	if(mSceneryDetail != null) {
    		showPopupWindow();
    	}
			break;

		default:
			break;
		}
	}

	/**
	 * Choosing a spot with a different name swaps the spot, requests its detail, replaces the
	 * player and posts MEDIA_PLAY_INIT to reset the seek bar and time. Choosing the same name only closes the
	 * popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogTool.v("TEST", "Pop lis item position: " +position);
		ScenerySpot spot = mSceneryDetail.getScenicspots().get(position);
		if(mScenerySpot != null && !spot.getName().equals(mScenerySpot.getName())) {
			mScenerySpot = spot;
			setCustomTitle(mScenerySpot.getName());
			
			// The request goes out before the old player is replaced. Its reply runs later and
			// calls playPrepareURL on whatever mMediaPlayer holds by then, which is the new
			// player.
			sendSceneryDetailRequest();
			
			mMediaPlayer.destroy();
			playButton.setClickable(true);
			mMediaPlayer = new CustomMediaPlayer(GXSceneryDetailActivity.this, mSeekBar, handleProgress);
			mMediaPlayer.setDownloadHandler(downLoadHandler);
			handleProgress.sendEmptyMessage(CustomMediaPlayer.MEDIA_PLAY_INIT);
		}

		// Runs for both a new spot and the same spot, so the popup always closes after a choice.
		mPopupWindow.dismiss();
	}
  
	/**
	 * Converts the bar position into a time in onProgressChanged and seeks only in
	 * onStopTrackingTouch, so one drag causes one seek. Example: duration 200000 and progress 25
	 * of max 100 give 50000. Progress set by code also updates the stored time, but only releasing
	 * a drag seeks.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			this.progress = mMediaPlayer.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mMediaPlayer.mediaPlayer.seekTo(progress);
			LogTool.v("TEST", "mediaPlayer seekTo: " + progress);
		}
	}
	
  /**
   * Given to every player built here, alongside handleProgress.
   */
  private Handler downLoadHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
	     // Only DOWNLOAD_FINISHED is handled, and it is only logged.
	     if(msg.what == Constants.DOWNLOAD_FINISHED) {
	    	 LogTool.v("TEST", "Voice downLoadHandler");
	     }
      
    }
	};

}
