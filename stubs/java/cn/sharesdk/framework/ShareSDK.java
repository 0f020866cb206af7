// Stand-in for the social SDK's ShareSDK entry: hands out the QZone and SinaWeibo platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {
	/**
	 * Empty in this stub; the real initSDK sets up the SDK.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (QZone.NAME.equalsIgnoreCase(name)) {
			return new QZone();
		}
		if (SinaWeibo.NAME.equalsIgnoreCase(name)) {
			return new SinaWeibo();
		}
		return null;
	}
}
