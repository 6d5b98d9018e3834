/*
 * Receives the outcome of the Instapaper web login and forwards cancel and error to the platform
 * listener under action 1. On success it saves the token pair and loads it into the API before
 * returning to the platform.
 */
package cn.sharesdk.instapaper;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

/** Instapaper授权回调 **/
class InstapaperAuthListener implements AuthorizeListener {
	private Instapaper platform;
	private InstapaperApi api;

	InstapaperAuthListener(Instapaper platform, InstapaperApi api) {
		this.platform = platform;
		this.api = api;
	}

	public void onCancel() {
		if (platform.listener != null) {
			platform.listener.onCancel(platform, Platform.ACTION_AUTHORIZING);
		}
	}

	public void onComplete(Bundle values) {
		String token = values.getString("oauth_token");
		String tokenSecret = values.getString("oauth_token_secret");
		// Saving before afterRegister lets a later checkAuthorize find both values and skip
		// authorization.
		platform.db.putToken(token);
		platform.db.putTokenSecret(tokenSecret);
		api.setToken(token, tokenSecret);
		platform.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}

	public void onError(Throwable t) {
		if (platform.listener != null) {
			platform.listener.onError(platform, Platform.ACTION_AUTHORIZING, t);
		}
	}
	
}
