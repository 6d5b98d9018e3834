/*
 * Watches the authorization WebView for Douban's redirect. The first redirect is acted on once: a
 * refusal reports a cancel, another error an error, and a code is exchanged for the token on a
 * background thread, whose values go to the listener.
 */
package cn.sharesdk.douban;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.util.HashMap;

class DoubanWebViewClient extends cn.sharesdk.framework.authorize.b {
	private boolean handled;

	DoubanWebViewClient(g page) {
		super(page);
	}

	private boolean intercept(WebView view, String url) {
		if (url == null || !url.startsWith(b_3)) {
			return false;
		}
		view.stopLoading();
		a_3.finish();
		if (!handled) {
			handled = true;
			handleRedirect(url);
		}
		return true;
	}

	private void handleRedirect(String url) {
		Bundle values = R.urlToBundle(url);
		final String code = values.getString("code");
		String error = values.getString("error");
		if (c == null) {
			return;
		}
		if ("access_denied".equals(error)) {
			c.onCancel();
		} else if (error != null || code == null) {
			c.onError(new Throwable(String.valueOf(error)));
		} else {
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> res = new Hashon().fromJson(DoubanApi.getInstance(a_3.a().getPlatform()).requestToken(code));
						Bundle token = new Bundle();
						token.putString("access_token", String.valueOf(res.get("access_token")));
						token.putString("expires_in", String.valueOf(R.parseInt(String.valueOf(res.get("expires_in")))));
						token.putString("douban_user_id", String.valueOf(res.get("douban_user_id")));
						token.putString("refresh_token", String.valueOf(res.get("refresh_token")));
						c.onComplete(token);
					} catch (Throwable t) {
						c.onError(t);
					}
				}
			}.start();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!intercept(view, url)) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return intercept(view, url) || super.shouldOverrideUrlLoading(view, url);
	}
}
