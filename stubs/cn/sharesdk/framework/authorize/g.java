/*
 * Stand-in for the share framework (the plug-ins' host, not served): the web authorize page. It
 * shows a WebView with the client the platform's helper gives, fetches the authorize URL off the
 * UI thread and loads it; closing the page without a result reports a cancel.
 */
package cn.sharesdk.framework.authorize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.sharesdk.framework.e;

import com.mob.tools.FakeActivity;

public class g extends FakeActivity implements Handler.Callback {
	protected e a;
	AuthorizeListener listener;
	private WebView webView;
	private boolean ended;

	public void a(AuthorizeListener listener) {
		this.listener = listener;
	}

	public void a(e api) {
		a = api;
	}

	public e a() {
		return a;
	}

	public Context getContext() {
		return activity;
	}

	protected RegisterView b() {
		return new RegisterView(activity);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate() {
		RegisterView view = b();
		activity.setContentView(view);
		CookieSyncManager.createInstance(activity);
		webView = view.b();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(a.getAuthorizeWebviewClient(this));
		final Handler handler = new Handler(Looper.getMainLooper(), this);
		new Thread() {
			public void run() {
				handler.sendMessage(Message.obtain(handler, 2, a.getAuthorizeUrl()));
			}
		}.start();
	}

	public boolean handleMessage(Message msg) {
		if (msg.what != 2) {
			return false;
		}
		if (msg.obj == null) {
			ended = true;
			if (listener != null) {
				listener.onError(new Throwable("no authorize url"));
			}
			finish();
		} else {
			webView.loadUrl((String) msg.obj);
		}
		return true;
	}

	@Override
	public void finish() {
		ended = true;
		super.finish();
	}

	@Override
	public void onDestroy() {
		if (!ended && listener != null) {
			listener.onCancel();
		}
	}
}
