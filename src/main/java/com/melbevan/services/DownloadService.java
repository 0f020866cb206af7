/*
 * Downloads an APK from the URL in the start intent's "url" extra into the external storage root
 * and tracks it in one status-bar notification with id 110. onHandleIntent sets up the
 * notification and creates a DownLoadClient bound to the handler. It then shows 0% and starts the
 * download. Messages reaching the handler drive the updates: progress refreshes the notification
 * and an error cancels it and shows a toast. At 100% the notification instead opens the downloaded
 * file for install.
 */
package com.melbevan.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melbevan.R;
import com.melbevan.communications.DownLoadClient;
import com.melbevan.constant.Constants;
import com.melbevan.utilities.LogTool;

import java.io.File;
import java.text.SimpleDateFormat;

public class DownloadService extends IntentService {

	String urlToDownload;
	String filePath;
	DownLoadClient client;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private NotificationManager manager;
	Notification notification;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.DOWNLOAD_DOING:
				// Float division gives a fraction of the whole, e.g. 2,500,000 of 5,000,000 bytes
				// is 0.5, which becomes 50 and is shown.
				float process = ((float) client.getDownLoadSize() / client
						.getFileSize());
				int i = (int) (process * 100);
				LogTool.d("progress", "Progress: " + i);
				// Refreshes only on nonzero multiples of ten to avoid rebuilding the notification
				// on every message; 0% was already posted before the download began.
				if (i > 0 && i % 10 == 0) {
					showNotification(i);
				}
				break;
			case Constants.DOWNLOAD_ERROR:
				// Same id as showNotification posts under, so this removes the progress
				// notification.
				manager.cancel(110);
				Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	};

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initNotification();
		urlToDownload = intent.getStringExtra("url");
		LogTool.d("progress", "url: " + urlToDownload);
		client = new DownLoadClient(this, handler);
		showNotification(0);
		client.startDownLoad(urlToDownload, Environment
				.getExternalStorageDirectory().getAbsolutePath() + "/",
				"广西旅游.apk");
	}

	private void initNotification() {
		notification = new Notification();
		notification.icon = R.drawable.app_icon;
		notification.tickerText = this.getString(R.string.app_name);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
	}

	private void showNotification(int progress) {
		Intent intent = null;
		// The path and name here must match those passed to startDownLoad, or the install intent
		// points at a missing file.
		if (progress == 100) {
			Uri fileUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/", "广西旅游.apk"));
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		} else {
			// Before completion the tap target is an empty intent, so the notification only
			// reports progress.
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		PendingIntent pd = PendingIntent.getActivity(DownloadService.this, 0,
				intent, 0);

		String content = "";

		if (progress < 100)
			content = "下载进度: " + progress + "%";
		else
			content = "下载完成!";
		notification.setLatestEventInfo(DownloadService.this,
				this.getString(R.string.app_name), content, pd);
		// Reusing id 110 replaces the previous progress notification instead of stacking new ones.
		manager.notify(110, notification);
	}

	// 获取文件的类型
	private String getFileType(String path) {
		String fileType;
		fileType = "";
		// Returns the text after the last dot, e.g. "a/b.apk" gives "apk"; null, empty or dotless
		// paths give "".
		if (path != null && path.length() > 0) {
			int firstPox = 0;
			int lastPox = path.lastIndexOf(".");
			if (lastPox > -1 && lastPox < path.length()) {

				fileType = path.substring(firstPox, lastPox);

				fileType = path.substring(lastPox + 1);
			}
		}
		return fileType;
	}

}
