/*
 * Pocket platform adapter: it reads the consumer key, drives authorization through the shared
 * PocketApi instance and turns a share into a bookmark add. checkAuthorize runs before sharing and
 * pushes the consumer key into PocketApi, so doShare relies on that earlier call and never sets
 * the key itself. Friend, timeline, user-info, follow and custom-protocol requests are not
 * supported and only report a cancel to the listener.
 */
package cn.sharesdk.pocket;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.b.b.f;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * 示例：
 * <pre class="prettyprint">
 * Platform pocket = ShareSDK.getPlatform(Pocket.NAME);
 * Platform.ShareParams sp = new Platform.ShareParams();
 * sp.setTitle("分享标题");
 * sp.setTags(tags);
 * sp.setUrl(url);
 * // 执行分享
 * pocket.share(sp);
 * </pre>
 */
public class Pocket extends Platform {
	/** 平台名称 */
	public static final String NAME = Pocket.class.getSimpleName();
	/**
	 * Filled from the dev info by initDevInfo or setNetworkDevinfo, and null until one of them
	 * runs; it is copied into PocketApi on each authorize check.
	 */
	private String consumerKey;

	public Pocket(Context context) {
		super(context);
	}

	protected int getPlatformId() {
		return 26;
	}

	protected void initDevInfo(String sortId) {
		consumerKey = getDevinfo("ConsumerKey");
	}

	public String getName() {
		return NAME;
	}

	public int getVersion() {
		return 1;
	}

	protected void setNetworkDevinfo() {
		consumerKey = getNetworkDevinfo("consumer_key", "ConsumerKey");
	}

	public boolean hasShareCallback() {
		return true;
	}

	/**
	 * Returns true only when auth is valid and a non-empty token is stored. In every other case it
	 * starts innerAuthorize and returns false, so the caller must not go on.
	 */
	protected boolean checkAuthorize(int action, Object customerObj) {
		if (isAuthValid()) {
			PocketApi.getInstance(this).setConsumerKey(consumerKey);
			if (TextUtils.isEmpty(db.getToken())) {
				innerAuthorize(action, customerObj);
				return false;
			}
			return true;
		} else {
			innerAuthorize(action, customerObj);
			return false;
		}
	}

	/**
	 * Only prepares the shared PocketApi. The PocketAuthListener set here later stores the token
	 * and nickname when the web flow completes.
	 */
	protected void doAuthorize(String[] permissions) {
		PocketApi api = PocketApi.getInstance(this);
		api.setConsumerKey(consumerKey);
		api.setAuthorizeListener(new PocketAuthListener(this));
	}

	/**
	 * Unsupported: it reports a cancel with its own action code and does nothing else.
	 */
	protected void follow(String account) {
		if(listener != null){
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	protected void getFriendList(int count, int page, String users) {
		if(listener != null){
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}

	protected void timeline(int count, int page, String users) {
		if(listener != null){
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	protected void userInfor(String users) {
		if(listener != null){
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	protected HashMap<String, Object> filterFriendshipInfo(int arg0,
			HashMap<String, Object> arg1) {
		return null;
	}

	/**
	 * The url is added even when null, while the title is copied only when it is non-empty.
	 */
	protected f.a filterShareContent(Platform.ShareParams sp, HashMap<String, Object> params) {
		f.a content = new f.a();
		String url = sp.getUrl();

		content.c.add(url);
		if (!TextUtils.isEmpty(sp.getTitle())) {
			content.b = sp.getTitle();
		}
		return content;
	}

	protected void doShare(Platform.ShareParams params) {
		PocketApi api = PocketApi.getInstance(this);
		String title = params.getTitle();
		String url = params.getUrl();
		String[] tags = params.getTags();

		// A null or empty url fails at once, without any network call.
		if (TextUtils.isEmpty(url)) {
			if(listener != null){
				listener.onError(this, ACTION_SHARE, new Throwable("The param of url is necessary"));
			}
		} else {
			HashMap<String, Object> res = null;
			try {
				// Joins tags with commas, so {"news","tech"} becomes "news,tech"; null or empty
				// tags send an empty string.
				StringBuilder tagsString = new StringBuilder();
				if (tags != null && tags.length > 0) {
					for (String tag : tags) {
						if (tagsString.length() > 0) {
							tagsString.append(',');
						}

						tagsString.append(tag);
					}
				}
				res = api.addBookmark(title, url, tagsString.toString());
			} catch (Throwable t) {
				if(listener != null){
					listener.onError(this, ACTION_SHARE, t);
				}
				return;
			}

			if (res == null) {
				if(listener != null){
					listener.onError(this, ACTION_SHARE, new Throwable("response is null"));
				}
			} else if (res.containsKey("status") && String.valueOf(res.get("status")).equals("1")) {
				res.put("ShareParams", params);
				if(listener != null){
					listener.onComplete(this, ACTION_SHARE, res);
				}
			} else {
				if(listener != null){
					// Any other response is turned back into JSON and used as the error message.
					Hashon hashon = new Hashon();
					String json = hashon.fromHashMap(res);
					listener.onError(this, ACTION_SHARE, new Throwable(json));
				}
			}
		}
	}

	protected HashMap<String, Object> getFollowers(int count,
			int cursor, String account) {
		return null;
	}

	protected HashMap<String, Object> getBilaterals(int arg0, int arg1,
			String arg2) {
		return null;
	}

	protected HashMap<String, Object> getFollowings(int arg0, int arg1,
			String arg2) {
		return null;
	}

	protected void doCustomerProtocol(String url, String method, int customerAction,
			HashMap<String, Object> rawParmas, HashMap<String, String> heads) {
		if(listener != null){
			listener.onCancel(this, customerAction);
		}
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
