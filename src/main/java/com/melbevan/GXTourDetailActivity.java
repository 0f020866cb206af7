/*
 * Shows the detail screen for one scenery. The SceneryDetail comes from the intent or the saved
 * state, and a cached copy stored under its id replaces it when present. The views are then
 * filled, and a server request fetches a fresh copy that is cached, rendered again and merged into
 * the history payload. Buttons and the satellite menu lead to map, comment, share, favourite and
 * voice actions, and the comment path goes through login and onActivityResult when no user is
 * cached. A bottom bar downloads the navigation archive through DownLoadClient, which reports
 * progress to mDownloadHandler, and a folder under the application's map path decides whether the
 * archive counts as present.
 */
package com.melbevan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.melbevan.adapter.GridViewAdapter;
import com.melbevan.adapter.ImagePagerAdapter;
import com.melbevan.adapter.PopupMenuAdapter;
import com.melbevan.app.GXApplication;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.DownLoadClient;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.CirclePageIndicator;
import com.melbevan.component.CollapsibleTextView;
import com.melbevan.component.CustomGridView;
import com.melbevan.component.CustomMediaPlayer;
import com.melbevan.component.CustomScrollView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.ScenerySpot;
import com.melbevan.model.UserInfo;
import com.melbevan.satelightmenu.SatelliteMenu;
import com.melbevan.satelightmenu.SatelliteMenuItem;
import com.melbevan.share.OnekeyShare;
import com.melbevan.share.ShareContentCustomizeDemo;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buttons and as the item listener for the spot grid, so
 * onClick and onItemClick receive those events directly.
 */
