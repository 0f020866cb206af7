/*
 * Plays one audio track through an Android MediaPlayer and reports progress to a UI Handler.
 * Online it streams the URL and caches a copy for offline use. A Timer ticks once a second and,
 * while audio plays and the seek bar is not held, posts position, duration and buffer percent. The
 * player's callbacks post prepare-complete and play-complete on the same Handler. Expected order
 * is construct, setDownloadHandler, playUrl, then pause, play or seeks, and finally stop or
 * destroy.
 */
package com.melbevan.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import com.melbevan.app.GXApplication;
import com.melbevan.communications.DownLoadClient;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @Description:（自定义视频播放器类）
 */
public class CustomMediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
	private static final int DELTA_MILLISECONDS = 5000;

	/**
	 * The timer tick puts a buffer percent of 0 to 100 in Message.what, so these codes (4097,
	 * 4098, 4099) never collide with a progress message.
	 */
	public static final int MEDIA_PREPARE_COMPLETE = 0x1001;
	public static final int MEDIA_PLAY_COMPLETE = 0x1002;
	public static final int MEDIA_PLAY_INIT = 0x1003;

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	/**
	 * Written by onBufferingUpdate and read by the timer tick; it stays 0 until the first
	 * buffering callback.
	 */
	private int mBufferProgress;
	private Context mContext;
	private Handler handleProgress;
	private Handler downLoadHandler;
	private DownLoadClient mDownLoadClient;
	/**
	 * Starts true, turns false in onPrepared and true again in onCompletion.
	 */
	private boolean isStoped = true;

	private Timer mTimer = new Timer();
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			// Locks the same monitor as stop and destroy, so a tick cannot read the player while
			// it is being released or nulled.
			synchronized (CustomMediaPlayer.this) {
				if (mediaPlayer == null) {
					return;
				}
				// Skipping while the bar is pressed keeps a dragging user's thumb from being
				// pulled back to the playing position.
				if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
					Message msg = handleProgress.obtainMessage();
					msg.arg1 = mediaPlayer.getCurrentPosition();
					msg.arg2 = mediaPlayer.getDuration();
					msg.what = mBufferProgress;
					handleProgress.sendMessage(msg);
				}
			}
		}
	};

	public CustomMediaPlayer(Context context, SeekBar skbProgress, Handler handler) {
		this.mContext = context;
		this.skbProgress = skbProgress;
		this.handleProgress = handler;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
		} catch (Exception e) {
			LogTool.e("mediaPlayer", "error", e);
		}
		// Zero delay and a 1000 ms period mean ticks begin before any source is set; they post
		// nothing until playback runs.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	public void setDownloadHandler(Handler handler) {
		this.downLoadHandler = handler;
	}

	/**
	 * 开始播放
	 */
	public void play() {
		mediaPlayer.start();
	}

	/**
	 * Resets and sets the source like playUrl but does not prepare it.
	 */
	public void playPrepareURL(String mediaURL) {

		if (mediaURL == null) {
			return;
		}

		if (mediaPlayer == null) {
			return;
		}

		mediaPlayer.reset();

		String localPath = ((GXApplication) mContext.getApplicationContext()).getVoicePath();
		String lastString = Utils.splitURLLastString(mediaURL);
		try {
			// A zero from checkNetworkState selects the cached file under the voice path, named by
			// the URL's last segment.
			if (Utils.checkNetworkState(mContext) == 0) {

				mediaPlayer.setDataSource(localPath + "/" + lastString);
			} else {
				mediaPlayer.setDataSource(mediaURL);
				// Download progress is reported to downLoadHandler, so setDownloadHandler must run
				// before this call to receive it.
				mDownLoadClient = new DownLoadClient(mContext, downLoadHandler);
				File file = new File(localPath + "/" + lastString);
				// The download starts only when no cached file exists, so a track is fetched once
				// and later offline plays find it.
				if (!file.exists()) {
					mDownLoadClient.startDownLoad(mediaURL, ((GXApplication) mContext.getApplicationContext()).getVoicePath(), Utils.splitURLLastString(mediaURL));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that cannot be opened, as offline without a cached copy: tell the caller the
			// player is back at its start.
			handleProgress.sendEmptyMessage(MEDIA_PLAY_INIT);
		}
	}

	/**
	 * 设置播放地址并异步准备播放，无网络时使用本地缓存文件
	 * 
	 * @param mediaURL
	 */
	public void playUrl(String mediaURL) {

		if (mediaURL == null) {
			return;
		}

		if (mediaPlayer == null) {
			return;
		}
		try {
			mediaPlayer.reset();
			String localPath = ((GXApplication) mContext.getApplicationContext()).getVoicePath();
			String lastString = Utils.splitURLLastString(mediaURL);

			if (Utils.checkNetworkState(mContext) == 0) {
				mediaPlayer.setDataSource(localPath + "/" + lastString);
			} else {
				mediaPlayer.setDataSource(mediaURL);

				mDownLoadClient = new DownLoadClient(mContext, downLoadHandler);
				File file = new File(localPath + "/" + lastString);
				if (!file.exists()) {
					mDownLoadClient.startDownLoad(mediaURL, ((GXApplication) mContext.getApplicationContext()).getVoicePath(), Utils.splitURLLastString(mediaURL));
				}
			}
			// Preparation finishes in onPrepared, which starts playback itself; the caller does
			// not call play.
			mediaPlayer.prepareAsync();// 进行缓冲
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that cannot be opened, as offline without a cached copy: tell the caller the
			// player is back at its start.
			handleProgress.sendEmptyMessage(MEDIA_PLAY_INIT);
		}

	}

	/**
	 * 暂停音乐
	 */
	public void pause() {
		mediaPlayer.pause();
	}

	public boolean isStoped() {
		return isStoped;

	}

	/**
	 * 停止音乐
	 */
	public synchronized void stop() {

		mTimer.cancel();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// Runs even when not playing. After release the player cannot be used again, even through
		// playUrl, and the timer has ended.
		mediaPlayer.release();
	}

	/**
	 * 销毁控件
	 */
	public synchronized void destroy() {
		// Cancelling the task before nulling the fields stops further ticks.
		mTimerTask.cancel();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		stop();
		mediaPlayer = null;
		handleProgress = null;
		downLoadHandler = null;
	}

	/**
	 * 快进5秒
	 */
	public void moveForward() {
		int currentProgress = mediaPlayer.getCurrentPosition();
		int allDuration = mediaPlayer.getDuration();
		int newProgress = currentProgress + DELTA_MILLISECONDS;
		// Example: at 58000 ms of 60000 the target 63000 is past the end, so nothing happens.
		if (newProgress < allDuration) {
			mediaPlayer.seekTo(newProgress);
		}
	}

	/**
	 * 快退5秒
	 */
	public void moveBackOff() {
		int currentProgress = mediaPlayer.getCurrentPosition();
		int newProgress = currentProgress - DELTA_MILLISECONDS;
		// Example: at 3000 ms the target is -2000 and at 5000 ms it is 0; neither seeks.
		if (newProgress > 0) {
			mediaPlayer.seekTo(newProgress);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Starts before notifying, so a MEDIA_PREPARE_COMPLETE handler sees the player already
		// playing.
		player.start();
		handleProgress.sendEmptyMessage(MEDIA_PREPARE_COMPLETE);
		isStoped = false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		LogTool.e("mediaPlayer", "---onCompletion---");
		handleProgress.sendEmptyMessage(MEDIA_PLAY_COMPLETE);
		// After stop the player must be reset and prepared again; playUrl does this.
		player.stop();
		isStoped = true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		mBufferProgress = percent;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Any finished seek resumes playback, so seeking while paused also unpauses.
		mp.start();
	}

}
