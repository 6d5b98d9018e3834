/*
 * Connects the sharing framework to the Youdao note service. It loads the consumer key, secret,
 * redirect URI and host type from developer or network config. It hands them to the shared
 * YouDaoApi instance before authorizing, or before other actions when a stored token is valid.
 * Sharing posts the text, with an optional image tag, as a new note, and the user-info call caches
 * the account's id, nickname and registration time. Every result or failure goes to the listener
 * with a fixed action code, and actions the service lacks report a cancel.
 */
package cn.sharesdk.youdao;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * 有道云笔记平台
 */
public class YouDao extends Platform {
	
	public static final String NAME = YouDao.class.getSimpleName();
	
	/**
	 * Config values filled by initDevInfo or setNetworkDevinfo; they are copied into the shared
	 * YouDaoApi each time authorization is started or checked.
	 */
	private String consumerKey;
	private String consumerSecret;
	private String redirectUri;
	private String hostType;

	public YouDao(Context context) {
		super(context);
	} 

	/** 每个平台都有一个唯一的id */
	@Override
	public int getPlatformId() {
		return 27;
	}

	/** 每个平台的名字都是区分大小写的，且开发者必须保证它的全局唯一性 */
	@Override
	public String getName() {
		return NAME;
	}

	/** 获取平台版本 */
	@Override
	public int getVersion() {
		return 1;
	}

	/** 平台分享时是否有回调 */
	@Override
	public boolean hasShareCallback() {
		return true;
	}

	/** 执行授权 */
	@Override
	protected void doAuthorize(String[] permissions) {
		// YouDaoApi is a single shared instance, so the host, credentials and redirect URI are set
		// again here before the browser flow starts; YouDaoAuthListener later stores the token
		// that flow yields.
		YouDaoApi api = YouDaoApi.getInstance(this);
		api.setHostType(hostType);
		api.setConsumerCredentials(consumerKey, consumerSecret);
		api.setRedirectUri(redirectUri);
		api.authorize(new YouDaoAuthListener(this, api));
	}

	/** 根据平台名称，为平台设置客户端id，客户端加密等属性 */
	@Override
	protected void initDevInfo(String platName) {
		consumerKey = getDevinfo("ConsumerKey");
		consumerSecret = getDevinfo("ConsumerSecret");
		redirectUri = getDevinfo("RedirectUri");
		hostType = getDevinfo("HostType");
	}

	/** 根据网络获取数据中的客户端id字串 */
	@Override
	protected void setNetworkDevinfo() {
		// Maps the host code from network config: empty or "0" gives "sandbox", "1" or "2" gives
		// "product", and anything else is kept as is. For example " 2 " trims to "2" and becomes
		// "product"; YouDaoApi.setHostType treats every value but "sandbox" as the production
		// host.
		String hostTypeStr = getNetworkDevinfo("host_type", "HostType");
		if(TextUtils.isEmpty(hostTypeStr) || "0".equals(hostTypeStr.trim())) {
			hostType = "sandbox";
		} else if("1".equals(hostTypeStr.trim()) || "2".equals(hostTypeStr.trim())) {
			hostType = "product";
		} else {
			hostType = hostTypeStr;
		}
		
		consumerKey = getNetworkDevinfo("consumer_key", "ConsumerKey");
		consumerSecret = getNetworkDevinfo("consumer_secret", "ConsumerSecret");
		redirectUri = getNetworkDevinfo("oauth_callback", "RedirectUri");
	}
	
	/** 判断授权如果无效 */
	@Override
	protected boolean checkAuthorize(int action, Object extra) {
		// With a valid stored token the shared api is primed with config and the token so the
		// pending action can be signed; otherwise authorization starts and false tells the caller
		// not to go on yet.
		if (isAuthValid()) {
			YouDaoApi api = YouDaoApi.getInstance(this);
			api.setHostType(hostType);
			api.setConsumerCredentials(consumerKey, consumerSecret);
			api.setRedirectUri(redirectUri);
			api.setAccessToken(db.getToken());
			return true;
		} else {
			innerAuthorize(action, extra);
			return false;
		}
	}
	