public class GXTourDetailActivity extends GXBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private CollapsibleTextView mCollapsibleTextView;
    private CustomGridView mGridView;
    /**
     * The scenery being shown. It is replaced by the cached copy or the server response, written
     * into the instance-state bundle, and read by nearly every handler, most of which dereference
     * it without a null check.
     */
    private SceneryDetail mSceneryDetail;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Set while the detail request is in flight. Both HTTP callbacks and onDestroyEqually dismiss
     * it and then null it, so the later of them skips the dismiss.
     */
    private Dialog mProgressDialog;
    private CustomScrollView mScrollView;
    private ImageView mLineImg;
    private ViewPager mImageViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private ImagePagerAdapter mPagerAdapter;
    private TextView mSpotTitle;
    private TextView mBottomTip;
    /**
     * Created at the end of onCreateEqually and nulled in onDestroyEqually. The voice buttons
     * check both this field and its inner mediaPlayer before using it.
     */
    private CustomMediaPlayer mMediaPlayer;

    /**
     * The bottom bar has three visibility states: the download prompt text, the progress row with
     * bar and percent, and the completed text. initView, onClick and mDownloadHandler switch
     * between them.
     */
    private LinearLayout mBottomLinearLayout;
    private TextView mBottomPercentView;
    private ProgressBar mBottomProgressBar;
    private TextView mBottomTextView;
    private TextView mBottomCompleteTextView;
    private RelativeLayout mBottomLayout;
    private PopupWindow mPopupWindow;
    /**
     * Created only when the download prompt is tapped. The handler reads its downloaded and total
     * sizes to draw progress.
     */
    private DownLoadClient mDownLoadClient;
    /**
     * Satellite menu whose items reuse the action button ids, so sateliteMenuClick switches on the
     * same ids as onClick.
     */
    private SatelliteMenu menu;
    /**
     * Taken from the intent extra. It decides whether the right title opens the guide map or the
     * popup message menu.
     */
    private boolean isGuide;
    /**
     * Made visible only by a server response that reports hasActivity. Clicking it opens
     * GXHuodongActivity with this scenery's id.
     */
    private ImageView mHuodongIcon;

    /**
     * Receives DownLoadClient messages on the main thread, since the handler is created with the
     * activity. DOWNLOAD_DOING updates progress, DOWNLOAD_FINISHED switches to the finished state
     * and DOWNLOAD_ERROR resets after a failure. Any other value is ignored.
     */
    private Handler mDownloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constants.DOWNLOAD_FINISHED) {
                mBottomLinearLayout.setVisibility(View.INVISIBLE);
                mBottomCompleteTextView.setVisibility(View.VISIBLE);
                mBottomTextView.setVisibility(View.INVISIBLE);
            } else if (msg.what == Constants.DOWNLOAD_DOING) {
                // Progress is the ratio of downloaded to total size, scaled to a whole percent.
                // For example, 300 of 1200 bytes gives 0.25, so the bar is set to 25 and the label
                // shows 25%.
                float percent = (float) mDownLoadClient.getDownLoadSize() / mDownLoadClient.getFileSize();
                mBottomProgressBar.setProgress((int) (percent * 100));
                mBottomPercentView.setText((int) (percent * 100) + "%");
            } else if (msg.what == Constants.DOWNLOAD_ERROR) {
                // An error resets both progress displays to zero and shows the prompt again, so
                // the user can tap to restart the download.
                mBottomProgressBar.setProgress(0);
                mBottomPercentView.setText("0%");
                mBottomTextView.setVisibility(View.VISIBLE);
                mBottomLinearLayout.setVisibility(View.INVISIBLE);
                mBottomCompleteTextView.setVisibility(View.INVISIBLE);
                Toast.makeText(GXTourDetailActivity.this, "下载出错,请重试!", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
        super.onCreateEqually(savedInstanceState);
        // The sharing library is set up here, before the fenxiang button or menu item can open a
        // share dialog.
        ShareSDK.initSDK(this);

        setRightTitleIcon(R.drawable.bt_voice_list);

        // Only a true extra enters this branch, so isGuide keeps its default false otherwise, and
        // the right title text is set only in guide mode.
        if (getIntent() != null && getIntent().getBooleanExtra("isGuide", false)) {
            isGuide = getIntent().getBooleanExtra("isGuide", false);
            setRightTitle("导游图");
        }

        // The content view must be set before initView runs its findViewById calls later in this
        // method.
        setCustomContentView(R.layout.ui_tour_detail);
        try {
            // Reads FLAG_NEEDS_MENU_KEY by reflection, so the flag is added only where
            // WindowManager.LayoutParams declares it. getInt(null) works because the field is
            // static.
            this.getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // Field not present; nothing to do
        } catch (IllegalAccessException e) {
            LogTool.w("menu-key.example", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
        // On a fresh start, the intent's detail supplies the id used to look up a cached copy.
        // After recreation, the bundle written by onSaveInstanceStateEqually is used directly and
        // the cache is not read.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mSceneryDetail = (SceneryDetail) getIntent().getSerializableExtra("SceneryDetail");
            }
            // A SceneryDetail cached from an earlier server response under the same id takes
            // precedence over the intent's copy, which may carry fewer fields.
            SceneryDetail cachedScenery = (SceneryDetail) ResponseCache.getDataObject(this,
                    Constants.SHAREDPREFERENCES_CACHE, mSceneryDetail.getId(), null);
            if (cachedScenery != null) {
                mSceneryDetail = cachedScenery;
            }
        } else {
            mSceneryDetail = (SceneryDetail) savedInstanceState.get("SceneryDetail");
        }
        // The order matters. The title and initView read mSceneryDetail, refreshUI writes into the
        // views bound by initView, and the request needs the scenery id.
        setCustomTitle(mSceneryDetail.getName());
        initView();
        refreshUI();
        sendSceneryDetailRequest();

        // //////////MEDIA PLAYER//////////////
        mMediaPlayer = new CustomMediaPlayer(this, new SeekBar(this), new Handler());
        mMediaPlayer.setDownloadHandler(new Handler());
    }

    /**
     * Binds views and listeners. It must run after setCustomContentView and before refreshUI,
     * which fills these fields.
     */
    private void initView() {
        mLineImg = (ImageView) findViewById(R.id.tour_detail_line);
        mHuodongIcon = (ImageView) findViewById(R.id.tour_detail_huodong_icon);
        mHuodongIcon.setOnClickListener(this);
        mCollapsibleTextView = (CollapsibleTextView) this.findViewById(R.id.tour_detail_content);
        mGridView = (CustomGridView) this.findViewById(R.id.tour_detail_gridview);
        mScrollView = (CustomScrollView) this.findViewById(R.id.tour_detail_scrollview);
        // mViewPager
        mImageViewPager = (ViewPager) findViewById(R.id.home_imagepager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.home_indicator);

        mSpotTitle = (TextView) this.findViewById(R.id.scenery_spot_title);
        mBottomTip = (TextView) this.findViewById(R.id.tour_detail_tip);

        // The four tab buttons swap the underline image and the text in mBottomTip. The six action
        // buttons below share their ids with the satellite menu items.
        findViewById(R.id.tour_detail_jiaotong).setOnClickListener(this);
        findViewById(R.id.tour_detail_tese).setOnClickListener(this);
        findViewById(R.id.tour_detail_luyou).setOnClickListener(this);
        findViewById(R.id.tour_detail_menpiao).setOnClickListener(this);

        findViewById(R.id.tour_detail_shoucang).setOnClickListener(this);
        findViewById(R.id.tour_detail_fenxiang).setOnClickListener(this);
        findViewById(R.id.tour_detail_daohang).setOnClickListener(this);
        findViewById(R.id.tour_detail_zhoubian).setOnClickListener(this);
        findViewById(R.id.tour_detail_yuyin).setOnClickListener(this);
        findViewById(R.id.tour_detail_pinglun).setOnClickListener(this);

        // satelight menu init
        menu = (SatelliteMenu) findViewById(R.id.home_header_menu_include)
                .findViewById(R.id.satellitemenu);
        // Each SatelliteMenuItem carries a button id, so a menu tap reaches sateliteMenuClick
        // through sateliteClickedListener with that same id.
        List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
        items.add(new SatelliteMenuItem(R.id.tour_detail_pinglun, R.drawable.ic_detail_path_comments));
        items.add(new SatelliteMenuItem(R.id.tour_detail_yuyin, R.drawable.ic_detail_path_voice));
        items.add(new SatelliteMenuItem(R.id.tour_detail_zhoubian, R.drawable.ic_detail_path_nearby));
        items.add(new SatelliteMenuItem(R.id.tour_detail_daohang, R.drawable.ic_detail_path_route));
        items.add(new SatelliteMenuItem(R.id.tour_detail_fenxiang, R.drawable.ic_detail_path_share));
        items.add(new SatelliteMenuItem(R.id.tour_detail_shoucang, R.drawable.ic_detail_path_favourite));

        menu.addItems(items);
        menu.setCloseItemsOnClick(true);
        menu.setOnItemClickedListener(sateliteClickedListener);

        // //////////BOTTOM//////////////
        mBottomLayout = (RelativeLayout) findViewById(R.id.tour_bottom_rl);
        mBottomLinearLayout = (LinearLayout) mBottomLayout.findViewById(R.id.tour_bottom_ll);
        mBottomCompleteTextView = (TextView) mBottomLayout.findViewById(R.id.tour_bottom_voice_complete_textview);
        mBottomPercentView = (TextView) mBottomLayout.findViewById(R.id.tour_bottom_progress_textview);
        mBottomProgressBar = (ProgressBar) mBottomLayout.findViewById(R.id.tour_bottom_progressBar);
        mBottomTextView = (TextView) mBottomLayout.findViewById(R.id.tour_bottom_voice_textview);
        mBottomTextView.setOnClickListener(this);
        mBottomCompleteTextView.setOnClickListener(this);

        // If the archive folder already exists from an earlier download, the bar starts in the
        // completed state instead of showing the download prompt.
        if (isExistSceneryMapFolder()) {
            mBottomCompleteTextView.setVisibility(View.VISIBLE);
            mBottomLinearLayout.setVisibility(View.INVISIBLE);
            mBottomTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onSaveInstanceStateEqually(Bundle outState) throws BaseException {
        super.onSaveInstanceStateEqually(outState);
        // onCreateEqually reads this back on recreation, so the recreated screen renders the last
        // known detail before its new request returns.
        outState.putSerializable("SceneryDetail", mSceneryDetail);
    }

    @Override
    protected void onLeftTitleClick() {
        Intent intent = new Intent(this, GXHomeActivity.class);
        // CLEAR_TOP brings an existing home activity forward and finishes the activities above it,
        // so going back does not stack a second home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
        overridePendingTransition(0, R.anim.anim_activity_finish);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the satellite menu and consumes the event. Other keys fall through
        // to the base handler.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menu.onClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRightTitleClick() {
        // In guide mode, the guide map opens only when the archive folder exists, and voice
        // playback is paused before leaving. Otherwise a toast asks the user to download first.
        // Outside guide mode, the right title shows the popup message menu.
        if (isGuide) {
            if (isExistSceneryMapFolder()) {
                Intent intent = new Intent(this, GXGuideMapActivity.class);
                intent.putExtra("SceneryObject", mSceneryDetail);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
                mMediaPlayer.pause();
            } else {
                Toast.makeText(this, "请先下载语音导游图", Toast.LENGTH_LONG).show();
            }

        } else {
            showPopupWindow(getRightView());
        }

    }

    /**
     * Cases that only change this screen, or that run an action in place, either return early or
     * leave intent null. Cases that build an intent fall through to the shared start-and-animate
     * step at the end.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tour_detail_huodong_icon:
                intent = new Intent(this, GXHuodongActivity.class);
                intent.putExtra("id", mSceneryDetail.getId());
                break;
            case R.id.tour_detail_shoucang:
                // Favourite and share run in place and return, which skips the shared launch step.
                addToWatchList();
                return;
            case R.id.tour_detail_fenxiang:
                showShare(mSceneryDetail.getName(), mSceneryDetail.getIntroduce());
                return;
            case R.id.tour_detail_daohang:
                if (mSceneryDetail != null) {
                    intent = new Intent(this, GXSceneryLocationMapActivity.class);
                    intent.putExtra("SceneryObject", mSceneryDetail);
                } else {
                    return;
                }
                break;
            case R.id.tour_detail_zhoubian:
                intent = new Intent(this, GXSurroundMapActivity.class);
                intent.putExtra("SceneryObject", mSceneryDetail);
                break;
            case R.id.tour_detail_yuyin:
                // Toggles playback: it pauses when playing and otherwise plays the scenery's voice
                // package URL.
                if (mMediaPlayer != null && mMediaPlayer.mediaPlayer != null) {
                    if (mMediaPlayer.mediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    } else {
                        mMediaPlayer.playUrl(mSceneryDetail.getVoicePackage());
                    }
                }
                break;
            case R.id.tour_detail_pinglun:
                // Login state is judged only by whether a UserInfo object is cached. Without one,
                // login opens for a result with request code 1, and onActivityResult then
                // continues to comments.
                UserInfo userInfo = (UserInfo) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
                        "UserInfo", null);
                if (userInfo != null) {// already login
                    intent = new Intent(this, GXCommentActivity.class);
                    intent.putExtra("id", mSceneryDetail.getId());
                } else {// if not, go login activity
                    intent = new Intent(this, GXLoginActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
                    return;
                }
                break;
            case R.id.tour_detail_menpiao:
                mLineImg.setImageResource(R.drawable.ic_detail_barone);
                // Builds the same text that refreshUI shows by default. The replace strips every
                // "null" that concatenation wrote for a missing field, so a missing opening time
                // leaves just its label.
                StringBuffer menpiao = new StringBuffer("");
                menpiao.append("开放时间: " + mSceneryDetail.getOpeningTime() + "\n\n" + "淡季(" + mSceneryDetail.getSlackTime()
                        + "): " + mSceneryDetail.getSlackPrice() + "\n\n" + "旺季(" + mSceneryDetail.getBusyTime() + "): "
                        + mSceneryDetail.getBusyPrice() + "\n\n" + mSceneryDetail.getDiscountPolicy());
                mBottomTip.setText(menpiao.toString().replace("null", ""));
                // The scroll is posted so it runs after the new text has been laid out; scrolling
                // at once would use the old content height.
                mScrollView.post(new Runnable() {

                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.tour_detail_jiaotong:
                mLineImg.setImageResource(R.drawable.ic_detail_bartwo);
                // A null traffic value clears the tip instead of leaving the previous tab's text
                // in place.
                if (mSceneryDetail.getTraffic() != null) {
                    mBottomTip.setText(mSceneryDetail.getTraffic());

                } else {
                    mBottomTip.setText("");
                }
                mScrollView.post(new Runnable() {

                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.tour_detail_tese:
                mLineImg.setImageResource(R.drawable.ic_detail_barthree);
                if (mSceneryDetail.getAspect() != null) {
                    mBottomTip.setText(mSceneryDetail.getAspect());
                } else {
                    mBottomTip.setText("");
                }

                mScrollView.post(new Runnable() {

                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.tour_detail_luyou:
                mLineImg.setImageResource(R.drawable.ic_detail_barfour);
                if (mSceneryDetail.getAlert() != null) {
                    mBottomTip.setText(mSceneryDetail.getAlert());
                } else {
                    mBottomTip.setText("");
                }
                mScrollView.post(new Runnable() {

                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                break;
            case R.id.tour_bottom_voice_textview:
                // Replaces the prompt with the progress row and downloads the nav_bitmap URL into
                // the map path, naming the file after the URL's last segment. Progress comes back
                // through mDownloadHandler.
                mBottomTextView.setVisibility(View.GONE);
                mBottomLinearLayout.setVisibility(View.VISIBLE);
                mDownLoadClient = new DownLoadClient(this, mDownloadHandler);
                mDownLoadClient.startDownLoad(mSceneryDetail.getNav_bitmap(), ((GXApplication) this.getApplication())
                        .getMapPath(), Utils.splitURLLastString(mSceneryDetail.getNav_bitmap()));
                break;

            case R.id.tour_bottom_voice_complete_textview:
                // Checks the folder again rather than trusting the completed label. Voice playback
                // is paused before the guide map opens.
                if (isExistSceneryMapFolder()) {
                    intent = new Intent(this, GXGuideMapActivity.class);
                    intent.putExtra("SceneryObject", mSceneryDetail);
                    mMediaPlayer.pause();
                } else {
                    Toast.makeText(this, "请先下载语音导游图", Toast.LENGTH_LONG).show();
                }
                break;
        }
        if (intent != null) {
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
        }

    }

    /**
     * Called once from onCreateEqually with the initial detail and again after each successful
     * response. Each call builds new pager and grid adapters from the current mSceneryDetail.
     */
    private void refreshUI() {
        if (mSceneryDetail != null) {
            this.initImageViewPager(mSceneryDetail.getIntroBitmaps());
            mCollapsibleTextView.setDesc(mSceneryDetail.getIntroduce(), TextView.BufferType.NORMAL);
            mSpotTitle.setText(mSceneryDetail.getName() + "分景点");
            // The grid adapter is replaced only when the spot list is non-empty. With a null or
            // empty list, any earlier adapter stays in place.
            if (mSceneryDetail.getScenicspots() != null && mSceneryDetail.getScenicspots().size() > 0) {
                GridViewAdapter gridViewAdapter = new GridViewAdapter(this, mSceneryDetail.getScenicspots());
                mGridView.setAdapter(gridViewAdapter);
                gridViewAdapter.notifyDataSetChanged();
            }
            StringBuffer buffer = new StringBuffer("");
            buffer.append("开放时间: " + mSceneryDetail.getOpeningTime() + "\n\n" + "淡季(" + mSceneryDetail.getSlackTime() + "): "
                    + mSceneryDetail.getSlackPrice() + "\n\n" + "旺季(" + mSceneryDetail.getBusyTime() + "): "
                    + mSceneryDetail.getBusyPrice() + "\n\n" + mSceneryDetail.getDiscountPolicy());
            mBottomTip.setText(buffer.toString().replace("null", ""));
            mGridView.setOnItemClickListener(this);

            // Delayed by 100 ms so the jump back to the top runs after the layout pass that the
            // new content triggers.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            }, 100);

            // A null or empty archive URL hides the whole bottom bar. Nothing here makes it
            // visible again if a later detail has a URL.
            if (mSceneryDetail.getNav_bitmap() == null || "".equals(mSceneryDetail.getNav_bitmap())) {
                mBottomLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A null URL list leaves any existing pager untouched. Otherwise the adapter is attached
     * before its URLs are set, and the indicator then binds to the pager.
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
     * Follows the same routing as the matching onClick cases for the six menu ids. Any other id
     * does nothing.
     */
    private void sateliteMenuClick(int id) {
        Intent intent = null;
        switch (id) {
            case R.id.tour_detail_shoucang:
                addToWatchList();
                return;
            case R.id.tour_detail_fenxiang:
                showShare(mSceneryDetail.getName(), mSceneryDetail.getIntroduce());
                return;
            case R.id.tour_detail_daohang:
                if (mSceneryDetail != null) {
                    intent = new Intent(this, GXSceneryLocationMapActivity.class);

                    intent.putExtra("SceneryObject", mSceneryDetail);
                } else {
                    return;
                }
                break;
            case R.id.tour_detail_zhoubian:
                intent = new Intent(this, GXSurroundMapActivity.class);
                intent.putExtra("SceneryObject", mSceneryDetail);
                break;
            case R.id.tour_detail_yuyin:
                if (mMediaPlayer != null && mMediaPlayer.mediaPlayer != null) {
                    if (mMediaPlayer.mediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    } else {
                        mMediaPlayer.playUrl(mSceneryDetail.getVoicePackage());
                    }
                }
                break;
            case R.id.tour_detail_pinglun:
                UserInfo userInfo = (UserInfo) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
                        "UserInfo", null);
                if (userInfo != null) {// already login
                    intent = new Intent(this, GXCommentActivity.class);
                    intent.putExtra("id", mSceneryDetail.getId());
                } else {// if not, go login activity
                    intent = new Intent(this, GXLoginActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
                    return;
                }
                break;

        }
        if (intent != null) {
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
        }
    }

    private SatelliteMenu.SateliteClickedListener sateliteClickedListener = new SatelliteMenu.SateliteClickedListener() {
        @Override
        public void eventOccured(final int id) {
            LogTool.i("TEST", "Satelite clicked on " + id);
            // Runs the action 800 ms after the tap instead of at once; the menu is set to close
            // its items on click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sateliteMenuClick(id);
                }
            }, 800);

        }
    };

    /**
     * Configures a OnekeyShare dialog with the given title and text, the launcher icon and app
     * name for its notification, and the app name as the site. Silent mode is off, so the dialog
     * is shown before anything is shared.
     */
    private void showShare(String title, String text) {
        OnekeyShare oks = new OnekeyShare();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题
        oks.setTitle(title);
        // text是分享文本
        oks.setText(text);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 是否直接分享（true则直接分享）
        oks.setSilent(false);

        // 执行图文分享
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GXSceneryDetailActivity.class);
        ScenerySpot scenerySpot = mSceneryDetail.getScenicspots().get(position);
        intent.putExtra("SceneryObject", mSceneryDetail);
        intent.putExtra("ScenerySpotObject", scenerySpot);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.d(this.getClass().getSimpleName(), "resultCode: " + resultCode + " requestCode:" + requestCode);
        UserInfo userinfo = (UserInfo) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
                "UserInfo", null);
        // The result code is ignored. Only request code 1 with a UserInfo now cached continues to
        // comments, so backing out of login leaves this screen as it was.
        if (requestCode == 1 && userinfo != null) {
            Intent intent = new Intent(this, GXCommentActivity.class);
            intent.putExtra("id", mSceneryDetail.getId());
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
        }
    }

    /**
     * Posts the detail request for the current scenery id. The progress dialog opened here is
     * closed by whichever callback runs first, or by onDestroyEqually.
     */
    private void sendSceneryDetailRequest() {
        mProgressDialog = Utils.showProgressDialog(this);
        String token = "1234";
        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(this, Constants.SCENERY_DETAIL,
                RequestParamsHelper.getSceneryDetailParams(token, "CN", mSceneryDetail.getId()),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        LogTool.d(this.getClass().getSimpleName(), "Scenery Detail: " + content);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // A null body counts as a failure even though the request succeeded.
                        if (content == null) {
                            Toast.makeText(GXTourDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // Success needs a "state" of Successful in any letter case, and
                                // the "payload" string is then parsed by Gson. A missing state or
                                // payload key throws JSONException, which shows the same failure
                                // toast.
                                if ("Successful".equalsIgnoreCase(jsonObject.getString("state"))) {
                                    Gson gson = new Gson();
                                    SceneryDetail sceneryDetail = gson.fromJson(
                                            jsonObject.getString("payload"), SceneryDetail.class);

                                    // Responses only ever make the icon visible and never hide it.
                                    if (sceneryDetail.isHasActivity()) {
                                        mHuodongIcon.setVisibility(View.VISIBLE);
                                    }

                                    mSceneryDetail = sceneryDetail;
                                    // Saved under the scenery id, the key that onCreateEqually
                                    // looks up on the next visit.
                                    ResponseCache.saveData(GXTourDetailActivity.this, Constants.SHAREDPREFERENCES_CACHE,
                                            mSceneryDetail.getId(), sceneryDetail);
                                    refreshUI();
                                    HistorySceneryPayload payload = (HistorySceneryPayload) ResponseCache.getDataObject(
                                            GXTourDetailActivity.this, Constants.SHAREDPREFERENCES_CACHE,
                                            "HistorySceneryPayload", null);
                                    // History is updated only when a history payload is already
                                    // cached. An existing entry with the same id is overwritten
                                    // instead of duplicated.
                                    if (payload != null) {
                                        Map<String, SceneryDetail> sceneryDetailsMap = payload.getSceneryDetail();
                                        sceneryDetailsMap.put(sceneryDetail.getId(), sceneryDetail);
                                        payload.setSceneryDetail(sceneryDetailsMap);
                                        ResponseCache.saveData(GXTourDetailActivity.this,
                                                Constants.SHAREDPREFERENCES_CACHE, "HistorySceneryPayload", payload);
                                    }
                                } else {
                                    Toast.makeText(GXTourDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(GXTourDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogTool.d(this.getClass().getSimpleName(), "Scenery Detail: Error" + content);
                        Toast.makeText(GXTourDetailActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                });
    }

    /**
     * Loads the watch-list payload, or creates and saves an empty one, then puts this scenery
     * under its id and saves the payload again. Tapping twice replaces the entry instead of adding
     * a second one.
     */
    private void addToWatchList() {
        HistorySceneryPayload payload = (HistorySceneryPayload) ResponseCache.getDataObject(this,
                Constants.SHAREDPREFERENCES_CACHE, "WatchListPayload", null);
        if (payload == null) {
            payload = new HistorySceneryPayload();
            ResponseCache.saveData(this, Constants.SHAREDPREFERENCES_CACHE, "WatchListPayload", payload);
        }
        Map<String, SceneryDetail> sceneryDetailsMap = payload.getSceneryDetail();
        sceneryDetailsMap.put(mSceneryDetail.getId(), mSceneryDetail);
        payload.setSceneryDetail(sceneryDetailsMap);
        ResponseCache.saveData(this, Constants.SHAREDPREFERENCES_CACHE, "WatchListPayload", payload);
        Toast.makeText(this, "收藏成功！", Toast.LENGTH_SHORT).show();
    }

    private void showPopupWindow(View view) {
        // Builds a new popup and content view on every tap. The x offset of -1 shifts the popup
        // one pixel left of the anchor.
        mPopupWindow = creatPopupWindow(createPopupView());
        mPopupWindow.showAsDropDown(view, -1, 0);

    }

    private View createPopupView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.ui_popup_menu, null);
        ListView listView = (ListView) popupView.findViewById(R.id.tour_detail_popup_listview);
        PopupMenuAdapter adapter = new PopupMenuAdapter(this);
        listView.setAdapter(adapter);
        // Any row dismisses the popup and opens GXMessageActivity with the row position, plus the
        // scenery when one is set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                Intent messageIntent = new Intent(GXTourDetailActivity.this, GXMessageActivity.class);
                if (mSceneryDetail != null) {
                    messageIntent.putExtra("SceneryDetail", mSceneryDetail);
                }
                messageIntent.putExtra("position", position);
                startActivity(messageIntent);
                overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);

            }
        });

        return popupView;
    }

    private PopupWindow creatPopupWindow(final View popupView) {
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // With no background set, the key and touch listeners below handle dismissal on back and
        // on outside taps.
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 获取焦点
        popupWindow.setFocusable(true);
        // 响应返回键
        popupView.setFocusableInTouchMode(true);
        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false so the back key event still propagates after the popup is
                // dismissed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        // 点击窗口外时关闭
        popupView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                // A down event outside the view's bounds, such as x = -5 or y equal to the view
                // height, counts as outside. ACTION_OUTSIDE covers touches that the window reports
                // as outside.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= popupView.getWidth()) || (y < 0) || (y >= popupView.getHeight()))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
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
    public void onDestroyEqually() throws BaseException {
        super.onDestroyEqually();
        // HTTP
        if (mAsyncHttpClient != null) {
            // Cancels the pending detail request with interruption. The dialog, player and
            // download are then released in turn while the activity is torn down.
            mAsyncHttpClient.cancelRequests(this, true);
        }
        // PROGRESS DIALOG
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // MEDIA PLAYER
        mMediaPlayer.destroy();
        mMediaPlayer = null;
        // DOWNLOAD CLIENT
        if (mDownLoadClient != null) {
            mDownLoadClient.stopDownLoad();
            mDownLoadClient = null;
        }

    }

    private boolean isExistSceneryMapFolder() {
        // Derives the folder name from the archive URL's last segment without ".zip". For example,
        // a URL ending in park.zip maps to mapPath/park. A null name means there is no archive,
        // and the method returns false.
        String fileName = Utils.splitURLLastString(mSceneryDetail.getNav_bitmap());
        if (fileName == null) {
            return false;
        }
        fileName = fileName.replace(".zip", "");
        File mapFolder = new File(((GXApplication) this.getApplication()).getMapPath() + "/" + fileName);
        return mapFolder.exists();
    }
}
