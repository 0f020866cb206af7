/*
 * Start sets both timestamps, so ElapseTime reads zero until Stop records a later wall-clock time.
 */
package com.ralrazo.sound;

/**
 * 计时: Start 与 Stop 之间的毫秒数
 */
public class TimeElapse {

	private long mStartTime;
	private long mStopTime;

	public void Start() {
		mStartTime = System.currentTimeMillis();
		mStopTime = mStartTime;
	}

	public void Stop() {
		mStopTime = System.currentTimeMillis();
	}

	public long ElapseTime() {
		return mStopTime - mStartTime;
	}

}