	/** 用户资料 */
	@Override
	protected void userInfor(String userId) {
		try {
			// Uses whatever host, credentials and token were last set on the shared instance.
			YouDaoApi api = YouDaoApi.getInstance(this);
			HashMap<String,Object> user = api.fetchUserInfo(userId);
		
			if (user == null) {
				if (listener != null) {
					listener.onError(this, ACTION_USER_INFOR, new Throwable(" response is null"));	
				}	
			} else if (user.containsKey("error")) {
				String message = (String) user.get("message");
				String code = String.valueOf(user.get("error"));
				if (listener != null) {
					message += ",error code (" + code + ")";
					listener.onError(this, ACTION_USER_INFOR, new Throwable(message));
				}
			} else {
				// Only when userId is null are the id, nickname and registration time from the
				// reply cached in db.
				if (userId == null) {
					db.putUserId(String.valueOf(user.get("id")));
					db.put("nickname", String.valueOf(user.get("user")));
					db.put("snsregat", String.valueOf(user.get("register_time")));
				}
	
				if (listener != null) {
					listener.onComplete(this, ACTION_USER_INFOR, user);
				}
			}
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, t); 
			}
		}
	}
	
	/** 未实现 */
	@Override
	protected void getFriendList(int count, int page, String cursor) {
		if (listener != null) {
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}
	
	/** 执行分享 */
	@Override
	protected void doShare(Platform.ShareParams imageImp) {
		String content = imageImp.getText();
		// Text is required; without it nothing is sent and the error is reported at once.
		if (TextUtils.isEmpty(content)) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new Throwable("Share content is null"));
			}
			return ;
		}
		
		YouDaoApi api = YouDaoApi.getInstance(this);
		String imgTag = "";
		String notebook = null; 
		try {
			content = getShortLintk(content, false);
			String imageUrl = imageImp.getImagePath();
			// A remote image URL wins over a local path. A local file is uploaded first, and the
			// returned URL is written back into the params so filterShareContent can record it.
			// Either way the image is appended to the note body as an HTML img tag, e.g. text "hi"
			// with URL u becomes hi <img src="u">.
			if (!TextUtils.isEmpty(imageImp.getImageUrl())) {
				imgTag = " <img src=\"" + imageImp.getImageUrl() + "\">";
			} else if (!TextUtils.isEmpty(imageUrl)) {
				HashMap<String,Object> fileRes = api.uploadFile(imageUrl);
				if (fileRes != null && fileRes.containsKey("url")) {
					String path = String.valueOf(fileRes.get("url"));
					if (!TextUtils.isEmpty(path)) {
						imgTag = " <img src=\"" + path + "\">";
						imageImp.setImageUrl(path);
					}
				}
			}
			
			cn.sharesdk.framework.utils.d.a().i(" upload img path == %s", imgTag);
			//set notebook name else than null 
			if(null != imageImp.getNotebook()){
				notebook = imageImp.getNotebook();
			}
			 
			HashMap<String,Object> res = api.createNote(imageImp.getTitle(), 
								content + imgTag, 
								imageImp.getAddress(),
								imageImp.getUrl(),
								notebook);
			 
			if (res == null) {
				if (listener != null) {
					listener.onError(this, ACTION_SHARE, new Throwable(" response is null"));	
				}	
			} else if (res.containsKey("error")) {
				String message = (String) res.get("message");
				String code = String.valueOf(res.get("error"));
				if (listener != null) {
					message += " ,error code (" + code + ")";
					listener.onError(this, ACTION_SHARE, new Throwable(message));
				}
			} else {
				// The share params are attached to the reply map so the listener receives them
				// along with the response.
				res.put("ShareParams", imageImp);
				if (listener != null) {
					listener.onComplete(this, ACTION_SHARE, res);
				}
			}
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}
		}
	}
 
	/** 过滤好友关系信息，未实现 */
	@Override
	protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> res) {
		return null;
	}
	
	/** 过滤分享内容 */
	@Override
	protected cn.sharesdk.framework.b.b.f.a filterShareContent(Platform.ShareParams sp, HashMap<String, Object> res) {
		// Copies the text into b and, if the note call returned a response, its "path", the image
		// URL set during doShare and the whole response into a, d and g; with a null response only
		// the text is set.
		cn.sharesdk.framework.b.b.f.a shareContent = new cn.sharesdk.framework.b.b.f.a();
		
		shareContent.b = sp.getText();
		if (res != null) {
			shareContent.a = String.valueOf(res.get("path"));
			shareContent.d.add(sp.getImageUrl());
			shareContent.g = res;
		}
		
		return shareContent;
	}
	
	/**
	 * doShare reads values only through the inherited getters, never through these fields
	 * directly.
	 */
	public static class ShareParams extends Platform.ShareParams {
		@Deprecated
		public String title;
		@Deprecated
		public String url;
		@Deprecated
		public String author;
		@Deprecated
		public String notebook;
		@Deprecated
		public String imageUrl;
	}
	
	/** 未实现 */
	@Override
	protected void timeline(int count, int page, String userId) {
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}
	
	/** 未实现 */
	@Override
	protected HashMap<String, Object> getBilaterals(int fopr, int count, String cursor) {
		return null;
	}
	
	/** 未实现 */
	@Override
	protected HashMap<String, Object> getFollowers(int fopr, int count, String cursor) {
		return null;
	}
	
	/** 未实现 */
	@Override
	protected void follow(String userId) {
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}
	
	/** 未实现 */
	@Override
	protected HashMap<String, Object> getFollowings(int fopr, int count, String cursor) {
		return null;
	}
	
	/** 执行自定义协议请求 */
	@Override
	protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> fields, HashMap<String, String> file) {
		// A thrown request goes straight to onError and ends the call. A non-empty reply with an
		// "error" key is sent as its full JSON text, and a null or empty reply is reported as "
		// response is null".
		YouDaoApi api = YouDaoApi.getInstance(this);
		HashMap<String,Object> result;
		try {
			result = api.request(url, method, fields, file);
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, action, t); 
			}
			return;
		}
		
		if (result != null && result.size() > 0) {
			if (result.containsKey("error")) {
				if (listener != null) {
					String message = new Hashon().fromHashMap(result);
					listener.onError(this, action, new Throwable(message));
				}
			} else {
				if (listener != null) {
					listener.onComplete(this, action, result);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(this, action, new Throwable(" response is null"));	
			}	
		}
	}
}
