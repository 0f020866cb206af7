/*
 * Downloads a URL on a daemon thread into "fileName.tmp", renames it to fileName once complete,
 * and for names ending in ".zip" extracts it into a sibling folder. The worker writes progress
 * into the volatile mDownLoadSize and mFileSize fields, which other threads read through the
 * getters. Handler messages report progress, finish and error. stopDownLoad sets mStopped, which
 * aborts the read loop and suppresses every later message, so a stopped download never reports an
 * error. mStopped is shared by every run and is cleared again by each startDownLoad.
 */
package com.melbevan.communications;

import android.content.Context;
import android.os.Handler;

import com.melbevan.constant.Constants;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件下载：在单独线程中下载到 dir/fileName，zip 文件解压到 dir/文件名(去掉.zip)/，进度通过 Handler 发送
 */
public class DownLoadClient {

	private static final String TAG = "DownLoadClient";
	/**
	 * Connect and read timeouts in milliseconds, 10 seconds each.
	 */
	private static final int TIMEOUT = 10000;

	private Context mContext;
	private Handler mHandler;
	private Thread mThread;
	private volatile boolean mStopped;
	private volatile long mDownLoadSize;
	/**
	 * Holds the Content-Length, which is -1 when the server sends none; that turns off both
	 * percent reporting and the completeness check.
	 */
	private volatile long mFileSize;

	public DownLoadClient(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public long getDownLoadSize() {
		return mDownLoadSize;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void startDownLoad(final String url, final String dir, final String fileName) {
		mStopped = false;
		mThread = new Thread(new Runnable() {

			public void run() {
				downLoad(url, dir, fileName);
			}
		}, TAG);
		mThread.setDaemon(true);
		mThread.start();
	}

	public void stopDownLoad() {
		mStopped = true;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * Messages are dropped once stopped or when no Handler was given.
	 */
	private void sendMessage(int what) {
		if (mHandler != null && !mStopped) {
			mHandler.sendEmptyMessage(what);
		}
	}

	private void downLoad(String url, String dir, String fileName) {
		HttpURLConnection conn = null;
		File folder = new File(dir);
		File temp = new File(folder, fileName + ".tmp");
		try {
			if (!folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("cannot create " + folder);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			// Only 2xx status codes proceed; any other code becomes an IOException and is reported
			// as DOWNLOAD_ERROR.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " " + url);
			}
			mDownLoadSize = 0;
			mFileSize = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				int percent = 0;
				while ((n = in.read(buffer)) != -1) {
					if (mStopped) {
						throw new IOException("stopped");
					}
					out.write(buffer, 0, n);
					mDownLoadSize += n;
					// DOWNLOAD_DOING is sent only when the whole-number percent changes, and never
					// for the last chunk. For example, an 8192-byte read of a 200000-byte file
					// gives 819200/200000 = 4, so one message covers the jump from 0 to 4.
					if (mFileSize > 0 && mDownLoadSize < mFileSize && mDownLoadSize * 100 / mFileSize != percent) {
						percent = (int) (mDownLoadSize * 100 / mFileSize);
						sendMessage(Constants.DOWNLOAD_DOING);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A body shorter than the declared length is rejected here, so it never replaces the
			// target.
			if (mFileSize > 0 && mDownLoadSize != mFileSize) {
				throw new IOException("incomplete " + mDownLoadSize + "/" + mFileSize);
			}
			File target = new File(folder, fileName);
			// Removes any previous copy of the file before the rename.
			target.delete();
			if (!temp.renameTo(target)) {
				throw new IOException("cannot rename " + temp);
			}
			if (fileName.toLowerCase().endsWith(".zip")) {
				// For example, "maps.zip" is extracted into dir/maps.
				unZip(target, new File(folder, fileName.substring(0, fileName.length() - 4)));
			}
			// Setting the total equal to the bytes received lets readers compute 100% even when
			// the length was unknown. The last DOING message is sent before FINISHED.
			mFileSize = mDownLoadSize;
			sendMessage(Constants.DOWNLOAD_DOING);
			sendMessage(Constants.DOWNLOAD_FINISHED);
		} catch (Exception e) {
			// The partial file is removed on any failure, including a stop. If extraction fails,
			// the renamed zip stays in place.
			temp.delete();
			// Failures caused by stopping, whether from the interrupt or the "stopped" check, are
			// neither logged nor reported.
			if (!mStopped) {
				LogTool.e(TAG, "download " + url + " failed", e);
				sendMessage(Constants.DOWNLOAD_ERROR);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 先解压到临时文件夹，完成后改名为 folder */
	private void unZip(File zipFile, File folder) throws IOException {
		// Clears leftovers from an earlier failed extraction so they don't mix with the new
		// entries.
		File temp = new File(folder.getPath() + ".tmp");
		Utils.delete(temp);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(temp, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Creates parent folders for entries whose directory entry comes later or is
				// absent.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					// Reads only the current entry and returns -1 at its end.
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
		// Makes sure the folder exists even for a zip with no entries, so the rename can still
		// succeed.
		temp.mkdirs();
		// The old folder is deleted only after extraction has finished, so a failed extraction
		// leaves the previous contents intact.
		Utils.delete(folder);
		if (!temp.renameTo(folder)) {
			throw new IOException("cannot rename " + temp);
		}
	}
}
