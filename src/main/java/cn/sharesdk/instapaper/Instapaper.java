/*
 * Connects the sharing framework's Platform contract to Instapaper. A share becomes a bookmark
 * add, a user lookup becomes a credential check, and custom calls go straight to the API. All
 * network work runs through the one shared InstapaperApi. That object must first get the consumer
 * keys from initDevInfo or setNetworkDevinfo, and then the stored token pair, which checkAuthorize
 * loads before an action proceeds. Results and failures reach the caller only through the listener
 * and are never thrown. Operations the service lacks report a cancel.
 */
package cn.sharesdk.instapaper;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Instapaper的分享接口 **/
public class Instapaper extends Platform {
	
	/** 平台标识，其值为Instapaper.class.getSimpleName() */
	public static final String NAME = Instapaper.class.getSimpleName();
	
	/**
	 * Filled by initDevInfo or setNetworkDevinfo and null until one of them runs; both are passed
	 * to the shared API in checkAuthorize and doAuthorize.
	 */
	private String consumerKey;
	private String consumerSecret;
	
	public Instapaper(Context context) {
		super(context);
	}

	/**
	 * Returns true only when the framework reports valid auth and both token and secret are
	 * stored; the shared API then gets keys and tokens before the action runs. In every other
	 * case, including a valid flag with a missing secret, it starts innerAuthorize and returns
	 * false so the caller does not run the action yet.
	 */
	protected boolean checkAuthorize(int action, Object extra) {
		if (isAuthValid()) {
			InstapaperApi api = InstapaperApi.getInstance(this);
			api.setConsumerKeys(consumerKey, consumerSecret);
			String token = db.getToken();
			String tokenSecret = db.getTokenSecret();
			if (token != null && tokenSecret != null) {
				api.setToken(token, tokenSecret);
				return true;
			}
		}
		innerAuthorize(action, extra);
		return false;
	}

	protected void doAuthorize(String[] permissions) {
		InstapaperApi api = InstapaperApi.getInstance(this);
		api.setConsumerKeys(consumerKey, consumerSecret);
		// The auth listener stores the returned tokens and loads them into this same API instance,
		// so later requests use them.
		api.authorize(new InstapaperAuthListener(this, api));
	}

	protected void doCustomerProtocol(String url, String method, int actionId, HashMap<String, Object> params,
			HashMap<String, String> files) {
		InstapaperApi api = InstapaperApi.getInstance(this);
		try {
			HashMap<String, Object> res = api.request(url, method, params, files);
			// An empty map is treated like null and reported as "response is null"; a map holding
			// error_code or error is turned back into JSON text by Hashon and used as the error
			// message.
			if (res != null && res.size() > 0) {
				if (res.containsKey("error_code") || res.containsKey("error")) {
					if (listener != null) {
						//对错误信息进行解析
						Hashon h=new Hashon();
						String msg=h.fromHashMap(res);
						listener.onError(this, actionId, new Throwable(msg));
					}
				} else {
					if (listener != null) {
						listener.onComplete(this, actionId, res);
					}
				}
			} else {
				if (listener != null) {
					listener.onError(this, actionId, new Throwable("response is null"));
				}
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(this, actionId, e);
			}
		}
	}

