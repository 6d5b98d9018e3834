/*
 * Watches the authorization web view for a URL that starts with the inherited field b, compared
 * case-insensitively. That page is stopped and a.finish() is called. The URL's fragment pairs then
 * go to c.onComplete as a Bundle, or an empty Throwable goes to c.onError.
 */
package cn.sharesdk.foursquare;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;

public class AuthWebClient extends cn.sharesdk.framework.authorize.b {
	private boolean handled;

	public AuthWebClient(g activity) {
		super(activity);
	}

	protected void handleRedirect(String url) {
		// Both overrides call this method, so the flag limits handling to the first call, and
		// later calls do nothing.
		if (!handled) {
			handled = true;
			
			if (!url.contains("access_token")) {
				if (c != null) {
					c.onError(new Throwable());
				}
				return;
			}

			Bundle b = new Bundle();
			try {
				// Pairs are read after '#'; with no '#', indexOf gives -1 and the whole URL is
				// parsed. "#access_token=T&x=1" yields access_token=T and x=1, while a pair like
				// "a=b=c" has three parts and is dropped.
				url = url.substring(url.indexOf('#')+1);
				for (String param : url.split("&")) {
					String[] parts = param.split("=");
					if (parts.length == 2) {
						b.putString(parts[0], parts[1]);
					}
				}
			} catch (Throwable t) {
				if (c != null) {
					c.onError(new Throwable());
				}
				return;
			}

			if (c != null) {
				c.onComplete(b);
			}
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.toLowerCase().startsWith(b_3.toLowerCase())) {
			view.stopLoading();
			a_3.finish();
			handleRedirect(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
 		if (url.toLowerCase().startsWith(b_3.toLowerCase())) {
			view.stopLoading();
			a_3.finish();
			handleRedirect(url);
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
