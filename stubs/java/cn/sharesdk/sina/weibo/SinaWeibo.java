// Stand-in for the social SDK's SinaWeibo platform: answers with a Weibo-style user-info map.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> userInfo(String nickname) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("screen_name", nickname);
		return res;
	}
}
