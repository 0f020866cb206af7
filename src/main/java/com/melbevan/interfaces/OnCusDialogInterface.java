/*
 * Callback pair through which a custom dialog reports a cancel or a confirm press.
 */
package com.melbevan.interfaces;

public interface OnCusDialogInterface {
	// 取消事件
	void onCancelClick();

	// 确认事件
	void onConfirmClick();
}
