/*
 * Intercepts the authorization redirect in the web view and turns it into a token or an error. A
 * redirect with "code" starts YouDaoTokenThread, which exchanges the code and calls
 * handleAuthJson. Results go to c when it is set.
 */
package cn.sharesdk.youdao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.util.HashMap;
import java.util.Map;

/**  
 * 授权webview，重写了shouldOverrideUrlLoading来获取最后一步回调的response，直接拦截
 */
public class YouDaoWebviewClient extends cn.sharesdk.framework.authorize.b {

	/**
	 * Set on the first redirect so later ones are ignored, since onPageStarted and
	 * shouldOverrideUrlLoading can both see the same URL.
	 */
	private boolean tokenReceived;
	
	public YouDaoWebviewClient(g activity) {
		super(activity);
	}

	final void handleAuthJson(String response) {
		HashMap<String, Object> res = new Hashon().fromJson(response);
		// A reply with neither token key is an error; otherwise every entry is copied as a string,
		// so YouDaoAuthListener can read either key.
		if (!res.containsKey("accessToken") && !res.containsKey("access_token")) {
			if (c != null) {
				c.onError(new Throwable());
			}
			return ;
		}
		
		Bundle values = new Bundle();
		for (Map.Entry<String, Object> e : res.entrySet()) {
			values.putString(e.getKey(), String.valueOf(e.getValue()));
		}
		
		if (c != null) {
			c.onComplete(values);
		}
	}
	
	protected void handleRedirectUrl(String url) {
		if (!tokenReceived) {
			tokenReceived = true;
		} else {
			return;
		}
		
		Bundle values = R.urlToBundle(url);
		
		if (values.containsKey("error")) {
			String error = values.getString("error");
			if (c != null) {
				c.onError(new Throwable(error));
			}
			return;
		}

		if(values.containsKey("code")) {
			String code = values.getString("code");
			// The exchange is a network call, so it runs on its own thread instead of the web
			// view's callback thread.
			new YouDaoTokenThread(this, code).start();
		} else {
			if (c != null) {
				c.onError(new Throwable());
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.startsWith(b_3)) {
			view.stopLoading();
			a_3.finish();
			handleRedirectUrl(url);
		} else if (url.startsWith("https://note.youdao.com/oauth")) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps the web view from loading any URL that is neither the redirect nor
		// a production OAuth page.
		boolean ret = true;
		if (url.startsWith(b_3.toLowerCase())) {
			view.stopLoading();
			a_3.finish();
			handleRedirectUrl(url);		
		} else if (url.startsWith("https://note.youdao.com/oauth")) {
			ret = super.shouldOverrideUrlLoading(view, url);
		}
		return ret;
	}
}
