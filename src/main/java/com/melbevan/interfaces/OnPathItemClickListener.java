/*
 * Callback that reports a click on a path item by its position.
 */
package com.melbevan.interfaces;

public interface OnPathItemClickListener {
	
	public void onclick(int position);
}
