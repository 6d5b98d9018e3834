/*
 * Implements the Douban platform on top of Platform, doing all network work through the instance
 * returned by DoubanApi.getInstance(this). Keys and redirect URI come from initDevInfo or
 * setNetworkDevinfo and are passed to that instance before authorizing or reusing a stored token.
 * doAuthorize hands it a DoubanAuthorizeListener, which stores the token in db. userInfor, doShare
 * and doCustomerProtocol each send a request through DoubanApi, parse the reply with Hashon, and
 * treat a null map or a "code" key as an error for the listener. Friend lists go through fetchFriendships and filterFriendshipInfo,
 * while getFriendList, follow and timeline only report a cancel.
 */
package cn.sharesdk.douban;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.b.b.f;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 豆瓣分享平台接口的实现类
 * */
public class Douban extends Platform {
	/** 授权、分享必要的参数*/
	private String apiKey, secret, redirectUri;

	/**
	 * Douban.class.getSimpleName() gives "Douban", which getName returns.
	 */
	public static final String NAME = Douban.class.getSimpleName();
	
	public Douban(Context context) {
		super(context);
	}
	
	/** 检查授权，true为已经授权，false为未授权（此时开始授权）*/
	protected boolean checkAuthorize(int action, Object customInterface) {
		// With valid stored auth, the DoubanApi instance gets the keys, the redirect URI and the saved
		// token before true lets the caller carry on with the action.
		if (isAuthValid()) {
			DoubanApi douban = DoubanApi.getInstance(this);
			douban.setAppKeys(apiKey, secret);
			douban.setRedirectUri(redirectUri);
			douban.setToken(db.getToken());
			return true;
		} else {
			// Without valid auth, authorization starts for the pending action, and false tells the
			// caller not to run it now.
			innerAuthorize(action, customInterface);
			return false;
		}
	}

	/** 开启授权*/
	protected void doAuthorize(String[] permissions) {
		DoubanApi douban = DoubanApi.getInstance(this);
		douban.setAppKeys(apiKey, secret);
		douban.setRedirectUri(redirectUri);
		douban.setPermissions(permissions);
		// The listener gets this platform and the same DoubanApi instance, so on success it can fill
		// db and pass the token to it.
		douban.authorize(new DoubanAuthorizeListener(this, douban));
	}
	
