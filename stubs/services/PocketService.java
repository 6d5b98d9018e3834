/*
 * Part of the services' stand-in (see PlatformServices): Pocket's OAuth (request token, sign-in
 * page, access token) and its add endpoint, which stores the bookmark.
 */
package services;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class PocketService extends Service {
	static final String USER = "pocket_demo";
	/** request code → consumer key; signed-in codes also in authorized */
	private final HashMap<String, String> codes = new HashMap<String, String>();
	private final HashMap<String, String> authorized = new HashMap<String, String>();
	final ArrayList<JSONObject> bookmarks = new ArrayList<JSONObject>();

	String[] hosts() {
		return new String[] { "getpocket.com" };
	}

	void handle(Exchange ex) throws Exception {
		String key = ex.param("consumer_key");
		if (ex.path.equals("/v3/oauth/request")) {
			if (key == null || key.isEmpty() || ex.param("redirect_uri") == null) {
				ex.send(400, "text/plain", "missing consumer key");
				return;
			}
			String code = fresh();
			codes.put(code, key);
			ex.send(200, "application/x-www-form-urlencoded", "code=" + code);
		} else if (ex.path.equals("/auth/authorize")) {
			String code = ex.param("request_token");
			if (!codes.containsKey(code)) {
				ex.send(400, "text/plain", "unknown request token");
				return;
			}
			// Unlike Pocket, no sign-in page is shown: the code is approved at once for USER
			// unless deny is set; either way it redirects.
			if (ex.param("deny") == null) {
				authorized.put(code, USER);
			}
			ex.redirect(ex.param("redirect_uri"));
		} else if (ex.path.equals("/v3/oauth/authorize")) {
			String code = ex.param("code");
			if (key == null || !key.equals(codes.get(code)) || !authorized.containsKey(code)) {
				ex.send(403, "text/plain", "code not authorized");
				return;
			}
			codes.remove(code);
			// The username is always the fixed USER rather than the signed-in account.
			ex.send(200, "application/x-www-form-urlencoded",
					"access_token=" + issueToken(authorized.remove(code)) + "&username=" + USER);
		} else if (ex.path.equals("/v3/add")) {
			if (userOf(ex.param("access_token")) == null || key == null || key.isEmpty()) {
				ex.send(401, "text/plain", "invalid access token");
				return;
			}
			String url = ex.param("url");
			if (url == null || url.isEmpty()) {
				ex.send(400, "text/plain", "missing url");
				return;
			}
			JSONObject item = new JSONObject().put("item_id", String.valueOf(bookmarks.size() + 1))
					.put("normal_url", url).put("title", ex.param("title")).put("tags", ex.param("tags"));
			bookmarks.add(item);
			ex.json(200, new JSONObject().put("item", item).put("status", 1));
		} else {
			ex.send(404, "text/plain", "unknown endpoint");
		}
	}
}
