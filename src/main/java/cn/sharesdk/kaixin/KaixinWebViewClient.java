/*
 * Watches the authorization WebView for the redirect URL. When it appears, it stops loading,
 * finishes a_3 and parses the token from the URL fragment into a Bundle for c. The end flag lets
 * only the first matching URL be reported, because onPageStarted and shouldOverrideUrlLoading can
 * both see the same redirect.
 */
package cn.sharesdk.kaixin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.g;

public class KaixinWebViewClient extends b {
	/**
	 * Set on the first call to handleRedirect and never cleared, so one client reports one result.
	 */
	private boolean end;

	public KaixinWebViewClient(g webAct) {
		super(webAct);
	}

	protected void handleRedirect(String url) {
		if (!end) {
			end = true;
			if (c != null) {
				// Both names must appear somewhere in the URL. Otherwise c.onError is called with
				// no token.
				if (url.contains("access_token") && url.contains("expires_in")) {
					Bundle values = new Bundle();
					try {
						// the token parameters come in the URL fragment
						String fragment = url.substring(url.indexOf("#") + 1);
						for (String kp : fragment.split("\\&")) {
							String[] kv = kp.split("\\=");
							// A pair such as "a=b=c" splits into three parts and is dropped. For
							// "#access_token=x&expires_in=3600", the Bundle gets access_token=x
							// and expires_in=3600.
							if (kv.length == 2) {
								values.putString(kv[0], kv[1]);
							}
						}
					} catch (Throwable e) {
						c.onError(new Throwable());
						return;
					}
					c.onComplete(values);
				} else {
					c.onError(new Throwable());
				}
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The prefix match ignores case.
		if (url.toLowerCase().startsWith(b_3.toLowerCase())) {
			view.stopLoading();
			a_3.finish();
			handleRedirect(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result;
		if (url.toLowerCase().startsWith(b_3.toLowerCase())) {
			view.stopLoading();
			a_3.finish();
			handleRedirect(url);
			result = true;
		} else {
			result = super.shouldOverrideUrlLoading(view, url);
		}
		return result;
	}
}