	protected void doShare(Platform.ShareParams shareParams) {
		InstapaperApi api = InstapaperApi.getInstance(this);
		// The result of getShortLintk is sent as the bookmark description, while the share's own
		// title and URL go as title and url.
		String title = getShortLintk(shareParams.getText(), false);
		HashMap<String, Object> res;
		try {
			res = api.addBookmark(shareParams.getUrl(), shareParams.getTitle(), title);
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		if (res == null) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new Throwable("response is null"));
			}
		} else {
			// Success is recognized only by a "fakelist" key in the parsed reply; any other reply,
			// even an empty map, is an error. On success the share params are added to the map so
			// the listener sees what was sent.
			if (res.containsKey("fakelist")) {
				// 分享成功
				res.put("ShareParams", shareParams);
				if (listener != null) {
					listener.onComplete(this, ACTION_SHARE, res);
				}
			} else {
				// 分享失败
				if (listener != null) {
					//对错误信息进行解析
					Hashon h=new Hashon();
					String msg=h.fromHashMap(res);
					listener.onError(this, ACTION_SHARE, new Throwable(msg));
				}
			}
		}
	}

	protected HashMap<String, Object> filterFriendshipInfo(int actionId, HashMap<String, Object> source) {
		return null;
	}

	/**
	 * Copies the share text and URL into the returned object. When a reply exists, it also stores
	 * String.valueOf of its id, which is the text "null" if the key is absent, and the reply
	 * itself.
	 */
	protected cn.sharesdk.framework.b.b.f.a filterShareContent(Platform.ShareParams shareParams, HashMap<String, Object> res) {
		cn.sharesdk.framework.b.b.f.a params = new cn.sharesdk.framework.b.b.f.a();
		params.b = shareParams.getText();
		params.c.add(shareParams.getUrl());
		if (res != null) {
			params.a = String.valueOf(res.get("id"));
			params.g = res;
		}
		return params;
	}

	protected void follow(String account) {
		// Instapaper并没有关注功能，直接返回取消操作
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	/**
	 * The platform keeps no social graph here, so the bilateral, follower and following lookups
	 * all return null.
	 */
	protected HashMap<String, Object> getBilaterals(int iRecPerPage, int cursor, String account) {
		return null;
	}

	protected HashMap<String, Object> getFollowers(int iRecPerPage, int cursor, String account) {
		return null;
	}

	protected HashMap<String, Object> getFollowings(int iRecPerPage, int pageNo, String account) {
		return null;
	}

	protected void getFriendList(int count, int cursor, String account) {
		// Instapaper并没有朋友关系，直接返回操作取消
		if (listener != null) {
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}

	public String getName() {
		return NAME;
	}
	
	public int getPlatformId() {
		return 25;
	}
	
	public int getVersion() {
		return 1;
	}
	
	public boolean hasShareCallback() {
		return true;
	}

	/**
	 * The argument is ignored; both keys come from the local developer info, while
	 * setNetworkDevinfo reads the same keys from the network config.
	 */
	protected void initDevInfo(String installress) {
		consumerKey = getDevinfo("ConsumerKey");
		consumerSecret = getDevinfo("ConsumerSecret");
	}

	protected void setNetworkDevinfo() {
		consumerKey = getNetworkDevinfo("consumer_key", "ConsumerKey");
		consumerSecret = getNetworkDevinfo("consumer_secret", "ConsumerSecret");
	}

	protected void timeline(int count, int cursor, String account) {
		// Instapaper并没有取微博的功能，直接返回操作取消
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	/**
	 * Reads the first entry of the verify_credentials reply and expects its value to be a list
	 * whose first element is the user map. The username is stored as nickname and user_id as the
	 * user id before onComplete. Any cast or index failure falls into the catch and is reported as
	 * an error under action 8.
	 */
	protected void userInfor(String account) {
		InstapaperApi api = InstapaperApi.getInstance(this);
		try {
			HashMap<String, Object> res = api.verifyCredentials(account);
			if (res != null && res.size() > 0) {
				Map.Entry<String, Object> users = res.entrySet().iterator().next();
				HashMap<String, ?> user = ((ArrayList<HashMap<String, ?>>) users.getValue()).get(0);
				db.put("nickname", String.valueOf(user.get("username")));
				db.putUserId(String.valueOf(user.get("user_id")));
				if (listener != null) {
					listener.onComplete(this, ACTION_USER_INFOR, res);
				}
			} else {
				if (listener != null) {
					listener.onError(this, ACTION_USER_INFOR, new Throwable("response is null"));
				}
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, e);
			}
		}

	}
	
	/**
	 * 分享参数
	 */
	public static class ShareParams extends Platform.ShareParams {

	}

}
