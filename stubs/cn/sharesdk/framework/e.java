/*
 * Stand-in for the share framework (the plug-ins' host, not served): the base of each platform's
 * web-API helper; b(listener) starts the framework's web authorization page.
 */
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.g;

public abstract class e {
	protected Platform a_3;

	public e(Platform platform) {
		a_3 = platform;
	}

	public Platform getPlatform() {
		return a_3;
	}

	protected int c() {
		return a_3.getPlatformId();
	}

	protected void b(AuthorizeListener listener) {
		g page = new g();
		page.a(listener);
		page.a(this);
		page.show(a_3.getContext(), null);
	}

	public abstract String getAuthorizeUrl();

	public abstract String getRedirectUri();

	public abstract cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(g page);
}
