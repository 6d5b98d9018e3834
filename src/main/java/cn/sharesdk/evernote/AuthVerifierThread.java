/*
 * Exchanges the OAuth verifier for an access token off the calling thread. It turns the reply into
 * a Bundle for the listener c, and any failure goes to that listener's onError.
 */
package cn.sharesdk.evernote;

import android.os.Bundle;

import com.mob.tools.utils.R;

import java.util.HashMap;

/** 用来接收AccessToken的线程 */
class AuthVerifierThread extends Thread {
	final EvernoteWebviewClient owner;
	final String verifier;

	AuthVerifierThread(EvernoteWebviewClient owner, String verifier) {
		this.owner = owner;
		this.verifier = verifier;
	}

	/** 该线程负责按照verifier请求AccessToken */
	@Override
	public void run() {
		try {
			// Returns the existing client, which still holds the request token that
			// getAuthorizeUrl stored.
			EvernoteClient client = EvernoteClient.getInstance(owner.platform);
			// A null reply makes the first get below throw, and that error is reported through
			// onError.
			HashMap<String, String> accessTokens = client.getAccessToken(verifier);
			// With no listener, the fetched token is dropped.
			if (owner.c != null) {
				Bundle res = new Bundle();
				res.putString("token", accessTokens.get("oauth_token"));
				res.putString("secret", accessTokens.get("oauth_token_secret"));
				// A missing or non-numeric user id leaves -1; expires below uses the same
				// fallback.
				int userId = -1;
				try {
					userId = R.parseInt(accessTokens.get("edam_userId"));
				} catch (Throwable _e) {
				}
				res.putInt("userId", userId);
				res.putString("noteStoreUrl", accessTokens.get("edam_noteStoreUrl"));
				res.putString("webApiUrlPrefix", accessTokens.get("edam_webApiUrlPrefix"));
				res.putString("shard", accessTokens.get("edam_shard"));
				long expires = -1;
				try {
					expires = R.parseLong(accessTokens.get("edam_expires"));
				} catch (Throwable _e) {
				}
				res.putLong("expires", expires);
				owner.c.onComplete(res);
			}
		} catch (final Throwable t) {
			if (owner.c != null) {
				owner.c.onError(t);
			}
		}
	}
}
