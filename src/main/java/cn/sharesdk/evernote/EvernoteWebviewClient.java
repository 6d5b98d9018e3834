/*
 * Watches the authorization page for the redirect and pulls out oauth_verifier. It then starts
 * AuthVerifierThread to get the access token, or reports a cancel when no verifier is present.
 */
package cn.sharesdk.evernote;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.R;

/** Evernote授权Web页面客户端 */
public class EvernoteWebviewClient extends cn.sharesdk.framework.authorize.b {
	Platform platform;

	/** 默认构造函数 */
	public EvernoteWebviewClient(cn.sharesdk.framework.authorize.g webpage) {
		super(webpage);
		// Kept so the token thread can reach the same EvernoteClient instance.
		platform = webpage.a().getPlatform();
	}

	/** 页面被重定向 */
	protected void onRedirect(String url) {
		// The verifier comes from the redirect URL's query; a refused authorization carries none.
		String ret = R.urlToBundle(url).getString("oauth_verifier");
		if (TextUtils.isEmpty(ret)) {
			if (c != null) {
				c.onCancel();
			}
		} else {
			// The token exchange does network work, so it runs on its own thread.
			new AuthVerifierThread(this, ret).start();
		}
	}

	/** 重写底类的方法，onRedirect(String url)获取oauth_verifier，然后异步获取AccessToken */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		// Only URLs that begin with b_3 are handled; loading stops and a_3 is finished before the
		// redirect is processed.
		if(url.startsWith(b_3)) {
			webview.stopLoading();
			a_3.finish();
			onRedirect(url);
			return true;
		}

		return super.shouldOverrideUrlLoading(webview, url);
	}
}
