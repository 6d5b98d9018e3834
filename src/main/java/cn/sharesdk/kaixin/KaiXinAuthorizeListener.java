/*
 * Receives the outcome of the OAuth flow started by KaiXin.doAuthorize: errors and cancellation
 * are forwarded to the platform listener with action 1. On success it stores the token, expiry and
 * refresh token in the platform db, sets the token on the platform's api, and then calls
 * afterRegister.
 */
package cn.sharesdk.kaixin;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.mob.tools.utils.R;

class KaiXinAuthorizeListener implements AuthorizeListener {
	final KaiXin kaixin;
	
	KaiXinAuthorizeListener(KaiXin kaixin) {
		this.kaixin = kaixin;
	}
	
	@Override
	public void onError(Throwable e) {
		if (kaixin.listener != null) {
			kaixin.listener.onError(kaixin, Platform.ACTION_AUTHORIZING, e);
		}
	}
	
	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		kaixin.db.putToken(token);
		long expiresIn = 0;
		try{
			// A missing or non-numeric expires_in is stored as 0.
			expiresIn = R.parseLong(values.getString("expires_in"));
		} catch(Throwable t) {
			expiresIn = 0;
		}
		kaixin.db.putExpiresIn(expiresIn);
		
		String refreshToken = values.getString("refresh_token");
		kaixin.db.put("refresh_token", refreshToken);
		
		kaixin.api.setAccessToken(token);
		// 回调authorize方法
		kaixin.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}
	
	@Override
	public void onCancel() {
		if (kaixin.listener != null) {
			kaixin.listener.onCancel(kaixin, Platform.ACTION_AUTHORIZING);
		}
	}
}
