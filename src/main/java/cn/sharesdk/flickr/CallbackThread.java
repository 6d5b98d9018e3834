/*
 * Calls the web view's handleResult with the stored string on a thread of its own, and hands any
 * Throwable to d.a().d so it never escapes run.
 */
package cn.sharesdk.flickr;

import cn.sharesdk.framework.utils.d;

/** 在后台线程中处理结果 */
class CallbackThread extends Thread {
	final FlickrAuthorizeWebView webview;
	final String res;
	
	CallbackThread(FlickrAuthorizeWebView webview, String res) {
		this.webview = webview;
		this.res = res;
	}
	
	@Override
	public void run() {
		try {
			webview.handleResult(res);
		} catch(Throwable t) {
			d.a().d(t);
		}
	}
}
