/*
 * Settings screen. It stores the notification switch state, deletes the voice and map cache paths,
 * opens the about and advice screens, and checks for an app update. The update check reads only
 * the cached LoadConfig that the splash screen saves and sends no request of its own. If a newer
 * version is flagged and the user confirms, DownloadService is started with the APK URL.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.melbevan.app.GXApplication;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.SwitchButton;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.interfaces.OnCusDialogInterface;
import com.melbevan.model.LoadConfig;
import com.melbevan.services.DownloadService;
import com.melbevan.utilities.Utils;

import java.io.File;

public class GXSettingsActivity extends GXBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {

		super.onCreateEqually(savedInstanceState);

		setLeftTitleIcon(R.drawable.bt_action_menu);
		invisbleRightTitle();
		setCustomTitle("设置");
		setCustomContentView(R.layout.ui_settings);
		findViewById(R.id.settings_aboutus).setOnClickListener(this);
		findViewById(R.id.settings_yijian).setOnClickListener(this);
		findViewById(R.id.settings_dafen).setOnClickListener(this);
		findViewById(R.id.settings_clear).setOnClickListener(this);

		SwitchButton switchButton = (SwitchButton) findViewById(R.id.settings_switch);
		// The switch starts from the stored "isNotification" value, which defaults to true when it
		// was never saved; each toggle is written synchronously with commit.
		switchButton.setChecked(mSharedPreferences.getBoolean("isNotification", true));
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				mSharedPreferences.edit().putBoolean("isNotification", isChecked).commit();
			}
		});
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deletes the map path and then the voice path taken from the application object; the
		// toast is shown whatever Utils.delete does.
		case R.id.settings_clear:
			GXApplication application = (GXApplication) getApplication();
			String voicePath = application.getVoicePath();
			String mapPath = application.getMapPath();
			File voiceFile = new File(voicePath);
			File mapFile = new File(mapPath);
			Utils.delete(mapFile);
			Utils.delete(voiceFile);
			Toast.makeText(GXSettingsActivity.this, "缓存数据已清除！", Toast.LENGTH_SHORT).show();
			break;

		case R.id.settings_aboutus:
			Intent intent = new Intent(GXSettingsActivity.this, GXAboutUsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
			break;

		case R.id.settings_yijian:
			intent = new Intent(GXSettingsActivity.this, GXAdviceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
			break;

		case R.id.settings_dafen:
			// This list item runs the update check.
			checkVersion();
			break;

		}
	}

	/**
	 * An update is offered only when the cached config has the new-app-version flag set and a
	 * non-null APK URL. Otherwise, including when no config is cached, the "already latest" toast
	 * is shown. The URL is made final so the dialog callback can use it.
	 */
	private void checkVersion() {
		LoadConfig loadConfigData = (LoadConfig) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
				"LoadConfig", null);
		boolean isNewAppversion = loadConfigData != null && loadConfigData.isNewAppVersionFlag();
		final String appUrl = loadConfigData == null ? null : loadConfigData.getApkUrl();
		if (isNewAppversion && appUrl != null) {
			Utils.showDialog(this, null, "发现新版本，是否更新？", "更新", "暂不更新", new OnCusDialogInterface() {

				@Override
				public void onConfirmClick() {
					Intent intent = new Intent(GXSettingsActivity.this,
							DownloadService.class);
					// The service receives the URL under the "url" key; cancelling the dialog does
					// nothing.
					intent.putExtra("url", appUrl);
					startService(intent);
				}

				@Override
				public void onCancelClick() {
				}
			});
		} else {
			Toast.makeText(this, "您使用的已经是最新版本!", Toast.LENGTH_SHORT).show();
		}
	}

}
