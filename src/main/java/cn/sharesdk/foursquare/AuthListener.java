/*
 * Receives the outcome of Foursquare authorization. On success the bundle's access_token is saved
 * to db and to the shared api, and then afterRegister(1, null) runs. Cancel and error are
 * forwarded to the platform listener with action code 1.
 */
package cn.sharesdk.foursquare;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

/** 授权回调监听器 */
class AuthListener implements AuthorizeListener {
	final FourSquare platform;

	AuthListener(FourSquare platform) {
		this.platform = platform;
	}

	@Override
	public void onCancel() {
		if (platform.listener != null) {
			platform.listener.onCancel(platform, Platform.ACTION_AUTHORIZING);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		platform.db.putToken(token);
		platform.api.setAccessToken(token);

		platform.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}

	@Override
	public void onError(Throwable t) {
		if (platform.listener != null) {
			platform.listener.onError(platform, Platform.ACTION_AUTHORIZING, t);
		}
	}
}
