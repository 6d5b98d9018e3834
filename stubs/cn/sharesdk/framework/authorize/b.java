/*
 * Stand-in for the share framework (the plug-ins' host, not served): the base of the web-view
 * clients that watch the authorize page for the platform's redirect.
 */
package cn.sharesdk.framework.authorize;

import android.webkit.WebViewClient;

public class b extends WebViewClient {
	/** the authorize page */
	public g a_3;
	/** the redirect URL prefix that ends authorization */
	protected String b_3;
	/** where the result goes */
	public AuthorizeListener c;

	public b(g page) {
		a_3 = page;
		b_3 = page.a().getRedirectUri();
		c = page.listener;
	}
}
