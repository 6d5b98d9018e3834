/*
 * Passes share results to story.listener, when it is set. On success it returns a copy of the
 * reply with the original ShareParams added.
 */
package cn.sharesdk.kakao.story;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class KakaoStoryShareListener implements PlatformActionListener {
	final KakaoStory story;
	final Platform.ShareParams shareParams;

	KakaoStoryShareListener(KakaoStory story, Platform.ShareParams shareParams) {
		this.story = story;
		this.shareParams = shareParams;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (story.listener != null) {
			story.listener.onCancel(platform, action);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// A fresh map, so the caller's reply map is never changed.
		HashMap<String, Object> shareRes = new HashMap<String, Object>();
		// A null reply gives a map holding only "ShareParams".
		if (res != null) {
			shareRes.putAll(res);
		}
		// Put after putAll, so it replaces any "ShareParams" key in the reply.
		shareRes.put("ShareParams", shareParams);
		if (story.listener != null) {
			story.listener.onComplete(platform, action, shareRes);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (story.listener != null) {
			story.listener.onError(platform, action, t);
		}
	}
}
