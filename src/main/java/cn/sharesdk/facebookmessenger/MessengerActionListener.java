/*
 * Wraps one share's callbacks. Cancel and error are forwarded unchanged, and the completion result
 * is rewritten. The messenger's listener is read at callback time, not captured.
 */
package cn.sharesdk.facebookmessenger;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class MessengerActionListener implements PlatformActionListener {
	final FacebookMessenger messenger;
	final Platform.ShareParams params;

	MessengerActionListener(FacebookMessenger messenger, Platform.ShareParams params) {
		this.messenger = messenger;
		this.params = params;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (messenger.listener != null) {
			messenger.listener.onCancel(platform, action);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Any incoming res is ignored, and the result map is rebuilt to hold only the original
		// ShareParams under the key "ShareParams".
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("ShareParams", params);
		if (messenger.listener != null) {
			messenger.listener.onComplete(platform, action, result);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (messenger.listener != null) {
			messenger.listener.onError(platform, action, t);
		}
	}
}
