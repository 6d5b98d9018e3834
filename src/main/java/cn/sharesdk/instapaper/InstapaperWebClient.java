/*
 * Gives the auth WebView a credential form. A navigation carrying the marker string is stopped,
 * and its u and p query values are handed to TokenFetchTask. The token reply is later split by
 * parseParams into a Bundle for the auth listener. All other URLs go to the base client.
 */
package cn.sharesdk.instapaper;

import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;

import com.mob.tools.utils.R;

/** Instapaper分平台又重写了授权页面的webview */
public class InstapaperWebClient extends cn.sharesdk.framework.authorize.b {

    public InstapaperWebClient(g auth) {
		super(auth);
	}
	
	public void requestToken(WebView webView, String username, String pwd) {
		new TokenFetchTask(this, username,pwd, webView).execute(username, pwd);
	}
	
	/**
	 * Splits on & and then on =, and skips pairs without a value, so "oauth_token=a&x" yields one
	 * entry. If nothing survives, the listener gets onError with an empty Throwable.
	 */
	public void parseParams(String paramStr) {
		String[] params = paramStr.split("&");
		Bundle data = new Bundle();
		for (String str : params) {
			if (str == null) {
				continue;
			}
			String[] entry = str.split("=");
			if (entry.length < 2) {
				continue;
			}
			data.putString(entry[0], entry[1]);
		}
		
		if(data.size() <= 0){
			if (c != null) {
				c.onError(new Throwable());
			}
		}else{
			if (c != null) {
				c.onComplete(data);
			}
		}
	}
	
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (url.contains("ID_SIGN=OWELJSFPWECSFEW")) {
			webView.stopLoading();
			Bundle b = R.urlToBundle(url);
			String username=b.getString("u");
			String pwd=b.getString("p");
			requestToken(webView,username,pwd);
			return true;
		}
		
		return super.shouldOverrideUrlLoading(webView, url);
	}
}
