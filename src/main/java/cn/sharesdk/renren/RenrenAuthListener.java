/*
 * Receives the authorization outcome: cancel and error go to the platform listener with action
 * code 1, and a completed Bundle is saved into the platform's db before afterRegister runs.
 */
package cn.sharesdk.renren;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.mob.tools.utils.R;

class RenrenAuthListener implements AuthorizeListener {

	final Renren platform;
	final RenrenApi api;

	RenrenAuthListener(Renren platform, RenrenApi api) {
		this.platform = platform;
		this.api = api;
	}

	@Override
	public void onCancel() {
		// 授权已取消
		if (platform.listener != null) {
			platform.listener.onCancel(platform, Platform.ACTION_AUTHORIZING);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		platform.db.putToken(token);
		long expiresIn = 0;
		try {
			// An expires_in that cannot be parsed is stored as 0.
			expiresIn = R.parseLong(values.getString("expires_in"));
		} catch(Throwable t) {}
		platform.db.putExpiresIn(expiresIn);
		platform.db.putUserId(values.getString("user_id"));
		String oauth2 = values.getString("oauth_token");
		platform.db.put("oauth_token", oauth2);
		// The token is set on the api as well, so requests made right after authorization use it
		// without reading db.
		api.setToken(token);
		platform.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}

	@Override
	public void onError(Throwable t) {
		if (platform.listener != null) {
			platform.listener.onError(platform, Platform.ACTION_AUTHORIZING, t);
		}
	}

}
