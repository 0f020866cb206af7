// Stand-in for the social SDK's QZone platform: answers with a QQ-style user-info map.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> userInfo(String nickname) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", nickname);
		return res;
	}
}
