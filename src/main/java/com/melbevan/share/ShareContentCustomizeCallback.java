/*
 * Single-method callback receiving a ShareSDK platform and its share parameters.
 */
package com.melbevan.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
