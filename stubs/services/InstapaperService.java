/*
 * Part of the services' stand-in (see PlatformServices): Instapaper's API 1 with xAuth. Requests
 * must be signed (OAuth 1) by the sample app; access_token checks the member's e-mail and password
 * and issues a token pair; bookmarks are stored as they are added.
 */
package services;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class InstapaperService extends Service {
	static final String CONSUMER_KEY = "instapaper-key";
	static final String CONSUMER_SECRET = "instapaper-secret";
	static final String EMAIL = "reader@example.org";
	static final String PASSWORD = "secret123";
	/** token → its secret */
	private final HashMap<String, String> secrets = new HashMap<String, String>();
	private final JSONArray bookmarks = new JSONArray();

	String[] hosts() {
		return new String[] { "www.instapaper.com" };
	}

	void handle(Exchange ex) throws Exception {
		String url = "https://www.instapaper.com" + ex.path;
		String token = oauthHeader(ex).get("oauth_token");
		if (!CONSUMER_KEY.equals(oauthHeader(ex).get("oauth_consumer_key"))
				|| !signatureValid(ex, url, CONSUMER_SECRET, token == null ? null : secrets.get(token))) {
			error(ex, 401, 1040, "Invalid signature");
		} else if (ex.path.equals("/api/1/oauth/access_token")) {
			if (!"client_auth".equals(ex.param("x_auth_mode")) || !EMAIL.equals(ex.param("x_auth_username"))
					|| !PASSWORD.equals(ex.param("x_auth_password"))) {
				error(ex, 401, 1040, "Invalid xAuth credentials.");
				return;
			}
			String issued = issueToken(EMAIL);
			secrets.put(issued, fresh());
			ex.send(200, "application/x-www-form-urlencoded", "oauth_token=" + issued + "&oauth_token_secret=" + secrets.get(issued));
		} else if (userOf(token) == null) {
			error(ex, 403, 1041, "Invalid token");
		} else if (ex.path.equals("/api/1/account/verify_credentials")) {
			// The same fixed user comes back for every valid token. Instapaper instead describes
			// the account that the token belongs to.
			ex.json(200, new JSONArray().put(user()));
		} else if (ex.path.equals("/api/1/bookmarks/add")) {
			if (ex.param("url") == null || !ex.param("url").matches("https?://.+")) {
				error(ex, 400, 1240, "Invalid URL specified");
				return;
			}
			JSONObject bookmark = new JSONObject().put("type", "bookmark").put("bookmark_id", bookmarks.length() + 1)
					.put("url", ex.param("url")).put("title", String.valueOf(ex.param("title")))
					.put("description", String.valueOf(ex.param("description")));
			bookmarks.put(bookmark);
			ex.json(200, new JSONArray().put(bookmark));
		} else if (ex.path.equals("/api/1/bookmarks/list")) {
			JSONArray list = new JSONArray().put(new JSONObject().put("type", "meta")).put(user());
			for (int i = 0; i < bookmarks.length(); i++) {
				list.put(bookmarks.get(i));
			}
			ex.json(200, list);
		} else {
			error(ex, 404, 1500, "Unknown endpoint");
		}
	}

	private static JSONObject user() throws Exception {
		return new JSONObject().put("type", "user").put("user_id", 54321).put("username", EMAIL);
	}

	private static void error(Exchange ex, int status, int code, String message) throws Exception {
		ex.json(status, new JSONArray().put(new JSONObject().put("type", "error").put("error_code", code).put("message", message)));
	}
}
