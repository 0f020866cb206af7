/*
 * Shows the installed app's version name and, when the check button is tapped, decides from the
 * cached LoadConfig whether an update exists. If one does, it offers a dialog that starts
 * DownloadService with the APK URL. onCreateEqually builds the screen through the GXBaseActivity
 * hooks and then wires the button to checkVersion. Nothing is fetched over the network here, so
 * the answer is only as current as the last saved "LoadConfig" entry in ResponseCache.
 */
package com.melbevan;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.interfaces.OnCusDialogInterface;
import com.melbevan.model.LoadConfig;
import com.melbevan.services.DownloadService;
import com.melbevan.utilities.Utils;

public class GXAboutUsActivity extends GXBaseActivity implements View.OnClickListener  {

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setCustomTitle("关于我们");
		setCustomContentView(R.layout.ui_about_us);
		mVersionTV = (TextView) findViewById(R.id.version_name);
		mCheckVersionBtn = (TextView) findViewById(R.id.check_version);
		// Stays null if the package lookup fails, and then the label shows the prefix followed by
		// the text null.
		String versionName = null;
		try {
			PackageManager packageManager = getPackageManager();
			String pkName = this.getPackageName();
		    // Flags 0 asks for no extra package data, since only versionName is read.
		    PackageInfo packageinfo = packageManager.getPackageInfo(pkName, 0);          
		    versionName = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mVersionTV.setText("当前版本："+versionName);
		mCheckVersionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkVersion();
			}
		});
	}
	private TextView mVersionTV;
	private TextView mCheckVersionBtn;
	@Override
	protected void onLeftTitleClick() {
		finish();
		// Passing 0 as the enter animation gives the revealed activity none, while this screen
		// plays the finish animation.
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	public void onClick(View v) {
		
	}
	//检查版本
	private void checkVersion(){
		LoadConfig loadConfigData=(LoadConfig)ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
		// A missing cache entry or a cleared flag both count as up to date. The next check also
		// needs a URL, so a cached config with the flag set but no APK URL still shows the
		// up-to-date toast.
		boolean isNewAppversion = loadConfigData != null && loadConfigData.isNewAppVersionFlag();
		final String appUrl = loadConfigData == null ? null : loadConfigData.getApkUrl();
		if (!isNewAppversion || appUrl ==null) {
			Toast.makeText(this, "您使用的已经是最新版本!", Toast.LENGTH_SHORT).show();
			return;
		}
		Utils.showDialog(this, null, "发现新版本，是否更新？", "更新", "暂不更新", new OnCusDialogInterface() {
			
			@Override
			public void onConfirmClick() {
			     // appUrl is final so this callback can capture it, and DownloadService receives
			     // it under the "url" extra.
			     Intent updateIntent = new Intent(GXAboutUsActivity.this,DownloadService.class);
			     updateIntent.putExtra("url", appUrl);
		         startService(updateIntent);
			}
			
			@Override
			public void onCancelClick() {
			}
		});
	}
}
