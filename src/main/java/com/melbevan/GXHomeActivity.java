/*
 * Hosts the home screen and a left sliding menu as two fragments, and routes menu picks to the
 * other screens. onCreate gets the support fragment manager before initSlidingMenu, which
 * configures the menu and reuses the home fragment saved under "GEHomeFragment" or creates a new
 * one. It then commits both fragments in a single transaction. onDestroy releases the
 * application's map manager and stops LocationCalculateService if it is running, then ends the
 * process. With the menu closed, Back must be pressed twice within two seconds to finish.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melbevan.app.GXApplication;
import com.melbevan.fragments.GXHomeFragment;
import com.melbevan.fragments.GXMenuFragment;
import com.melbevan.interfaces.OnHomepageListener;
import com.melbevan.services.LocationCalculateService;
import com.melbevan.slidingmenu.SlidingMenu;
import com.melbevan.slidingmenu.SlidingMenuActivity;
import com.melbevan.utilities.Utils;

/**
 * 旅游地图APP的主页
 */

public class GXHomeActivity extends SlidingMenuActivity implements OnHomepageListener {

	private Fragment mHomeFragment;
	private Fragment mMenuFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private long mExitTime ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		initSlidingMenu(savedInstanceState);
	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		setSlidingActionBarEnabled(true);
		sm.setMode(SlidingMenu.LEFT);
		
		// 设置首页主界面
		if (savedInstanceState != null) {
			// After recreation the home fragment is taken from the bundle, so a new one is made
			// only when none was saved.
			mHomeFragment = mFragmentManager.getFragment(savedInstanceState, "GEHomeFragment");
		}
		if (mHomeFragment == null) {
			mHomeFragment = new GXHomeFragment();
		}		
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.home_frame,mHomeFragment);			
		
		// 设置菜单Fragment
		mMenuFragment = new GXMenuFragment();
		mFragmentTransaction.replace(R.id.menu_frame,mMenuFragment);
		// One commit swaps both the home frame and the menu frame. It is issued before the
		// container layouts are set below.
		mFragmentTransaction.commit();
		// 设置首页主界面
		setContentView(R.layout.ui_home_fragment_container);
		// sliding menu layout
		setBehindContentView(R.layout.ui_menu_fragment_container);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that initSlidingMenu reads back.
		mFragmentManager.putFragment(outState, "GEHomeFragment", mHomeFragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	protected void onDestroy() {
		GXApplication app = (GXApplication)this.getApplication();
		if (app.mBMapManager != null) {
			// The field is cleared after destroy so later null checks see that no map manager is
			// left.
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		Intent intent = new Intent(this, LocationCalculateService.class);		
		// The running check matches on this class-name string, so it must stay equal to
		// LocationCalculateService's full name.
		if (Utils.isServiceRunning(this, "com.melbevan.services.LocationCalculateService")) {
			stopService(intent);
		}
		super.onDestroy();
		System.exit(0);
	}

	// ------------------------- 侧栏实现接口 -------------------------------
	@Override
	public void onMenuClick(int position) {
		Intent intent = null;
		// Positions 0 and 111 only toggle the menu. Positions 1 to 7 each open a screen, and any
		// other value does nothing.
		switch (position) {
		case 0:
			toggle();
			break;
		case 111: // 显示菜单
			toggle();
			break;
		case 1: // 离线地图
			intent = new Intent(GXHomeActivity.this, GXHomeMapActivity.class);
			// Tells the map screen it was opened from the home menu.
			intent.putExtra("isFromHome", true);
			break;
		case 2: // 景点线路
			intent = new Intent(GXHomeActivity.this, GXRouteActivity.class);
			break;
		case 3: // 景点语音
			intent = new Intent(GXHomeActivity.this, GXVoiceGuideActivity.class);
			break;
		case 4: // 看景拍照
			intent = new Intent(GXHomeActivity.this, GXCaptureActivity.class);
			break;
		case 5: // 收藏列表
			intent = new Intent(GXHomeActivity.this, GXWatchlistActivity.class);
			break;
		case 6: // 浏览历史
			intent = new Intent(GXHomeActivity.this, GXHistoryActivity.class);
			break;
		case 7: // 系统设置
			intent = new Intent(GXHomeActivity.this, GXSettingsActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
		}
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SlidingMenu menu = getSlidingMenu();
			if (!menu.isMenuShowing()) {
				// mExitTime starts at 0, so the first press always shows the toast and records the
				// time. A press within 2000 ms of that one finishes the activity. For example,
				// presses at t=0 and t=1500 exit, while presses at t=0 and t=2500 just show the
				// toast again.
				if(System.currentTimeMillis()-mExitTime > 2000){
		            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		            mExitTime = System.currentTimeMillis();
				}else {
		            finish();
		        }
				// Back is consumed only while the menu is closed; when the menu is open the key
				// goes to the base class.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
