/*
 * Holds the last platform and app id set on it. For each share it builds a fresh
 * MessengerShareActivity with them and shows it. setPlatform must run before share, or the
 * activity receives nulls.
 */
package cn.sharesdk.facebookmessenger;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Messenger分享调度类
 */
public class MessengerShareManager {
	private static MessengerShareManager instance;
	private Context context;
	private Platform platform;
	private String appId;

	private MessengerShareManager(Context context) {
		this.context = context;
	}

	public static MessengerShareManager getInstance(Context context) {
		// Created lazily once. Later calls ignore their context, so the first caller's context is
		// used for every share.
		if (instance == null) {
			instance = new MessengerShareManager(context);
		}
		return instance;
	}

	public void share(int type, String imagePath, String fileUrl, PlatformActionListener listener) {
		MessengerShareActivity activity = new MessengerShareActivity();
		activity.setPlatformInfo(platform, appId);
		activity.setListener(listener);
		activity.setShareData(type, imagePath, fileUrl);
		activity.show(context, null);
	}

	/**
	 * 设置平台和appId
	 * @param appId 应用ID
	 */
	public void setPlatform(Platform platform, String appId) {
		this.appId = appId;
		this.platform = platform;
	}

}
