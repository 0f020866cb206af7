/*
 * Callback that reports a homepage menu click as an integer action code.
 */
package com.melbevan.interfaces;

public interface OnHomepageListener {
	void onMenuClick(int action);
}
