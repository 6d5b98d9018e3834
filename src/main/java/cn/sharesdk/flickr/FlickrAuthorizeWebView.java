/*
 * Web-view client for the Flickr authorization page. A URL starting with b_3 stops loading and
 * finishes a_3, and its oauth_verifier is processed on a CallbackThread. handleResult exchanges
 * the verifier through FlickrHelper and parses the reply into a Bundle for c's onComplete, or
 * calls onError.
 */
package cn.sharesdk.flickr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;

import com.mob.tools.utils.R;

import java.net.URLDecoder;

public class FlickrAuthorizeWebView extends cn.sharesdk.framework.authorize.b {
	private int retryCount;
	private boolean completed;

	public FlickrAuthorizeWebView(g helper) {
		super(helper);
	}

	// 只处理一次，把 "key=value&..." 格式的结果解析成 Bundle 回调
	final synchronized void handleResult(String data) {
		// The flag makes later calls no-ops, so a second redirect cannot deliver the result twice.
		if (!completed) {
			completed = true;
			FlickrHelper helper = FlickrHelper.getInstance(a_3.a().getPlatform());
			data = helper.getAccessToken(data);
			if (data != null && data.length() > 0) {
				// Pairs without "=" are skipped, and "a=b=c" stores only "b" under "a". Example:
				// "k=x&s=y" yields two entries.
				String[] dataArr = URLDecoder.decode(data).split("&");
				Bundle bundle = new Bundle();
				for (String pair : dataArr) {
					if (pair != null) {
						String[] kv = pair.split("=");
						if (kv.length >= 2) {
							bundle.putString(kv[0], kv[1]);
						}
					}
				}
				if (bundle != null && bundle.size() > 0) {
					if (c != null) {
						c.onComplete(bundle);
					}
				} else {
					if (c != null) {
						c.onError(new Throwable());
					}
				}
			} else {
				if (c != null) {
					c.onError(new Throwable());
				}
			}
		}
	}

	protected void handleRedirect(String respUrl) {
		// 取出 oauth_verifier，在后台线程中处理
		Bundle resMap = R.urlToBundle(respUrl);
		// A missing parameter becomes the string "null" rather than null.
		String verifCodeTemp = String.valueOf(resMap.get("oauth_verifier"));
		new CallbackThread(this, verifCodeTemp).start();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.startsWith(b_3)) {
			view.stopLoading();
			a_3.finish();
			handleRedirect(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	// 出错时重新加载，最多重试到第5次
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The counter is never reset, so errors cause four reloads in total over the view's
		// lifetime.
		retryCount = retryCount + 1;
		if (retryCount < 5) {
			String msg = description + " (" + errorCode + "): " + failingUrl;
			cn.sharesdk.framework.utils.d.a().d(new Throwable(msg));
			cn.sharesdk.framework.utils.d.a().d("Retrying, count = " + retryCount);
			view.loadUrl(failingUrl);
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean flag;
		// The same check runs in onPageStarted, so either callback can catch the redirect.
		// Returning true keeps the view from loading it.
		if (url.startsWith(b_3)) {
			view.stopLoading();
			a_3.finish();
			handleRedirect(url);
			flag = true;
		} else {
			flag = super.shouldOverrideUrlLoading(view, url);
		}
		return flag;
	}
}
