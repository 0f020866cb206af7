/*
 * Logs a user in through QQ or Sina Weibo with ShareSDK and caches the resulting profile. A tap on
 * either icon swaps the chooser layout for the login layout and asks the chosen platform for the
 * user's profile. Platform callbacks are turned into Messages whose arg1 holds a result code, and
 * the Handler acts on them: it parses the profile JSON into a UserInfo, saves it under the fixed
 * key "UserInfo" and closes the screen.
 */
package com.melbevan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.UserInfo;
import com.melbevan.utilities.JsonUtils;
import com.melbevan.utilities.LogTool;

import java.util.HashMap;

public class GXLoginActivity extends Activity implements View.OnClickListener{

	LinearLayout mLoginChooseLayout,mLoginLayout;

	ImageView mLoginQQ,mLoginSina;

	/**
	 * Result codes in arg1: 1 success, 2 error, 3 cancel, 4 QQ profile JSON, 5 Sina profile JSON.
	 * The listener only hands over data and leaves parsing, caching and UI to this Handler.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1) {
				case 1: { // 成功
					// For code 1, obj is the Platform, and its name is used to request the profile
					// again.
					Platform plat = (Platform)msg.obj;
					getUserInfo(plat.getName());
				} break;
				case 2: { // 失败
					Toast.makeText(GXLoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
				} break;
				// Cancelling shows nothing and leaves the login layout on screen.
				case 3: { // 取消
				} break;
				case 4: { // QQ info
					LogTool.d("HMCity", "QQInfo: "+msg.obj);
					// obj is the formatted JSON string built in onComplete. QQ and Sina profiles
					// share the "UserInfo" key, so each login overwrites the last.
					UserInfo userInfo = JsonUtils.parseQQInfo(String.valueOf(msg.obj));
					ResponseCache.saveData(GXLoginActivity.this, Constants.SHAREDPREFERENCES_CACHE, "UserInfo", userInfo);
					Toast.makeText(GXLoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
					finish();
				} break;
				case 5:{
					Toast.makeText(GXLoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
					LogTool.d("HMCity", "sinaInfo: "+msg.obj);
					UserInfo userInfo = JsonUtils.parseSinaInfo(String.valueOf(msg.obj));
					ResponseCache.saveData(GXLoginActivity.this, Constants.SHAREDPREFERENCES_CACHE, "UserInfo", userInfo);
					finish();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before any ShareSDK.getPlatform call in getUserInfo.
		ShareSDK.initSDK(this);
		setContentView(R.layout.ui_login);
		mLoginChooseLayout = (LinearLayout) findViewById(R.id.login_choose_layout);
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mLoginQQ = (ImageView) findViewById(R.id.login_qq);
		mLoginSina = (ImageView) findViewById(R.id.login_sina);
		mLoginQQ.setOnClickListener(this);
		mLoginSina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String platformName = null;
		switch (v.getId()) {
		case R.id.login_qq:
			platformName = QZone.NAME;
			break;
		case R.id.login_sina:
			platformName = SinaWeibo.NAME;
			break;

		default:
			break;
		}
		// A click on any other view leaves platformName null and does nothing.
		if(platformName != null){
			mLoginChooseLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			getUserInfo(platformName);
		}
	}

	/**
	 * 获取用户资料
	 */
	private void getUserInfo(String platformName) {
		Platform platform = ShareSDK.getPlatform(this, platformName);
		platform.showUser(null);

		// The name is compared case-insensitively. "QZone" gets listener type 2 (arg1 4) and
		// "SinaWeibo" gets type 3 (arg1 5), and any other name gets no listener here.
		if("QZone".equalsIgnoreCase(platformName)){
			platform.setPlatformActionListener(new MyPlatformActionListener(2)); // 设置回调，方便查看结果
		}else if("SinaWeibo".equalsIgnoreCase(platformName)){
			platform.setPlatformActionListener(new MyPlatformActionListener(3)); // 设置回调，方便查看结果
		}
	}

	class MyPlatformActionListener implements PlatformActionListener{

		/**
		 * Decides which message onComplete posts: 1 gives arg1 1, 2 gives 4, 3 gives 5, and any
		 * other value posts nothing.
		 */
		int type = 0;

		public MyPlatformActionListener(int type){
			this.type = type;
		}
		@Override
		public void onCancel(Platform plat, int action) {
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			if(type == 1){
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = plat;
				handler.sendMessage(msg);
			}else if(type == 2){
				Message msg = new Message();
				msg.arg1 = 4;
				// The result map is turned into a JSON string and formatted, and the handler later
				// parses that string.
				JsonUtils ju = new JsonUtils();
				String s = ju.fromHashMap(res);
				msg.obj = ju.format(s);
				handler.sendMessage(msg);
			}else if(type == 3){
				Message msg = new Message();
				msg.arg1 = 5;
				JsonUtils ju = new JsonUtils();
				String s = ju.fromHashMap(res);
				msg.obj = ju.format(s);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// Prints the trace and then posts code 2, so the Handler shows the failure toast.
			t.printStackTrace();
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plat;
			handler.sendMessage(msg);
		}

	}


}
