/*
 * Watches the authorization WebView for the redirect URL and closes it when that URL appears. On a
 * background thread it then trades the request code for an access token and passes the parsed
 * result to the auth listener.
 */
package cn.sharesdk.pocket;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;

public class PocketWebViewClient extends cn.sharesdk.framework.authorize.b {
	/**
	 * Set on the first matching URL, so the two callbacks that check each load start the token
	 * exchange only once.
	 */
	private boolean redirectFound = false;
	private boolean resultSent;

	public PocketWebViewClient(g activity) {
		super(activity);
	}

	private boolean shouldInterceptUrl(WebView view, String url) {
		boolean intercepted = false;
		if (url != null && url.startsWith(b_3) && !redirectFound) {
			redirectFound = true;
			view.stopLoading();
			a_3.finish();
			new AuthResultThread(this).start();
			intercepted = true;
		}
		return intercepted;
	}

	/**
	 * The url argument is not read; the token comes from PocketApi.requestAccessToken. Its
	 * form-encoded reply, such as "access_token=abc&username=joe", becomes a Bundle with two
	 * entries, and pairs without a value are dropped.
	 */
	protected void parseResult(String url) {
		if (!resultSent) {
			resultSent = true;
			PocketApi api = PocketApi.getInstance(a_3.a().getPlatform());
			String result = api.requestAccessToken();
			if (result != null && result.length() > 0) {
				String[] values = result.split("&");
				Bundle bundle = new Bundle();
				for (String kv : values) {
					if (kv != null) {
						String[] kvSet = kv.split("=");
						if (kvSet.length >= 2) {
							bundle.putString(kvSet[0], kvSet[1]);
						}
					}
				}

				if (bundle.size() <= 0) {
					if (c != null) {
						c.onError(new Throwable(result));
					}
				} else {
					if (c != null) {
						c.onComplete(bundle);
					}
				}
			} else {
				if (c != null) {
					c.onError(new Throwable());
				}
			}
		}
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!shouldInterceptUrl(view, url)) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		return true;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!shouldInterceptUrl(view, url)) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
