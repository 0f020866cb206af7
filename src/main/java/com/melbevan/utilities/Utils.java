/*
 * Static helpers used across the app: email checks, standard confirm and progress dialogs, popup
 * creation, recursive file deletion, a running-service check, great-circle distance, the app's
 * version name, reading assets as text, a persisted device id, taking the last URL segment and
 * classifying the network connection. The methods are independent and share no state beyond the
 * constant fields.
 */
package com.melbevan.utilities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.melbevan.constant.Constants;
import com.melbevan.interfaces.OnCusDialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class Utils {

	private static final String TAG = "Utils";

	// 地球半径(米)
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * Needs one @, at least one dot after it and a final part of two or more letters, so a
	 * local-only address without a dotted domain fails.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isValidEmail(String email) {
		// Null is rejected and surrounding spaces are trimmed before matching.
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	/**
	 * 显示确认/取消对话框
	 */
	public static void showDialog(Context context, String title, String message, String confirmText,
			String cancelText, final OnCusDialogInterface listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the dialog without a title; listener must be non-null, as both
		// buttons call it.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onConfirmClick();
			}
		});
		builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onCancelClick();
			}
		});
		builder.show();
	}

	/**
	 * 显示加载中对话框, 由调用者关闭
	 */
	public static Dialog showProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载，请稍候...");
		// Only taps outside the dialog are blocked here; the caller keeps the returned dialog to
		// dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 创建可点外部关闭的弹出窗口(未显示)
	 */
	public static PopupWindow creatPopupWindow(View content, int width, int height) {
		// Focusable, so the popup takes key and touch focus while shown.
		PopupWindow popupWindow = new PopupWindow(content, width, height, true);
		// The platform's PopupWindow relies on a background being set for outside touches and the
		// back key to dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * 删除文件或目录(含子目录)
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are removed depth-first before their directory, because a directory can only be
		// deleted once it is empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when the directory cannot be read, in which case only the
			// delete of the directory itself is tried.
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service without a cap; a match needs the exact
		// fully qualified class name.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service != null && className.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 两点间球面距离(米)
	 */
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula on a sphere of EARTH_RADIUS; note the argument order is longitude then
		// latitude for each point.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// Math.min guards rounding that could push the square root above 1 and make asin return
		// NaN. Example: points one degree of latitude apart on the same meridian give about
		// 111,319 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogTool.e(TAG, "getVersionName", e);
			// An unknown package gives an empty string rather than null.
			return "";
		}
	}

	/**
	 * 读取 assets 下的 JSON 文件, 失败返回 null
	 */
	public static String jsonParser(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4096-byte chunks until end of stream, so an asset of any size is collected
			// whole before decoding.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded as UTF-8 only after all bytes are read, so a multi-byte character split
			// across chunks is still decoded correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogTool.e(TAG, "jsonParser " + assetName, e);
			return null;
		} finally {
			// Closed in finally so the stream is released on success and after a read failure
			// alike; a close failure is only logged.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogTool.e(TAG, "jsonParser close", e);
				}
			}
		}
	}

	/**
	 * 设备标识: 首次生成后保存在配置文件中
	 */
	public static String getUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Constants.SHAREDPREFERENCES, Context.MODE_PRIVATE);
		String uuid = preferences.getString("uuid", null);
		// The first call generates a random id and stores it, so later calls return the same value
		// until the app data is cleared.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before this method returns.
			preferences.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * URL 最后一段(文件名)
	 */
	public static String splitURLLastString(String url) {
		if (url == null) {
			return null;
		}
		// Example: a/b/c.png gives c.png; a string with no slash is returned whole, since
		// lastIndexOf gives -1 and substring starts at 0.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 网络状态: 0 无网络, 1 WIFI, 2 其他网络
	 */
	public static int checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No connectivity service, no active network or a network that is not connected all count
		// as 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

}
