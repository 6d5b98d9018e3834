/*
 * Stand-in for the share framework (the plug-ins' host, not served): the base of every platform
 * plug-in. The app sets its listener and calls the public entries (authorize, share, showUser...);
 * each action runs on a worker thread, through checkAuthorize first; when that starts
 * authorization, afterRegister resumes the action once the plug-in has stored its token.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_VIDEO = 6;

	protected Context context;
	public PlatformActionListener listener;
	public PlatformDb db;
	private PlatformActionListener appListener;
	private cn.sharesdk.framework.b.b.f.a shareRecord;
	private volatile Runnable pendingJob;
	private volatile int pendingAction;
	private volatile Object pendingExtra;

	public Platform(Context context) {
		this.context = context;
		db = new PlatformDb(context, getName());
		initDevInfo(getName());
	}

	// ---- the host's entries, called by the app ----

	public void setPlatformActionListener(PlatformActionListener l) {
		appListener = l;
		listener = l == null ? null : new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				if (action == ACTION_SHARE && res != null && res.get("ShareParams") instanceof ShareParams) {
					shareRecord = filterShareContent((ShareParams) res.get("ShareParams"), res);
				}
				appListener.onComplete(platform, action, res);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				appListener.onError(platform, action, t);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				appListener.onCancel(platform, action);
			}
		};
	}

	public void authorize() {
		authorize(null);
	}

	public void authorize(final String[] permissions) {
		new Thread() {
			public void run() {
				pendingJob = null;
				pendingAction = ACTION_AUTHORIZING;
				doAuthorize(permissions);
			}
		}.start();
	}

	public void share(final ShareParams sp) {
		perform(ACTION_SHARE, sp, new Runnable() {
			public void run() {
				doShare(sp);
			}
		});
	}

	public void showUser(final String account) {
		perform(ACTION_USER_INFOR, account, new Runnable() {
			public void run() {
				userInfor(account);
			}
		});
	}

	public void listFriend(final int count, final int page, final String account) {
		perform(ACTION_GETTING_FRIEND_LIST, account, new Runnable() {
			public void run() {
				getFriendList(count, page, account);
			}
		});
	}

	public void followFriend(final String account) {
		perform(ACTION_FOLLOWING_USER, account, new Runnable() {
			public void run() {
				follow(account);
			}
		});
	}

	public void getTimeLine(final int count, final int page, final String account) {
		perform(ACTION_TIMELINE, account, new Runnable() {
			public void run() {
				timeline(count, page, account);
			}
		});
	}

	public void customerProtocol(final String url, final String method, final int action,
			final HashMap<String, Object> params, final HashMap<String, String> files) {
		perform(action, null, new Runnable() {
			public void run() {
				doCustomerProtocol(url, method, action, params, files);
			}
		});
	}

	/**
	 * One page of the account's friendships, on the calling thread: action 2 followings, 11
	 * followers, 10 mutual friends. Null when there is none or authorization had to start first.
	 */
	public HashMap<String, Object> getFriendship(int action, int count, int page, String account) {
		pendingJob = null;
		if (!checkAuthorize(action, account)) {
			return null;
		}
		if (action == 11) {
			return getFollowers(count, page, account);
		} else if (action == 10) {
			return getBilaterals(count, page, account);
		}
		return getFollowings(count, page, account);
	}

	/** The record that filterShareContent made of the last share that completed. */
	public cn.sharesdk.framework.b.b.f.a getShareRecord() {
		return shareRecord;
	}

	private void perform(final int action, final Object extra, final Runnable job) {
		new Thread() {
			public void run() {
				pendingJob = job;
				if (checkAuthorize(action, extra)) {
					pendingJob = null;
					job.run();
				}
			}
		}.start();
	}

	// ---- what the plug-ins call ----

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Returns the text unchanged and ignores the flag, unlike ShareSDK's Platform, which can
	 * replace links in the text with short links made by its server.
	 */
	public String getShortLintk(String text, boolean flag) {
		return text;
	}

	public void afterRegister(int action, Object extra) {
		final Runnable job = pendingJob;
		final int jobAction = pendingAction;
		final Object jobExtra = pendingExtra;
		pendingJob = null;
		new Thread() {
			public void run() {
				if (job == null) {
					if (listener != null) {
						listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
					}
				} else if (checkAuthorize(jobAction, jobExtra)) {
					job.run();
				}
			}
		}.start();
	}

	protected String getDevinfo(String key) {
		Object value = ShareSDK.getDevInfo(getName(), key);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Ignores networkKey and reads only the locally registered dev info, unlike ShareSDK's
	 * Platform, which first looks for the value in the settings it fetched from its server.
	 */
	protected String getNetworkDevinfo(String networkKey, String devinfoKey) {
		return getDevinfo(devinfoKey);
	}

	public boolean isAuthValid() {
		return db.isValid();
	}

	protected void innerAuthorize(int action, Object extra) {
		pendingAction = action;
		pendingExtra = extra;
		doAuthorize(null);
	}

	/** This host offers no single sign-on through the platforms' client apps. */
	protected boolean isSSODisable() {
		return true;
	}

	public boolean isClientValid() {
		return false;
	}

	protected abstract int getPlatformId();

	public abstract String getName();

	public abstract int getVersion();

	public abstract boolean hasShareCallback();

	protected abstract void initDevInfo(String name);

	protected abstract void setNetworkDevinfo();

	protected abstract boolean checkAuthorize(int action, Object extra);

	protected abstract void doAuthorize(String[] permissions);

	protected abstract void doShare(Platform.ShareParams params);

	protected abstract cn.sharesdk.framework.b.b.f.a filterShareContent(Platform.ShareParams params, HashMap<String, Object> res);

	protected abstract void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> params,
			HashMap<String, String> files);

	protected abstract void follow(String account);

	protected abstract void timeline(int count, int page, String account);

	protected abstract void userInfor(String account);

	protected abstract void getFriendList(int count, int page, String account);

	protected abstract HashMap<String, Object> getFollowings(int count, int page, String account);

	protected abstract HashMap<String, Object> getFollowers(int count, int page, String account);

	protected abstract HashMap<String, Object> getBilaterals(int count, int page, String account);

	protected abstract HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> res);

	/** What to share; the app fills it with the setters, the plug-ins read it with the getters. */
	public static class ShareParams {
		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void set(String key, Object value) {
			values.put(key, value);
		}

		public <T> T get(String key, Class<T> type) {
			Object value = values.get(key);
			return type.isInstance(value) ? type.cast(value) : null;
		}

		private String text(String key) {
			return get(key, String.class);
		}

		public void setText(String text) {
			set("text", text);
		}

		public String getText() {
			return text("text");
		}

		public void setTitle(String title) {
			set("title", title);
		}

		public String getTitle() {
			return text("title");
		}

		public void setUrl(String url) {
			set("url", url);
		}

		public String getUrl() {
			return text("url");
		}

		public void setTitleUrl(String titleUrl) {
			set("titleUrl", titleUrl);
		}

		public String getTitleUrl() {
			return text("titleUrl");
		}

		public void setComment(String comment) {
			set("comment", comment);
		}

		public String getComment() {
			return text("comment");
		}

		public void setImageUrl(String imageUrl) {
			set("imageUrl", imageUrl);
		}

		public String getImageUrl() {
			return text("imageUrl");
		}

		public void setImagePath(String imagePath) {
			set("imagePath", imagePath);
		}

		public String getImagePath() {
			return text("imagePath");
		}

		public void setImageData(Bitmap imageData) {
			set("imageData", imageData);
		}

		public Bitmap getImageData() {
			return get("imageData", Bitmap.class);
		}

		public void setFilePath(String filePath) {
			set("filePath", filePath);
		}

		public String getFilePath() {
			return text("filePath");
		}

		public void setShareType(int shareType) {
			set("shareType", shareType);
		}

		public int getShareType() {
			Integer type = get("shareType", Integer.class);
			return type == null ? 0 : type;
		}

		public void setTags(String[] tags) {
			set("tags", tags);
		}

		public String[] getTags() {
			return get("tags", String[].class);
		}

		public void setNotebook(String notebook) {
			set("notebook", notebook);
		}

		public String getNotebook() {
			return text("notebook");
		}

		public void setStack(String stack) {
			set("stack", stack);
		}

		public String getStack() {
			return text("stack");
		}

		public void setPublic(boolean isPublic) {
			set("isPublic", isPublic);
		}

		public boolean isPublic() {
			Boolean isPublic = get("isPublic", Boolean.class);
			return isPublic == null || isPublic;
		}

		public void setAddress(String address) {
			set("address", address);
		}

		public String getAddress() {
			return text("address");
		}

		public void setVenueName(String venueName) {
			set("venueName", venueName);
		}

		public String getVenueName() {
			return text("venueName");
		}

		public void setVenueDescription(String venueDescription) {
			set("venueDescription", venueDescription);
		}

		public String getVenueDescription() {
			return text("venueDescription");
		}

		public void setLatitude(float latitude) {
			set("latitude", latitude);
		}

		public float getLatitude() {
			Float latitude = get("latitude", Float.class);
			return latitude == null ? 0 : latitude;
		}

		public void setLongitude(float longitude) {
			set("longitude", longitude);
		}

		public float getLongitude() {
			Float longitude = get("longitude", Float.class);
			return longitude == null ? 0 : longitude;
		}
	}
}
