/*
 * Part of the services' stand-in (see PlatformServices): YouDao note's OAuth 2 (sign-in page with
 * a code, code for token) and its open API: user info, resource upload and note creation, which
 * must be signed (OAuth 1 header) by the sample app and carry a token it issued.
 */
package services;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class YouDaoService extends Service {
	static final String CONSUMER_KEY = "youdao-key";
	static final String CONSUMER_SECRET = "youdao-secret";
	static final String USER = "youdao_demo";
	/** code → redirect URI it was given for */
	private final HashMap<String, String> codes = new HashMap<String, String>();
	private final ArrayList<byte[]> resources = new ArrayList<byte[]>();
	final ArrayList<JSONObject> notes = new ArrayList<JSONObject>();

	String[] hosts() {
		return new String[] { "note.youdao.com", "sandbox.note.youdao.com" };
	}

	void handle(Exchange ex) throws Exception {
		String base = "https://" + ex.host;
		if (ex.path.equals("/oauth/authorize2")) {
			String redirect = ex.param("redirect_uri");
			if (!CONSUMER_KEY.equals(ex.param("client_id")) || redirect == null) {
				ex.send(400, "text/plain", "invalid client");
			} else if (ex.param("deny") != null) {
				ex.redirect(redirect + "?error=access_denied&state=" + ex.param("state"));
			} else {
				// No sign-in page is shown. A code is issued and the browser is sent back at once,
				// unless the request carries deny, whereas the real service asks the user to sign
				// in first.
				String code = fresh();
				codes.put(code, redirect);
				ex.redirect(redirect + "?code=" + code + "&state=" + ex.param("state"));
			}
			return;
		}
		if (ex.path.equals("/oauth/access2")) {
			String redirect = codes.remove(ex.param("code"));
			if (!CONSUMER_KEY.equals(ex.param("client_id")) || !CONSUMER_SECRET.equals(ex.param("client_secret"))
					|| redirect == null || !redirect.equals(ex.param("redirect_uri"))) {
				ex.json(400, new JSONObject().put("error", "1017").put("message", "invalid grant"));
				return;
			}
			// Every token issued here belongs to the single user USER, whatever the client, so all
			// notes land in one shared account.
			ex.json(200, new JSONObject().put("accessToken", issueToken(USER)));
			return;
		}
		if (ex.path.startsWith("/yws/open/resource/download/")) {
			int n = Integer.parseInt(ex.path.substring(ex.path.lastIndexOf('/') + 1));
			ex.send(200, "application/octet-stream", resources.get(n - 1));
			return;
		}
		// the user API takes the token as a parameter, the others in a signed OAuth header
		boolean signed = ex.header("Authorization") != null;
		String user = userOf(signed ? oauthHeader(ex).get("oauth_token") : ex.param("oauth_token"));
		if (signed && (!CONSUMER_KEY.equals(oauthHeader(ex).get("oauth_consumer_key"))
				|| !signatureValid(ex, base + ex.path, CONSUMER_SECRET, null))) {
			ex.json(401, new JSONObject().put("error", "1007").put("message", "invalid signature"));
		} else if (user == null) {
			ex.json(401, new JSONObject().put("error", "307").put("message", "invalid token"));
		} else if (ex.path.equals("/yws/open/user/get.json")) {
			ex.json(200, new JSONObject().put("id", user).put("user", "Demo Writer").put("register_time", 1420070400000L)
					.put("total_size", 1073741824).put("used_size", 4096 * notes.size()));
		} else if (ex.path.equals("/yws/open/resource/upload.json") && ex.files.containsKey("file")) {
			resources.add(ex.files.get("file"));
			String url = base + "/yws/open/resource/download/" + resources.size();
			ex.json(200, new JSONObject().put("url", url).put("src", url));
		} else if (ex.path.equals("/yws/open/note/create.json")) {
			if (ex.param("content") == null) {
				ex.json(400, new JSONObject().put("error", "1050").put("message", "content is missing"));
				return;
			}
			String path = "/" + (ex.param("notebook") == null ? "default" : ex.param("notebook")) + "/" + (notes.size() + 1);
			notes.add(new JSONObject().put("path", path).put("title", String.valueOf(ex.param("title")))
					.put("author", String.valueOf(ex.param("author"))).put("source", String.valueOf(ex.param("source")))
					.put("content", ex.param("content")));
			ex.json(200, new JSONObject().put("path", path));
		} else {
			ex.json(404, new JSONObject().put("error", "404").put("message", "unknown endpoint"));
		}
	}
}
