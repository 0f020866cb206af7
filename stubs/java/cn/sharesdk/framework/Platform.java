// Stand-in for the social SDK's Platform: sign-in (the user named by system property sharesdk.nickname) and share, answered by a post to the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener mListener;

	public static class ShareParams {
		private String mTitle;
		private String mText;
		private String mSite;

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setText(String text) {
			mText = text;
		}

		public String getText() {
			return mText;
		}

		public void setSite(String site) {
			mSite = site;
		}

		public String getSite() {
			return mSite;
		}
	}

	public abstract String getName();

	// the platform's user-info answer for the signed-in user
	protected abstract HashMap<String, Object> userInfo(String nickname);

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void showUser(String account) {
		final String nickname = System.getProperty("sharesdk.nickname");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (nickname == null || nickname.length() == 0) {
					mListener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException(getName() + ": no signed-in user"));
				} else {
					mListener.onComplete(Platform.this, ACTION_USER_INFOR, userInfo(nickname));
				}
			}
		});
	}

	/**
	 * Every share succeeds in this stub: onComplete gets the title, text and site on the main
	 * thread. A real platform sends the share over the network and can end in onError or onCancel.
	 */
	public void share(final ShareParams params) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("title", params.getTitle());
				res.put("text", params.getText());
				res.put("site", params.getSite());
				mListener.onComplete(Platform.this, ACTION_SHARE, res);
			}
		});
	}
}
