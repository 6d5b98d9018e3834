/*
 * Renren's web API (OAuth 2 and API 2.0) for the Renren platform: one shared instance keeps the app
 * keys, permissions and token. Replies are parsed into maps; a failed request gives the service's
 * error reply with "error" and "error_code" set, which the platform reports.
 */
package cn.sharesdk.renren;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.g;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is shared through getInstance, and setAppKeys, setPermissions and setToken must run
 * before the calls that read those fields: getAuthorizeUrl concatenates apiKey as it stands, so an
 * unset key shows up in the URL as the text null.
 */
public class RenrenApi extends cn.sharesdk.framework.e {
	private static final String API = "https://api.renren.com/v2";
	/**
	 * getAuthorizeUrl and getRedirectUri both use this one constant, so the URI sent to the
	 * service and the one reported to the framework always agree.
	 */
	private static final String REDIRECT_URI = "http://graph.renren.com/oauth/login_success.html";
	private static final String CLIENT_PACKAGE = "com.renren.mobile.android";
	private static final String[] defaultScopes = { "read_user_album", "read_user_status", "status_update",
			"photo_upload", "publish_share", "publish_feed" };
	/**
	 * Created by the first getInstance call and kept for the life of the process with the Platform
	 * passed then.
	 */
	private static RenrenApi instance;
	private final cn.sharesdk.framework.a.a http = cn.sharesdk.framework.a.a.a();
	private String apiKey;
	private String secretKey;
	private String[] permissions;
	private String accessToken;

	private RenrenApi(Platform platform) {
		super(platform);
	}

