/*
 * Douban's web API (OAuth 2 and API v2) for the Douban platform: one shared instance keeps the app
 * keys, redirect URI, scopes and token. Replies are returned as text (or maps for the friend
 * lists); an error reply is returned as it came, with its "code", for the platform to report.
 */
package cn.sharesdk.douban;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.g;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class DoubanApi extends cn.sharesdk.framework.e {
	private static final String API = "https://api.douban.com";
	private static final String[] defaultScopes = { "douban_basic_common", "shuo_basic_r", "shuo_basic_w" };
	private static DoubanApi instance;
	private final cn.sharesdk.framework.a.a http = cn.sharesdk.framework.a.a.a();
	private String apiKey;
	private String secret;
	private String redirectUri;
	private String[] permissions;
	private String accessToken;

	private DoubanApi(Platform platform) {
		super(platform);
	}

	static DoubanApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new DoubanApi(platform);
		}
		return instance;
	}

	void setAppKeys(String apiKey, String secret) {
		this.apiKey = apiKey;
		this.secret = secret;
	}

	void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	void authorize(AuthorizeListener listener) {
		b(listener);
	}

	void setToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** The profile of the signed-in user, or of the user at httpUrl. */
	String getUserInfo(String httpUrl) throws Throwable {
		return get(httpUrl == null ? API + "/v2/user/~me" : httpUrl, new ArrayList<KVPair<String>>());
	}

	/** Posts a status, with the local image when imagePath is given. */
	String updateStatus(String text, String imagePath) throws Throwable {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("text", text));
		params.add(new KVPair<String>("source", apiKey));
		KVPair<String> image = TextUtils.isEmpty(imagePath) ? null : new KVPair<String>("image", imagePath);
		return post(API + "/shuo/v2/statuses/", params, image);
	}

	/** The users userId follows, as {"fakelist": [users]}. */
	HashMap<String, Object> getFollowings(String userId) throws Throwable {
		return new Hashon().fromJson(get(API + "/shuo/v2/users/" + userId + "/following", new ArrayList<KVPair<String>>()));
	}

	/** userId's followers, as {"fakelist": [users]}. */
	HashMap<String, Object> getFollowers(String userId) throws Throwable {
		return new Hashon().fromJson(get(API + "/shuo/v2/users/" + userId + "/followers", new ArrayList<KVPair<String>>()));
	}

	/** userId's mutual friends: the users it follows who follow it too. */
	HashMap<String, Object> getMutualFriends(String userId) throws Throwable {
		HashMap<String, Object> followings = getFollowings(userId);
		HashMap<String, Object> followers = getFollowers(userId);
		if (followings == null || !(followings.get("fakelist") instanceof ArrayList)) {
			return followings;
		}
		if (followers == null || !(followers.get("fakelist") instanceof ArrayList)) {
			return followers;
		}
		HashSet<String> followerIds = new HashSet<String>();
		for (Object user : (ArrayList<?>) followers.get("fakelist")) {
			followerIds.add(String.valueOf(((Map<?, ?>) user).get("id")));
		}
		ArrayList<Object> mutual = new ArrayList<Object>();
		for (Object user : (ArrayList<?>) followings.get("fakelist")) {
			if (followerIds.contains(String.valueOf(((Map<?, ?>) user).get("id")))) {
				mutual.add(user);
			}
		}
		followings.put("fakelist", mutual);
		return followings;
	}

	/** A custom call with the token; the reply text. */
	String request(String url, String method, HashMap<String, Object> params, HashMap<String, String> files) throws Throwable {
		ArrayList<KVPair<String>> values = new ArrayList<KVPair<String>>();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				values.add(new KVPair<String>(param.getKey(), String.valueOf(param.getValue())));
			}
		}
		if ("POST".equalsIgnoreCase(method)) {
			KVPair<String> file = null;
			if (files != null) {
				for (Map.Entry<String, String> entry : files.entrySet()) {
					file = new KVPair<String>(entry.getKey(), entry.getValue());
				}
			}
			return post(url, values, file);
		}
		return get(url, values);
	}

	/** Exchanges the authorization code for the token reply (JSON text). */
	String requestToken(String code) throws Throwable {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("client_id", apiKey));
		params.add(new KVPair<String>("client_secret", secret));
		params.add(new KVPair<String>("redirect_uri", redirectUri));
		params.add(new KVPair<String>("grant_type", "authorization_code"));
		params.add(new KVPair<String>("code", code));
		return http.b("https://www.douban.com/service/auth2/token", params, "/service/auth2/token", c());
	}

	private ArrayList<KVPair<String>> auth() {
		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("Authorization", "Bearer " + accessToken));
		return headers;
	}

	private String get(String url, ArrayList<KVPair<String>> params) throws Throwable {
		try {
			return http.a(url, params, auth(), (NetworkHelper.NetworkTimeOut) null, url, c());
		} catch (Throwable t) {
			return errorReply(t);
		}
	}

	private String post(String url, ArrayList<KVPair<String>> params, KVPair<String> file) throws Throwable {
		try {
			return http.a(url, params, file, auth(), url, c());
		} catch (Throwable t) {
			return errorReply(t);
		}
	}

	/** The service's own error reply, when the request failed with one. */
	private static String errorReply(Throwable t) throws Throwable {
		HashMap<String, Object> failure = new Hashon().fromJson(t.getMessage());
		if (failure != null && failure.get("error") instanceof String && ((String) failure.get("error")).startsWith("{")) {
			return (String) failure.get("error");
		}
		throw t;
	}

	@Override
	public String getAuthorizeUrl() {
		String[] scopes = permissions == null ? defaultScopes : permissions;
		return "https://www.douban.com/service/auth2/auth?client_id=" + apiKey + "&redirect_uri=" + redirectUri
				+ "&response_type=code&scope=" + TextUtils.join(",", scopes);
	}

	@Override
	public String getRedirectUri() {
		return redirectUri;
	}

	@Override
	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(g page) {
		return new DoubanWebViewClient(page);
	}
}
