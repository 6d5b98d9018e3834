/*
 * Forwards authorization events to the owning KakaoStory. Cancel and error reach story.listener
 * with action 1, if it is set. Completion passes the redirect URL on to handleRedirectUrl.
 */
package cn.sharesdk.kakao.story;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

class KakaoStoryAuthorizeListener implements AuthorizeListener {
	final KakaoStory story;

	KakaoStoryAuthorizeListener(KakaoStory story) {
		this.story = story;
	}

	@Override
	public void onCancel() {
		if (story.listener != null) {
			story.listener.onCancel(story, Platform.ACTION_AUTHORIZING);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		// Reads the URL under this exact Bundle key. A missing key passes null on.
		String redirectUrl = values.getString("com.kakao.sdk.talk.redirectUrl");
		story.handleRedirectUrl(redirectUrl);
	}

	@Override
	public void onError(Throwable t) {
		if (story.listener != null) {
			story.listener.onError(story, Platform.ACTION_AUTHORIZING, t);
		}
	}
}
