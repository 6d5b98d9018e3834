/*
 * Handles the outcome of Douban authorization. Cancel and error go to the platform's listener as
 * action 1. Success writes the token data into the platform's db, passes the token to DoubanApi,
 * then calls afterRegister(1, null).
 */
package cn.sharesdk.douban;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.mob.tools.utils.R;

/**
 * 行授权过程中的处理类。授权成功后的数据获取放在这里
 */
class DoubanAuthorizeListener implements AuthorizeListener {
	final Douban douban;
	final DoubanApi api;

	DoubanAuthorizeListener(Douban douban, DoubanApi doubanApi) {
		this.douban = douban;
		this.api = doubanApi;
	}

	public void onCancel() {
		if (douban.listener != null) {
			douban.listener.onCancel(douban, Platform.ACTION_AUTHORIZING);
		}
	}

	public void onComplete(Bundle values) {
		String accessToken = values.getString("access_token");
		// expires_in stays 0 when it is missing or can't be parsed. The failure is passed to the d
		// utility and the token is still stored.
		int expiresIn = 0;
		try {
			expiresIn = R.parseInt(values.getString("expires_in"));
		} catch (Throwable t) {
			cn.sharesdk.framework.utils.d.a().d(t);
		}
		String userId = values.getString("douban_user_id");
		String refreshToken = values.getString("refresh_token");

		// All four values are written before afterRegister, because later calls read them from db,
		// for example fetchFriendships falling back to db.getUserId.
		douban.db.putToken(accessToken);
		douban.db.putExpiresIn(expiresIn);
		douban.db.putUserId(userId);
		douban.db.put("refresh_token", refreshToken);

		api.setToken(accessToken);
		
		douban.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}

	public void onError(Throwable t) {
		if (douban.listener != null) {
			douban.listener.onError(douban, Platform.ACTION_AUTHORIZING, t);
		}
	}

}
