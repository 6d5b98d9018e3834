/*
 * Handles the login attempt made through KakaoStoryHelper. A "LoggedOut" result restarts
 * authorization through the delegate using story.authorizeListener. Any other result is a redirect
 * URL that goes to story.handleRedirectUrl.
 */
package cn.sharesdk.kakao.story;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class KakaoStoryLoginListener implements PlatformActionListener {
	final KakaoStory story;
	final KakaoStoryHelper delegate;

	KakaoStoryLoginListener(KakaoStory story, KakaoStoryHelper delegate) {
		this.story = story;
		this.delegate = delegate;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (story.listener != null) {
			story.listener.onCancel(platform, action);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		String redirectUrl = (String) res.get("com.kakao.sdk.talk.redirectUrl");
		// "LoggedOut" is the marker that starts a fresh authorize, not a URL.
		if (redirectUrl.equals("LoggedOut")) {
			delegate.authorize(story.authorizeListener);
		} else {
			story.handleRedirectUrl(redirectUrl);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (story.listener != null) {
			// Always reports action 1, unlike onCancel, which passes the action through.
			story.listener.onError(platform, Platform.ACTION_AUTHORIZING, t);
		}
	}
}
