/*
 * Receives the outcome of Pocket web authorization. Cancel and error go to the platform listener,
 * while success stores the access token and username and then calls afterRegister.
 */
package cn.sharesdk.pocket;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

/** 授权监听器 */
class PocketAuthListener implements AuthorizeListener {
	final Pocket pocket;

	PocketAuthListener(Pocket pocket) {
		this.pocket = pocket;
	}

	public void onCancel() {
		if (pocket.listener != null) {
			pocket.listener.onCancel(pocket, Platform.ACTION_AUTHORIZING);
		}
	}

	public void onComplete(Bundle values) {
		// These keys match the ones that PocketWebViewClient.parseResult puts into the Bundle from
		// the token reply.
		String token = values.getString("access_token");
		String username = values.getString("username");
		pocket.db.putToken(token);
		pocket.db.put("nickname", username);
		pocket.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}

	public void onError(Throwable e) {
		if (pocket.listener != null) {
			pocket.listener.onError(pocket, Platform.ACTION_AUTHORIZING, e);
		}
	}
}
