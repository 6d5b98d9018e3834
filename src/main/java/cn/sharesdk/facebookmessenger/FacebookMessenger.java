/*
 * Connects Facebook Messenger to the share platform framework, and only sharing does real work.
 * Authorization succeeds as soon as the Messenger client package is installed. Every social action
 * is answered with onCancel or null. doShare picks a local image or media file and passes it, with
 * the app id, to the MessengerShareManager singleton. The manager opens MessengerShareActivity,
 * and MessengerActionListener sends the outcome back to this platform's listener.
 */
package cn.sharesdk.facebookmessenger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.b.b.f;
import cn.sharesdk.framework.utils.d;

import com.mob.tools.utils.BitmapHelper;

import java.io.File;
import java.util.HashMap;

public class FacebookMessenger extends Platform {
	public static final String NAME = FacebookMessenger.class.getSimpleName();
	/**
	 * Filled from developer info "AppId" or from network config "api_key". The share activity adds
	 * its application-id extras only when this is non-empty.
	 */
	private String appId;

	public FacebookMessenger(Context context) {
		super(context);
	}

	@Override
	protected boolean checkAuthorize(int action, Object data) {
		// The missing client is reported through the listener, and false is still returned so the
		// framework stops. With no listener the failure is silent.
		if (!isClientValid() && listener != null) {
			listener.onError(FacebookMessenger.this, action, new FacebookMessengerClientNotExistException());
		}
		return isClientValid();
	}

	@Override
	protected void doAuthorize(String[] permissions) {
		if (isClientValid()) {
			// No token exchange takes place: an installed client counts as authorized, so
			// registration completes at once with null data.
			afterRegister(Platform.ACTION_AUTHORIZING, null);
		} else if (listener != null) {
			listener.onError(FacebookMessenger.this, Platform.ACTION_AUTHORIZING, new FacebookMessengerClientNotExistException());
		}
	}

	@Override
	protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> filePathes) {
		// 不支持自定义协议，直接返回cancel
		if (listener != null) {
			listener.onCancel(FacebookMessenger.this, action);
		}
	}

	@Override
	protected void doShare(Platform.ShareParams params) {
		MessengerShareManager insatnce = MessengerShareManager.getInstance(context);
		try {
			MessengerActionListener actionListener = new MessengerActionListener(FacebookMessenger.this, params);
			int shareType = params.getShareType();
			String imageUrl = params.getImageUrl();
			String imagePath = params.getImagePath();
			String videoUrl = params.getFilePath();
			// Source order: an existing local imagePath wins, and otherwise imageUrl is
			// downloaded. Only when neither is given must the file path exist. Example: with
			// imagePath "" and imageUrl set, the image is downloaded even if a video path is also
			// present.
			if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
				if (!TextUtils.isEmpty(imageUrl)) {
					String downloadedPath = BitmapHelper.downloadBitmap(getContext(), imageUrl);
					// If the download fails, imagePath keeps its given value (possibly empty) and
					// sharing continues, so the activity falls back to the file path.
					if (!TextUtils.isEmpty(downloadedPath) && new File(downloadedPath).exists()) {
						imagePath = downloadedPath;
					}
				} else if (TextUtils.isEmpty(videoUrl) || !new File(videoUrl).exists()) {
					if (listener != null) {
						listener.onError(FacebookMessenger.this, Platform.ACTION_SHARE, new Throwable("The params of image or filePath are missing!"));
					}
					return;
				}
			}
			// The manager is a shared singleton, so platform and app id are set again before every
			// share() call.
			insatnce.setPlatform(FacebookMessenger.this, appId);
			insatnce.share(shareType, imagePath, videoUrl, actionListener);
		} catch (Throwable t) {
			d.a().d(t);
			if (listener != null) {
				listener.onError(FacebookMessenger.this, Platform.ACTION_SHARE, t);
			}
		}
	}

	@Override
	protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> rawUserList) {
		return null;
	}

	@Override
	protected f.a filterShareContent(Platform.ShareParams params, HashMap<String, Object> reqMap) {
		// Only one image source is recorded: a local path takes precedence, and the URL is used
		// only when no path is set.
		f.a data = new f.a();
		String imageUrl = params.getImageUrl();
		String imagePath = params.getImagePath();
		if (!TextUtils.isEmpty(imagePath)) {
			data.e.add(imagePath);
		} else if (!TextUtils.isEmpty(imageUrl)) {
			data.d.add(imageUrl);
		}
		return data;
	}

	@Override
	protected void follow(String account) {
		if (listener != null) {
			listener.onCancel(FacebookMessenger.this, Platform.ACTION_FOLLOWING_USER);
		}
	}

	@Override
	protected HashMap<String, Object> getBilaterals(int count, int cursor, String account) {
		return null;
	}

	@Override
	protected HashMap<String, Object> getFollowers(int count, int cursor, String account) {
		return null;
	}

	@Override
	protected HashMap<String, Object> getFollowings(int count, int page, String account) {
		return null;
	}

	@Override
	protected void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(FacebookMessenger.this, Platform.ACTION_GETTING_FRIEND_LIST);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getPlatformId() {
		return 46;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public boolean hasShareCallback() {
		return true;
	}

	@Override
	protected void initDevInfo(String name) {
		appId = getDevinfo("AppId");
	}

	@Override
	public boolean isClientValid() {
		boolean valide = false;
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws when the package is missing, so reaching the next line means
			// the client exists. Any throwable yields false.
			pm.getPackageInfo("com.facebook.orca", 0);
			valide = true;
		} catch (Throwable t) {
			d.a().d(t);
		}
		return valide;
	}

	@Override
	protected void setNetworkDevinfo() {
		appId = getNetworkDevinfo("api_key", "AppId");
	}

	@Override
	protected void timeline(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(FacebookMessenger.this, Platform.ACTION_TIMELINE);
		}
	}

	@Override
	protected void userInfor(String account) {
		if (listener != null) {
			listener.onCancel(FacebookMessenger.this, Platform.ACTION_USER_INFOR);
		}
	}

	public static class ShareParams extends Platform.ShareParams {

	}
}
