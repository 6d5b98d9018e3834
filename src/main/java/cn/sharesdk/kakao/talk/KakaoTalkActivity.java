/*
 * Connects a ShareSDK platform with the KakaoTalk app: it starts a KakaoTalk activity for a result
 * and turns that result into listener callbacks. setPlatformAndListener and setAction must be
 * called before onCreate, which uses the action to choose between an auth intent passed in the
 * host extras and a send intent built from a "uri" extra. onActivityResult closes the window, then
 * maps the request code back to a share or authorization outcome.
 */
package cn.sharesdk.kakao.talk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.FakeActivity;

import java.util.HashMap;
import java.util.Set;

/** KakaoTalk的界面通信窗口 */
public class KakaoTalkActivity extends FakeActivity{

	/** SSO认证请求资源标识 */
	private static final int KAKAO_TALK_AUTH_REQUEST = 1;
	/** 分享请求资源标识 */
	private static final int KAKAO_TALK_SHARE_REQUEST = 3;
	private PlatformActionListener listener;
	private Platform platform;
	private String action;

	public void setPlatformAndListener(Platform platform, PlatformActionListener listener) {
		this.platform = platform;
		this.listener = listener;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The window is finished before any callback, so it closes whatever the outcome.
		finish();
		// For sharing, every returned extra is copied into the map, and completion is reported
		// whatever the resultCode; a null intent or one without extras gives an empty map.
		if (requestCode == KAKAO_TALK_SHARE_REQUEST) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			if (data != null && data.getExtras() != null) {
				Set<String> keys = data.getExtras().keySet();
				for (String key : keys) {
					res.put(key, data.getExtras().get(key));
				}
			}
			listener.onComplete(platform, Platform.ACTION_SHARE, res);
		} else if (requestCode == KAKAO_TALK_AUTH_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle result = data.getExtras();
				String error = result.getString("com.kakao.sdk.talk.error.type");
				String redirectURL = result.getString("com.kakao.sdk.talk.redirectUrl");
				if (error == null && redirectURL != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("com.kakao.sdk.talk.redirectUrl", redirectURL);
					listener.onComplete(platform, Platform.ACTION_AUTHORIZING, res);
				} else if (error != null && error.equals("NotSupportError")) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("com.kakao.sdk.talk.redirectUrl", "LoggedOut");
					listener.onComplete(platform, Platform.ACTION_AUTHORIZING, res);
				} else {
					String errorDesc = result.getString("com.kakao.sdk.talk.error.description");
					listener.onError(platform, Platform.ACTION_AUTHORIZING,
							new Throwable(error + ";msg=" + errorDesc));
				}
			} else {
				// Any result code other than RESULT_OK counts as a cancellation.
				listener.onCancel(platform, Platform.ACTION_AUTHORIZING);
			}
		}
	}

	@Override
	public void onCreate() {
		Bundle bundle = activity.getIntent().getExtras();
		// Actions other than "auth" or "share" start nothing.
		if (action.equals("auth")) {
			Intent intent = bundle.getParcelable("intent");
			startActivityForResult(intent, KAKAO_TALK_AUTH_REQUEST);
		}else if(action.equals("share")) {
			String uri = bundle.getString("uri");
			if(!TextUtils.isEmpty(uri)) {
				Intent shareIntent =
							new Intent(android.content.Intent.ACTION_SEND, Uri.parse(uri));
				startActivityForResult(shareIntent, KAKAO_TALK_SHARE_REQUEST);
			} else {
				// With an empty or missing uri, no activity is started, and the error is reported
				// only when a listener is set.
				if(listener != null) {
					listener.onError(platform, Platform.ACTION_SHARE, new Throwable("Missing parameters"));
				}
			}
		}
	}

}
