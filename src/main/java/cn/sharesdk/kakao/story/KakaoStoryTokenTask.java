/*
 * Runnable that trades authCode for a token through KakaoAuthUtils. It saves the token and expiry
 * in story.db and only then calls afterRegister(1, null), so the follow-up sees the stored token.
 * When that fails, story.listener gets onError with action 1.
 */
package cn.sharesdk.kakao.story;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.kakao.utils.KakaoAuthUtils;

import java.util.HashMap;

class KakaoStoryTokenTask implements Runnable {
	final String authCode;
	final KakaoStoryHelper platform;
	final KakaoStory story;

	KakaoStoryTokenTask(KakaoStory story, String authCode, KakaoStoryHelper platform) {
		this.story = story;
		this.authCode = authCode;
		this.platform = platform;
	}

	@Override
	public void run() {
		HashMap<String, Object> res;
		try {
			res = KakaoAuthUtils.getAccessToken(authCode, platform.getRedirectUri(), story.appKey, story);
			story.db.putToken((String) res.get("access_token"));
			// Concatenation with "" accepts a number or a string. For example, Integer 3600 becomes
			// "3600", then 3600L.
			story.db.putExpiresIn(Long.parseLong("" + res.get("expires_in")));
		} catch (Throwable t) {
			// A failed exchange, no reply, or a reply without an expiry ends authorization here.
			if (story.listener != null) {
				story.listener.onError(story, Platform.ACTION_AUTHORIZING, t);
			}
			return;
		}
		story.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}
}
