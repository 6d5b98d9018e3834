/*
 * Watches the authorization WebView for a URL starting with b_3, stops loading it, calls
 * a_3.finish() and parses its query into a Bundle. An error in the Bundle is reported through c as
 * a cancel or a failure, while a token starts TokenFetchThread. completeAuthorize then asks
 * RenrenApi for the token details and passes the filled Bundle to c.onComplete.
 */
package cn.sharesdk.renren;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.util.HashMap;

/**
 * WebView client that handles the redirect of the Renren authorization page.
 */

public class RenrenWebAuthorizer extends cn.sharesdk.framework.authorize.b {

	/**
	 * onPageStarted and shouldOverrideUrlLoading can both see the same redirect, so this flag lets
	 * only the first one act.
	 */
	private boolean redirectHandled;

	public RenrenWebAuthorizer(cn.sharesdk.framework.authorize.g wpm) {
		super(wpm);
	}

	private void fetchTokenIfPresent(Bundle values) {
		// Runs for every non-error redirect; when the Bundle has no access_token nothing further
		// happens and c is never called.
		CookieSyncManager.getInstance().sync();

		String token = values.getString("access_token");
		if (token != null) {
			// Fetch the result in another thread instead of the main thread.
			new TokenFetchThread(this, values).start();
		}
	}

	/**
	 * Fetches the token details for the given access token and completes
	 * the authorization.
	 *
	 * @param values basic authorization result
	 */
	final void completeAuthorize(Bundle values) {
		if (c != null) {
			try {
				String token = values.getString("access_token");
				String res = RenrenApi.getInstance(a_3.a().getPlatform()).fetchTokenInfo(token);
				// A missing "user" or "renren_token" object leaves a null map, so the following
				// get throws; the catch then turns this into c.onError.
				HashMap<String, Object> ret = new Hashon().fromJson(res);
				values.putString("oauth_token", String.valueOf(ret.get("oauth_token")));
				HashMap<String, Object> user = (HashMap<String, Object>) ret.get("user");
				values.putString("user_id", String.valueOf(user.get("id")));
				HashMap<String, Object> renren_token
						= (HashMap<String, Object>) ret.get("renren_token");
				values.putString("expires_in", String.valueOf(renren_token.get("expires_in")));
				values.putString("session_key", String.valueOf(renren_token.get("session_key")));
				values.putString("session_secret", String.valueOf(renren_token.get("session_secret")));
				c.onComplete(values);
			} catch (Exception e) {
				c.onError(e);
			}
		}
	}

	/**
	 * Invoked when the redirect URL is going to be loaded. Only the first
	 * call is handled: an error is reported as cancellation or failure,
	 * otherwise the token is fetched.
	 */
	protected void handleRedirectUrl(String url) {
		if (redirectHandled) {
			return;
		}
		redirectHandled = true;

		Bundle values = R.urlToBundle(url);
		String error = values.getString("error");
		if (error != null) {
			if (c != null) {
				// access_denied and login_denied, in any letter case, count as a cancel. Other
				// errors become a Throwable whose message combines error_description, the error
				// code and error_uri.
				if ("access_denied".equalsIgnoreCase(error) || "login_denied"
						.equalsIgnoreCase(error)) {
					c.onCancel();
				} else {
					String msg = "msg: " + values.getString("error_description")
							+ " (" + error + "), uri: " + values.getString("error_uri");
					Throwable e = new Throwable(msg);
					c.onError(e);
				}
			}
		} else {
			fetchTokenIfPresent(values);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.startsWith(b_3)) {
			// stop WebViewClient from redirecting the redirect URL.
			view.stopLoading();
			a_3.finish();
			handleRedirectUrl(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(b_3)) {
			// stop webview from redirecting to the redirect URL.
			view.stopLoading();
			a_3.finish();
			handleRedirectUrl(url);
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