	/** 获取用户资料*/
	protected void userInfor(String httpUrl) {
		try {
			DoubanApi douban = DoubanApi.getInstance(this);
			// The same call is made whether or not httpUrl is null, and the text it returns is
			// parsed as a JSON map.
			String response = douban.getUserInfo(httpUrl);
			Hashon hashon = new Hashon();
			HashMap<String, Object> resp = hashon.fromJson(response);
			if (resp == null) {
				if (listener != null) {
					listener.onError(this, ACTION_USER_INFOR, new Throwable(" response is null"));
				}
				return;
			}
			// A top-level "code" key marks an error reply, and the raw response text becomes the
			// error message.
			if (resp.containsKey("code")) {
				if (listener != null) {
					listener.onError(this, ACTION_USER_INFOR, new Throwable(response));
				}
				return;
			}
			// Profile fields are cached in db only for the default request (null httpUrl). Custom
			// URLs just pass the map on to the listener.
			if (httpUrl == null) {
				db.put("nickname", String.valueOf(resp.get("name")));
				db.put("snsUserUrl", String.valueOf(resp.get("alt")));
				// The avatar falls back from large_avatar to avatar to small_avatar. "icon" is
				// written only when one of them is non-empty, so otherwise that db key is left
				// untouched.
				String icon = (String) resp.get("large_avatar");
				if (TextUtils.isEmpty(icon)) {
					icon = (String) resp.get("avatar");
					if (TextUtils.isEmpty(icon)) {
						icon = (String) resp.get("small_avatar");
					}
				}
				if (!TextUtils.isEmpty(icon)) {
					db.put("icon", icon);
				}
				db.put("resume", (String) resp.get("desc"));
				// The string form of "created", which is "null" when the field is absent, goes
				// through R.strToDate and is stored as text.
				String snsregat = String.valueOf(R.strToDate(String.valueOf(resp.get("created"))));
				db.put("snsregat", snsregat);
			}
			if (listener != null) {
				listener.onComplete(this, ACTION_USER_INFOR, resp);
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, t);
			}
		}
	}
	
	/** 分享文字及图片*/
	protected void doShare(Platform.ShareParams shareParams) {
		DoubanApi douban = DoubanApi.getInstance(this);
		try {
			String text = shareParams.getText();
			text = getShortLintk(text, false);
			String notes = shareParams.getImagePath();
			String remoteImg = shareParams.getImageUrl();
			
			// With no local image path but a remote URL, the image is downloaded and its local
			// path is used. If the file is missing, notes stays empty.
			if (TextUtils.isEmpty(notes) && !TextUtils.isEmpty(remoteImg)) {
				String localImg = BitmapHelper.downloadBitmap(getContext(), remoteImg);
				File file = new File(localImg);
				if (file.exists()){
					notes = file.getAbsolutePath();
				}
			}
			String res = douban.updateStatus(text, notes);
			Hashon hashon = new Hashon();
			HashMap<String, Object> resp = hashon.fromJson(res);
			if (resp == null) {
				if (listener != null) {
					listener.onError(this, ACTION_SHARE, new Throwable(" response is null"));
				}
				return;
			}
			if (resp.containsKey("code")) {
				if (listener != null) {
					listener.onError(this, ACTION_SHARE, new Throwable(res));
				}
				return;
			}
			
			// The original params go into the reply map, so the listener receives both the reply
			// and what was shared.
			resp.put("ShareParams", shareParams);
			if (listener != null) {
				listener.onComplete(this, ACTION_SHARE, resp);
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}
		}
	}

	/** 获取好友列表*/
	protected void getFriendList(int count, int page, String cursor) {
		// Friend lists by page are not supported here: cancel is reported at once for action 2.
		if (listener != null) {
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}

	/** 跟随*/
	protected void follow(String uid) {
		// Following is not supported: cancel is reported for action 6.
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	/** 获取timelines*/
	protected void timeline(int count, int page, String cursor) {
		// Timelines are not supported: cancel is reported for action 7.
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	/**
	 * 
	 * @param action 此处的action为关注列表（2）、好友列表（10）或粉丝列表（11）
	 * @param orginalObj 原始数据
	 * @return 格式化后的数据（主要对非授权的原始数据进行统一化处理，使定义的key一致）
	 */
	protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> orginalObj) {
		// The result carries a type tag, the platform id 5 and the authorized user's id, plus a
		// list of users with fixed keys.
		HashMap<String, Object> fakeObj = new HashMap<String, Object>();
		switch(action) {
			case ACTION_GETTING_FRIEND_LIST:
				fakeObj.put("type", "FOLLOWING");   //关注列表标志
				break;
			case 11:
				fakeObj.put("type", "FOLLOWERS");   //粉丝列表标志
				break;
			case 10:
				fakeObj.put("type", "FRIENDS"); //好友列表标志
				break;
			// Any other action gives null before the reply is looked at.
			default: 
				return null;
		}
		
		fakeObj.put("snsplat", this.getPlatformId());
		fakeObj.put("snsuid", db.getUserId());
		Object fakeReosponseObj = orginalObj.get("fakelist");
		// The result is null when the reply has no "fakelist", or when that list holds no non-null
		// entries.
		if (fakeReosponseObj == null) {
			fakeObj = null;
		} else {
			ArrayList<HashMap<String, Object>> objList = null;
			ArrayList fakelist = (ArrayList) fakeReosponseObj;   
			if (fakelist.size() > 0) {
				objList = new ArrayList<HashMap<String, Object>>();
				for (HashMap<String, Object> obj : (ArrayList<HashMap<String, Object>>)fakelist) {
					if (obj == null) {
						continue;
					}
					
					HashMap<String, Object> user = new HashMap<String, Object>();
					// Every field goes through String.valueOf, so a missing "url" is stored as the
					// string "null" rather than left out.
					user.put("snsuid", String.valueOf(obj.get("id")));
					user.put("nickname", String.valueOf(obj.get("screen_name")));
					user.put("snsUserUrl", String.valueOf(obj.get("url")));
					
					// The avatar falls back from large_avatar to icon_avatar to small_avatar. The
					// middle key differs from the one userInfor reads.
					String icon = (String) obj.get("large_avatar");
					if (TextUtils.isEmpty(icon)) {
						icon = (String) obj.get("icon_avatar");
						if (TextUtils.isEmpty(icon)) {
							icon = (String) obj.get("small_avatar");
						}
					}
					if (!TextUtils.isEmpty(icon)) {
						user.put("icon", icon);
					}
					user.put("resume", String.valueOf(obj.get("description")));
					user.put("snsregat", String.valueOf(R.strToDate(String.valueOf(obj.get("created_at")))));
					objList.add(user);
				}
			}
			
			if (objList == null || objList.size() <= 0) {
				fakeObj = null;
			} else {
				// nextCursor is always the fixed value "0_true", and no cursor is read from the
				// reply.
				fakeObj.put("nextCursor", "0_true"); //暂时没有获取到next cursor
				fakeObj.put("list", objList);
			}
		}
		return fakeObj;
	}

	@SuppressWarnings("unchecked")
	protected f.a filterShareContent(Platform.ShareParams shareParams, HashMap<String,Object> resp) {
		// The text always comes from the params. The id, the first media src of the first
		// attachment, and the whole reply are copied only when resp is non-null.
		f.a content = new f.a();
		
		content.b = shareParams.getText();
		if(resp != null) {
			content.a = String.valueOf(resp.get("id"));
			ArrayList<Object> attachments = (ArrayList<Object>) resp.get("attachments");
			if(attachments != null && attachments.size() > 0) {
				HashMap<String, Object> attachmentChildObject = (HashMap<String, Object>) attachments.get(0);
				if(attachmentChildObject != null) {
					
					ArrayList<Object> media = (ArrayList<Object>) attachmentChildObject.get("media");
					
					if(media != null && media.size() > 0) {
						HashMap<String, Object> childObject = (HashMap<String, Object>) media.get(0);
						if(childObject != null) {
							content.d.add(String.valueOf(childObject.get("src")));
						}
					}
					
				}
			}
			content.g = resp;
		}
		
		return content;
	}

	/** 获取平台ID*/
	public int getPlatformId() {
		// This fixed id 5 is also written as "snsplat" in friend-list results.
		return 5;
	}

	public int getVersion() {
		return 1;
	}

	/** 获取基于授权的关注列表*/
	protected HashMap<String, Object> getFollowings(
		int count, int page, String cursor) {
		return fetchFriendships(cursor, 2);
	}
	
	/** 获取基于授权的粉丝列表*/
	protected HashMap<String, Object> getFollowers(
		int count, int page, String cursor) {
		return fetchFriendships(cursor, 11);
	}
	
	/** 好友列表*/
	protected HashMap<String, Object> getBilaterals(int count, int page,
			String cursor) {
		return fetchFriendships(cursor, 10);
	}
	
	private HashMap<String, Object> fetchFriendships(String cursor, int action) {
		// An empty cursor falls back to the authorized user id. If that is empty too, null is
		// returned without any request.
		if (TextUtils.isEmpty(cursor)) {
			cursor = db.getUserId();
		}
		if (TextUtils.isEmpty(cursor)) {
			return null;
		}
		DoubanApi douban = DoubanApi.getInstance(this);
		try {
			HashMap<String, Object> users = null;
			// The action chooses the call: 2 the followings, 11 the followers, and every other
			// value, 10 from getBilaterals, the mutual friends.
			if (ACTION_GETTING_FRIEND_LIST == action) {
				users = douban.getFollowings(cursor);
			} else if (11 == action) {
				users = douban.getFollowers(cursor);
			} else {
				users = douban.getMutualFriends(cursor);
			}
			if (users == null)
				return null;
			return filterFriendshipInfo(action, users);
		} catch (Throwable t) {
			cn.sharesdk.framework.utils.d.a().d(t);
		}
		return null;
	}

	/** 调用自定义协议*/
	protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> msg, HashMap<String, String> file) {
		try{
			DoubanApi douban = DoubanApi.getInstance(this);
			// The caller's url, method, params and files go to DoubanApi unchanged.
			String res = douban.request(url, method, msg, file);
			Hashon hashon = new Hashon();
			HashMap<String, Object> resp = hashon.fromJson(res);
			// Unlike userInfor and doShare, an empty map also counts as an error here.
			if (resp == null || resp.size() <= 0) {
				if (listener != null) {
					listener.onError(this, action, new Throwable(" response is null"));
				}
				return;
			}
			
			if (resp.containsKey("code")) {
				if (listener != null) {
					listener.onError(this, action, new Throwable(res));
				}
			} else {
				if (listener != null) {
					listener.onComplete(this, action, resp);
				}
			}
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, action, t);
			}
		}
	}
	
	protected void initDevInfo(String changeText) {
		// Values come from the local developer config. setNetworkDevinfo fills the same three
		// fields through getNetworkDevinfo instead.
		apiKey = getDevinfo("ApiKey");
		secret = getDevinfo("Secret");
		redirectUri = getDevinfo("RedirectUri");
	}
	
	/** 该分享平台是否有分享回调*/
	public boolean hasShareCallback() {
		// true because doShare itself reports completion or error through the listener.
		return true;
	}
	
	protected void setNetworkDevinfo() {
		apiKey = getNetworkDevinfo("api_key", "ApiKey");
		secret = getNetworkDevinfo("secret", "Secret");
		redirectUri = getNetworkDevinfo("redirect_uri", "RedirectUri");
	}
	
	public String getName() {
		return NAME;
	}
	
	public static class ShareParams extends Platform.ShareParams {
	}
}
