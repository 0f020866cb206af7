/*
 * Customize callback for OnekeyShare that shortens the text only for Sina Weibo and leaves other
 * platforms untouched.
 */
package com.melbevan.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Fits the shared content to each platform: Weibo takes at most 140 characters.
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	private static final int WEIBO_MAX = 140;

	public ShareContentCustomizeDemo() {
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		String text = paramsToShare.getText();
		// Null text is skipped; a 200-character text becomes its first 140 characters, counted in
		// Java chars.
		if (SinaWeibo.NAME.equals(platform.getName()) && text != null && text.length() > WEIBO_MAX) {
			paramsToShare.setText(text.substring(0, WEIBO_MAX));
		}
	}

}
