/*
 * Stand-in for the share framework (the plug-ins' host, not served): the authorize page's view,
 * holding its WebView.
 */
package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class RegisterView extends LinearLayout {
	private final WebView webView;

	public RegisterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		webView = new WebView(context);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public WebView b() {
		return webView;
	}
}
