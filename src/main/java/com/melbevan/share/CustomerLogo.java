/*
 * Plain holder pairing a bitmap logo and label with a click listener.
 */
package com.melbevan.share;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
