/*
 * Instapaper auth page. It keeps the WebView from the register view, and for message 2 carrying
 * the authorize URL it loads LoginPage's form in its place. Other URLs under message 2 go to the
 * superclass, while every other message returns false without reaching it.
 */
package cn.sharesdk.instapaper;

import android.os.Message;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.RegisterView;
import cn.sharesdk.framework.authorize.g;

/** Instapaper专属授权页面 **/
public class InstapaperAuthActivity extends g {
	private WebView webView;
	
	protected RegisterView b() {
		RegisterView rView=super.b();
		webView = rView.b();
		return rView;
	}
	
	public boolean handleMessage(Message msg) {
		boolean ret=false;
        switch (msg.what) {
            case 2: {
            	String url = (String) msg.obj;
            	if (a.getAuthorizeUrl().equals(url)) {
            		String html=LoginPage.loginPage(getContext());
            		webView.loadData(html,"text/html; charset=UTF-8",null);
            		ret=true;
            	} else {
            		ret=super.handleMessage(msg);
            	}
            }break;
            default:
            	ret=false;
            	break;
        }
		return ret;
	}
}
