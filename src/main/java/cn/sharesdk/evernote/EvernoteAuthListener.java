/*
 * Receives the outcome of the authorize flow. On success it stores the token, secret, expiry, user
 * id and the note store and web API URLs in the platform db, then lets the platform finish
 * authorizing. Errors and cancels go to the platform's listener when one is set.
 */
package cn.sharesdk.evernote;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

class EvernoteAuthListener implements AuthorizeListener {
	final Evernote evernote;

	EvernoteAuthListener(Evernote evernote) {
		this.evernote = evernote;
	}

	@Override
	public void onComplete(Bundle values) {
		evernote.db.putToken(values.getString("token"));
		evernote.db.putTokenSecret(values.getString("secret"));
		long expires = values.getLong("expires");
		// expires is treated as an absolute time in milliseconds and stored as the time remaining;
		// 0 or a missing key leaves the stored expiry untouched.
		if (expires > 0) {
			evernote.db.putExpiresIn(expires - System.currentTimeMillis());
		}

		evernote.db.putUserId(String.valueOf(values.getInt("userId")));
		evernote.db.put("notestoreUrl", values.getString("noteStoreUrl"));
		evernote.db.put("webApiUrlPrefix", values.getString("webApiUrlPrefix"));
		evernote.afterRegister(Platform.ACTION_AUTHORIZING, null);
	}

	@Override
	public void onError(Throwable t) {
		if (evernote.listener != null) {
			evernote.listener.onError(evernote,
					Platform.ACTION_AUTHORIZING, t);
		}
	}

	@Override
	public void onCancel() {
		if (evernote.listener != null) {
			evernote.listener.onCancel(evernote,
					Platform.ACTION_AUTHORIZING);
		}
	}
}
