/*
 * Callback that asks for the item identified by sid to be deleted, along with an islocal flag.
 */
package com.melbevan.interfaces;

public interface OnItemListener {
	//删除接口
	public void delete(String sid,boolean islocal);
}
