/*
 * Plugs Alipay sharing into the framework's Platform contract. Setup reads the AppId from local or
 * network developer config into appId, and doShare hands it to the AlipayApi singleton, checks the
 * client, then gives the params and listener to a ShareResponseHandler that reports the outcome
 * when the client replies. Authorization is passed on at once with no login step. Follow, user
 * info, timeline, friend list and custom protocol calls report a cancel, and friendship queries
 * return null.
 */
package cn.sharesdk.alipay.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.b.b.f;

import java.util.HashMap;

public class Alipay extends Platform {
	/** 平台自定义分享：发送 */
	public static final int ACTION_SEND = Integer.MAX_VALUE;

	/** 平台名称 */
	public static final String NAME = Alipay.class.getSimpleName();
	/**
	 * Null until initDevInfo or setNetworkDevinfo runs; doShare and isClientValid push it into the
	 * shared AlipayApi on every call, so the latest value wins there.
	 */
	private String appId;

	public Alipay(Context context) {
		super(context);
	}

	/** 获取平台ID */
	protected int getPlatformId() {
		return 50;
	}

	/** 获取平台名称 */
	public String getName() {
		return NAME;
	}

	protected void initDevInfo(String sortId) {
		appId = getDevinfo("AppId");
	}

	protected void setNetworkDevinfo() {
		appId = getNetworkDevinfo("app_id", "AppId");
	}

	protected void doAuthorize(String[] permissions) {
		// No permission request is made: authorization goes straight to afterRegister with a null
		// argument.
		afterRegister(ACTION_AUTHORIZING, null);
	}

	/**
	 * At most one image source is recorded, in the order imageUrl, imagePath, imageData; with both
	 * a URL and a Bitmap, only the URL lands in d. The map's "image" entry is the same list as d,
	 * so it stays empty when the image came from a path or a Bitmap.
	 */
	protected f.a filterShareContent(ShareParams content, HashMap<String, Object> reqMap) {
		f.a shareData = new f.a();
		String text = content.getText();
		String imageUrl = content.getImageUrl();
		String imagePath = content.getImagePath();
		Bitmap imageData = content.getImageData();
		if (!TextUtils.isEmpty(imageUrl)) {
			shareData.d.add(imageUrl);
		} else if (imagePath != null) {
			shareData.e.add(imagePath);
		} else if (imageData != null) {
			shareData.f.add(imageData);
		}
		String url = content.getUrl();
		if (url != null) {
			shareData.c.add(url);
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", content.getTitle());
		map.put("url", url);
		map.put("content", text);
		map.put("image", shareData.d);
		shareData.b = text;
		shareData.g = map;

		return shareData;
	}

	protected void doShare(ShareParams shareParams) {
		try {
			AlipayApi api = AlipayApi.getInstance();
			api.init(context, appId);

			// isClientAvailable is "installed and supported", so the two checks below pick the
			// specific cause; the generic Throwable stays only if both checks pass on this second
			// call.
			if (!api.isClientAvailable()) {
				Throwable throwable = new Throwable("The alipay is not available!");
				if (!api.isAlipayInstalled()) {
					throwable = new AlipayClientNotExistException();
				} else if (!api.isApiSupported()) {
					throwable = new AlipayNotSupportedException();
				}

				// 客户端不可用，回调失败
				if (listener != null) {
					listener.onError(this, ACTION_SHARE, throwable);
				}
				return;
			}

			ShareResponseHandler handler = new ShareResponseHandler(this);
			handler.setShareParamsAndListener(shareParams, listener);
			// Validation failures thrown inside sendShare reach the catch below as onError;
			// success or cancel arrives later through ShareResponseHandler.
			api.sendShare(handler);
		} catch (Throwable t) {
			// 分享失败
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}
		}
	}

	protected void doCustomerProtocol(String url, String method, int action,
			HashMap<String, Object> params, HashMap<String, String> files) {
		if (listener != null) {
			listener.onCancel(this, action);
		}
	}

	/**
	 * Re-initialises the singleton so the check runs with this platform's context and appId.
	 */
	public boolean isClientValid() {
		AlipayApi api = AlipayApi.getInstance();
		api.init(context, appId);
		return api.isClientAvailable();
	}

	public boolean hasShareCallback() {
		return true;
	}

	@Override
	protected boolean checkAuthorize(int action, Object arg) {
		return true;
	}

	protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> res) {
		return null;
	}

	@Override
	protected void follow(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	@Override
	protected void userInfor(String paramString) {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	@Override
	protected HashMap<String, Object> getBilaterals(int count, int page, String account) {
		return null;
	}

	@Override
	protected HashMap<String, Object> getFollowers(int count, int page, String account) {
		return null;
	}

	@Override
	protected HashMap<String, Object> getFollowings(int count, int page, String account) {
		return null;
	}

	@Override
	protected void timeline(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	@Override
	protected void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}

	public int getVersion() {
		return 1;
	}

}
