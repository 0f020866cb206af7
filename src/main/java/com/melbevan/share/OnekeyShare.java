/*
 * Lets callers set a title, text and site, then show() offers a list of platforms; the picked
 * index selects the ShareSDK platform name from PLATFORMS. share() builds the share parameters,
 * lets the optional customize callback change them, attaches a result listener and starts the
 * share, and every outcome is posted as a notification with the icon and title from
 * setNotification. setNotification should therefore be called before show, since showResult reads
 * those fields.
 */
package com.melbevan.share;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

/**
 * Shares a title, text and site to a platform picked from a list; the outcome is notified with
 * the icon and title given to setNotification.
 */
public class OnekeyShare {
	/**
	 * One fixed id means each new result notification replaces the previous one instead of
	 * stacking.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Parallel to LABELS: the dialog index of a label picks the platform name at the same index,
	 * so both arrays must keep the same order and length.
	 */
	private static final String[] PLATFORMS = { QZone.NAME, SinaWeibo.NAME };
	private static final String[] LABELS = { "QQ空间", "新浪微博" };
	private int mIconRes;
	private String mNotificationTitle;
	private String mTitle;
	private String mText;
	private String mSite;
	private ShareContentCustomizeCallback mCallback;

	public OnekeyShare() {
	}

	public void setNotification(int iconRes, String title) {
		mIconRes = iconRes;
		mNotificationTitle = title;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setSite(String site) {
		mSite = site;
	}

	/**
	 * There is no edit page to skip here: the content is always shared as given.
	 */
	public void setSilent(boolean silent) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCallback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(LABELS, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The application context is passed on so the share and its result
						// notification do not depend on the dialog's context.
						share(context.getApplicationContext(), PLATFORMS[which]);
					}
				}).show();
	}

	private void share(final Context context, String name) {
		Platform platform = ShareSDK.getPlatform(context, name);
		// A platform that ShareSDK cannot supply is reported as a failure without attempting a
		// share.
		if (platform == null) {
			showResult(context, "分享失败");
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(mTitle);
		params.setText(mText);
		params.setSite(mSite);
		if (mCallback != null) {
			// Runs after the defaults are set, so the callback sees the title, text and site and
			// may override any of them for this platform.
			mCallback.onShare(platform, params);
		}
		// The listener is attached before share() so no outcome can be reported before it is in
		// place.
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				showResult(context, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				showResult(context, "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				showResult(context, "分享已取消");
			}
		});
		platform.share(params);
	}

	private void showResult(Context context, String text) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// setAutoCancel removes the notification when the user taps it.
		manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context)
				.setSmallIcon(mIconRes).setContentTitle(mNotificationTitle)
				.setContentText(text).setTicker(text).setAutoCancel(true).build());
	}

}