	/**
	 * Later calls ignore their platform argument and return the first instance.
	 */
	public static RenrenApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new RenrenApi(platform);
		}
		return instance;
	}

	/**
	 * Only the package lookup decides: NameNotFoundException means not installed; any other
	 * exception is not caught here.
	 */
	public boolean isClientInstalled() {
		try {
			a_3.getContext().getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setAppKeys(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	/** Authorization runs through the web page; this host offers no client single sign-on. */
	public void authorize(AuthorizeListener listener, boolean ssoDisable) {
		b(listener);
	}

	/** The token's details: oauth_token, user.id and renren_token. */
	public String fetchTokenInfo(String accessToken) throws Exception {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("oauth_token", accessToken));
		try {
			return http.a("https://graph.renren.com/renren_api/session_key", params, "/renren_api/session_key", c());
		} catch (Throwable t) {
			throw new Exception(t);
		}
	}

	/**
	 * A null userId is dropped by params, so the request is then sent without a userId parameter.
	 */
	public HashMap<String, Object> getUserInfo(String userId) throws Throwable {
		return call("GET", API + "/user/get", params("userId", userId), null);
	}

	/** One page (counted from 1) of userId's friends. */
	public HashMap<String, Object> getFriends(int count, int page, String userId) throws Throwable {
		return call("GET", API + "/user/friend/list",
				params("userId", userId, "pageSize", String.valueOf(count), "pageNumber", String.valueOf(page)), null);
	}

	/**
	 * The arguments map to other names on the wire (comment to message, text to description,
	 * titleUrl to targetUrl), and any null argument is left out of the request.
	 */
	public HashMap<String, Object> publishFeed(String comment, String title, String imageUrl, String text, String titleUrl)
			throws Throwable {
		return share(call("POST", API + "/feed/put", params("message", comment, "title", title, "description", text,
				"targetUrl", titleUrl, "imageUrl", imageUrl), null));
	}

	public HashMap<String, Object> postLink(String comment, String url) throws Throwable {
		return share(call("POST", API + "/share/url/put", params("comment", comment, "url", url), null));
	}

	public HashMap<String, Object> postLocalImage(String text, String imagePath) throws Throwable {
		// The local path goes as the file part named "file", with the text as description.
		return share(call("POST", API + "/photo/upload", params("description", text), new KVPair<String>("file", imagePath)));
	}

	public HashMap<String, Object> postText(String text) throws Throwable {
		return share(call("POST", API + "/status/put", params("content", text), null));
	}

	/**
	 * Unlike the other calls, a failure is logged and null is returned instead of thrown. Only a
	 * method equal to POST, ignoring case, is posted; anything else is sent as GET. With several
	 * files, only the last entry the loop visits is sent.
	 */
	public HashMap<String, Object> request(String url, String method, HashMap<String, Object> params,
			HashMap<String, String> files) {
		ArrayList<KVPair<String>> values = new ArrayList<KVPair<String>>();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				values.add(new KVPair<String>(param.getKey(), String.valueOf(param.getValue())));
			}
		}
		KVPair<String> file = null;
		if (files != null) {
			for (Map.Entry<String, String> entry : files.entrySet()) {
				file = new KVPair<String>(entry.getKey(), entry.getValue());
			}
		}
		try {
			return call(method, url, values, file);
		} catch (Throwable t) {
			cn.sharesdk.framework.utils.d.a().d(t);
			return null;
		}
	}

	/**
	 * Expects alternating names and values, so an odd count runs past the array; a pair whose
	 * value is null is skipped. For example params("userId", null, "pageSize", "20") gives the
	 * single pair pageSize=20.
	 */
	private static ArrayList<KVPair<String>> params(String... namesAndValues) {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				params.add(new KVPair<String>(namesAndValues[i], namesAndValues[i + 1]));
			}
		}
		return params;
	}

	/** A share's reply, with the posted item's id as post_id. */
	private static HashMap<String, Object> share(HashMap<String, Object> reply) {
		if (reply != null && reply.get("response") instanceof Map) {
			reply.put("post_id", String.valueOf(((Map<?, ?>) reply.get("response")).get("id")));
		}
		return reply;
	}

	/**
	 * The token is added to the caller's list itself, so params must be mutable and will hold
	 * access_token afterwards.
	 */
	private HashMap<String, Object> call(String method, String url, ArrayList<KVPair<String>> params, KVPair<String> file)
			throws Throwable {
		params.add(new KVPair<String>("access_token", accessToken));
		String reply;
		try {
			if ("POST".equalsIgnoreCase(method)) {
				// POST passes no extra headers; the token travels only as the access_token
				// parameter, not as an Authorization header.
				reply = http.a(url, params, file, null, url, c());
			} else {
				reply = http.a(url, params, null, (NetworkHelper.NetworkTimeOut) null, url, c());
			}
		} catch (Throwable t) {
			// A failure's message is read as JSON whose "error" is the service's reply text and
			// whose "status" holds the status code. If either parse fails or the inner reply has
			// no "error" key, the original Throwable is rethrown.
			HashMap<String, Object> failure = new Hashon().fromJson(t.getMessage());
			if (failure == null || !(failure.get("error") instanceof String)) {
				throw t;
			}
			HashMap<String, Object> error = new Hashon().fromJson((String) failure.get("error"));
			if (error == null || !error.containsKey("error")) {
				throw t;
			}
			// The status is copied in as error_code, so a rejected call returns a map with both
			// "error" and "error_code" instead of throwing.
			error.put("error_code", failure.get("status"));
			return error;
		}
		return new Hashon().fromJson(reply);
	}

	@Override
	public String getAuthorizeUrl() {
		// Uses the token flow (response_type=token) with scopes joined by spaces; with no
		// permissions set, the six default scopes are sent, for example "read_user_album
		// read_user_status ...".
		return "https://graph.renren.com/oauth/authorize?client_id=" + apiKey + "&redirect_uri=" + REDIRECT_URI
				+ "&response_type=token&display=touch&scope=" + TextUtils.join(" ", permissions == null ? defaultScopes : permissions);
	}

	@Override
	public String getRedirectUri() {
		return REDIRECT_URI;
	}

	@Override
	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(g page) {
		return new RenrenWebAuthorizer(page);
	}
}
