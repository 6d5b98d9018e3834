/*
 * Connects Evernote to the share framework's Platform contract. Developer keys and the host type
 * come from local or network dev info. Before each auth check or authorize, these values and the
 * stored note store URL are pushed into the client from EvernoteClient.getInstance. Sharing turns
 * the share params into an ordered list of NoteContent resources and sends it either through the
 * installed Evernote app or through createNote, with results going to the inherited listener.
 * Follow, friend list, timeline and custom protocol calls only report a cancel, and the follower,
 * following, bilateral and friendship lookups return null.
 */
package cn.sharesdk.evernote;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.BitmapHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Evernote extends Platform {
	public Evernote(Context context) {
		super(context);
	}

	/** 平台名称 */
	public static final String NAME = Evernote.class.getSimpleName();

	/**
	 * Set only by initDevInfo or setNetworkDevinfo, so they stay null until one of those runs;
	 * both are handed to the client on every checkAuthorize and doAuthorize.
	 */
	private String consumerKey;
	private String consumerSecret;
	/**
	 * EvernoteHost maps only "sandbox", "product" and "china" to a base URL, and setNetworkDevinfo
	 * can also store other raw values here.
	 */
	private String hostType;
	/**
	 * True only when the local ShareByAppClient value is exactly the lowercase text "true".
	 */
	private boolean shareByAppClient;

	/** 判断用户是否已经授权 */
	@Override
	protected boolean checkAuthorize(int action, Object customerCallback) {
		// The client is reconfigured here with the stored note store URL, the host type and the
		// keys before any check is made.
		EvernoteClient client = EvernoteClient.getInstance(this);
		client.saveNoteStoreUrl(db);
		client.initOauthConfig(hostType);
		client.setOauthToken(consumerKey, consumerSecret);
		// App sharing needs no stored token, so when the app is installed the check passes without
		// looking at stored auth.
		if (action == ACTION_SHARE && shareByAppClient && client.isEvernoteInstalled()) {
			// 指定了手机客户端分享，并且客户端可用的情况下
			return true;
		}

		boolean authValid = isAuthValid();
		if (!authValid) {
			// Starts the authorize flow and returns false to signal that the action cannot go on
			// yet.
			innerAuthorize(action, customerCallback);
			return false;
		}
		return true;
	}

	/** 执行授权 */
	@Override
	protected void doAuthorize(String[] permissions) {
		EvernoteClient client = EvernoteClient.getInstance(this);
		client.saveNoteStoreUrl(db);
		client.initOauthConfig(hostType);
		client.setOauthToken(consumerKey, consumerSecret);
		// The flow's completion, error or cancel arrives in EvernoteAuthListener, which stores the
		// token data.
		client.startAuthorize(new EvernoteAuthListener(this));
	}

	/** 获取用户资料 */
	@Override
	protected void userInfor(String customerCallback) {
		EvernoteClient client = EvernoteClient.getInstance(this);
		try {
			// A null user map is reported as an error carrying an empty Throwable, and anything
			// getUser throws is reported the same way.
			HashMap<String, Object> user = client.getUser(getContext(), customerCallback);
			if (user == null) {
				if (listener != null) {
					listener.onError(this, ACTION_USER_INFOR, new Throwable());
				}
			} else {
				// Only a lookup without customerCallback updates the stored nickname; a missing
				// username is stored as the text "null".
				if (customerCallback == null) {
					db.put("nickname", String.valueOf(user.get("username")));
				}

				if (listener != null) {
					listener.onComplete(this, ACTION_USER_INFOR, user);
				}
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, e);
			}
		}
	}

	/** 关注用户 */
	@Override
	protected void follow(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	@Override
	protected void getFriendList(int cursor, int page, String callbackParams) {
		if (listener != null) {
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}

	/**
	 * Followers, followings and bilaterals are not supported, and these three methods always
	 * return null.
	 */
	@Override
	protected HashMap<String, Object> getFollowers(int cursor, int page, String callbackParams) {
		return null;
	}

	@Override
	protected HashMap<String, Object> getFollowings(int cursor, int page, String callbackParams) {
		return null;
	}

	@Override
	protected HashMap<String, Object> getBilaterals(int cursor, int page, String callbackParams) {
		return null;
	}

	@Override
	protected void timeline(int count, int page, String callbackParams) {
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	// 进行数据类型转换
	@Override
	protected cn.sharesdk.framework.b.b.f.a filterShareContent(Platform.ShareParams sp,
			HashMap<String, Object> reqData) {
		// for Evernote
		cn.sharesdk.framework.b.b.f.a content = new cn.sharesdk.framework.b.b.f.a();
		String text = sp.getText();
		content.b = text;
		// Without request data no guid is stored; when it is given but has no guid, String.valueOf
		// stores the text "null" rather than null.
		if (reqData != null) {
			content.a = String.valueOf(reqData.get("guid"));
		}

		// image
		content.e.add(sp.getImagePath());
		// Gathers notebook, title, text and the image list into one map that is attached to the
		// converted content.
		HashMap<String, Object> extInfo = new HashMap<String, Object>();
		extInfo.put("notebook", sp.getNotebook());
		extInfo.put("title", sp.getTitle());
		extInfo.put("text", text);
		extInfo.put("images", content.d);
		content.g = extInfo;

		return content;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doShare(Platform.ShareParams params) {
		EvernoteClient client = EvernoteClient.getInstance(this);
		try {
			// Raw list that mixes NoteContent<String> and NoteContent<File> in note order: text
			// first, then the image, then any custom resources.
			ArrayList resource = new ArrayList();
			String text = params.getText();
			if (text != null) {
				NoteContent<String> nc = new NoteContent<String>();
				// The text is passed through getShortLintk with true before it is stored.
				nc.value = getShortLintk(text, true);
				resource.add(nc);
			}

			String imagePath = params.getImagePath();
			String imageUrl = params.getImageUrl();
			// A URL image is downloaded only when no local path is set, so a local path always
			// wins; if the downloaded file is missing, imagePath stays empty.
			if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(imageUrl)) {
				String imgPath = BitmapHelper.downloadBitmap(getContext(),
						imageUrl);
				File file = new File(imgPath);
				if (file.exists()) {
					imagePath = file.getAbsolutePath();
				}
			}

			// An image is added only if its file exists, so a bad path is dropped quietly instead
			// of failing the share.
			if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
				NoteContent<File> nc = new NoteContent<File>();
				nc.value = new File(imagePath);
				resource.add(nc);
			}

			// Custom resources are read under the key "resource"; string values get the same
			// getShortLintk step as the text, and other values are added unchanged.
			NoteContent[] resArray = params.get("resource", NoteContent[].class);
			if (resArray != null && resArray.length > 0) {
				for (NoteContent res : resArray) {
					if (res.value instanceof String) {
						NoteContent<String> nc = new NoteContent<String>();
						nc.value = getShortLintk(String.valueOf(res.value),
								true);
						resource.add(nc);
					} else {
						resource.add(res);
					}
				}
			}

			String stack = params.getStack();
			String notebook = params.getNotebook();
			String title = params.getTitle();
			String[] tags = params.getTags();
			boolean isPublic = params.isPublic();
			// The same condition as in checkAuthorize. When it holds, the app gets the note, and
			// ShareResultListener receives the outcome, falling back to createNote on error.
			if (shareByAppClient && client.isEvernoteInstalled()) {
				ShareResultListener shareResultListener = new ShareResultListener(this,
						client, stack, notebook, title, resource, tags, isPublic, params);
				client.shareNote(getContext(), shareResultListener, stack,
						notebook, title, resource, tags, isPublic);
			} else {
				// Creates the note directly. A null result map would throw at the put below and be
				// reported through onError.
				HashMap<String, Object> result = client.createNote(getContext(),
						stack, notebook, title, resource, tags, isPublic);
				result.put("ShareParams", params);
				if (listener != null) {
					listener.onComplete(this, ACTION_SHARE, result);
				}
			}
		} catch (Throwable t) {
			// Every failure is reported as a share error, including a download or file problem and
			// note creation.
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}
		}
	}

	/** 自定义操作 */
	@Override
	protected void doCustomerProtocol(String url, String method,
			int action, HashMap<String, Object> params,
			HashMap<String, String> pathes) {
		if (listener != null) {
			listener.onCancel(this, action);
		}
	}

	/** 获取平台id */
	@Override
	public int getPlatformId() {
		return 12;
	}

	/** 获取当前平台版本号 */
	@Override
	public int getVersion() {
		return 1;
	}

	/** 获取平台名称 */
	@Override
	public String getName() {
		return NAME;
	}

	/** 是否具备回调监听 */
	@Override
	public boolean hasShareCallback() {
		return true;
	}

	@Override
	protected HashMap<String, Object> filterFriendshipInfo(int follow,
			HashMap<String, Object> destFriend) {
		return null;
	}

	@Override
	protected void initDevInfo(String platformName) {
		consumerKey = getDevinfo("ConsumerKey");
		consumerSecret = getDevinfo("ConsumerSecret");
		hostType = getDevinfo("HostType");
		shareByAppClient = "true".equals(getDevinfo("ShareByAppClient"));
	}

	@Override
	protected void setNetworkDevinfo() {
		// Network host_type codes: empty or "0" gives sandbox, "1" gives china and "2" gives
		// product, with checks made on the trimmed value. For example " 1 " gives china, while an
		// unknown "x " is stored untrimmed.
		String hostTypeNet = getNetworkDevinfo("host_type", "HostType");
		if (!TextUtils.isEmpty(hostTypeNet) && !"0".equals(hostTypeNet.trim())) {
			if ("1".equals(hostTypeNet.trim())) {
				hostType = "china";
			} else if ("2".equals(hostTypeNet.trim())) {
				hostType = "product";
			} else {
				hostType = hostTypeNet;
			}

		} else {
			hostType = "sandbox";
		}
		// Unlike initDevInfo, this leaves shareByAppClient at whatever value it had before.
		consumerKey = getNetworkDevinfo("consumer_key", "ConsumerKey");
		consumerSecret = getNetworkDevinfo("consumer_secret", "ConsumerSecret");
	}

	/**
	 * doShare reads stack, notebook, title, tags and isPublic through getters and reads resources
	 * by the "resource" key, not from these fields.
	 */
	public static class ShareParams extends Platform.ShareParams {

		@Deprecated
		public String stack;
		@Deprecated
		public String notebook;
		@Deprecated
		public String title;
		@Deprecated
		public String[] tags;
		@Deprecated
		public boolean isPublic = true;
		@Deprecated
		NoteContent<?>[] resource;
	}

}
