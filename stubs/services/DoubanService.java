/*
 * Part of the services' stand-in (see PlatformServices): Douban's OAuth 2 (sign-in page with a
 * code, code for token) and API v2: profiles, statuses (stored as posted, with their image) and the
 * follow lists of a seeded member directory. Errors are JSON with a "code".
 */
package services;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class DoubanService extends Service {
	static final String USER = "2001";
	private final HashMap<String, String> codes = new HashMap<String, String>();
	private final HashMap<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** who follows whom: follower → followed ids */
	private final HashMap<String, String[]> follows = new HashMap<String, String[]>();
	private final ArrayList<JSONObject> statuses = new ArrayList<JSONObject>();
	private final ArrayList<byte[]> images = new ArrayList<byte[]>();

	DoubanService() {
		String[][] members = { { USER, "Dou Demo", "2010-5-4 10:20:30" }, { "2002", "Dou Two", "2011-1-2 03:04:05" },
				{ "2003", "Dou Three", "2012-6-7 08:09:10" }, { "2004", "Dou Four", "2013-3-3 03:03:03" } };
		try {
			for (String[] m : members) {
				users.put(m[0], new JSONObject().put("id", m[0]).put("uid", "u" + m[0]).put("name", m[1]).put("screen_name", m[1])
						.put("alt", "https://www.douban.com/people/" + m[0] + "/").put("url", "https://www.douban.com/people/" + m[0] + "/")
						.put("avatar", "https://img.douban.com/icon/u" + m[0] + ".jpg")
						.put("large_avatar", "https://img.douban.com/icon/ul" + m[0] + ".jpg")
						.put("desc", m[1] + " writes here").put("description", m[1] + " writes here")
						.put("created", m[2]).put("created_at", m[2]));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		follows.put(USER, new String[] { "2002", "2003" });
		follows.put("2003", new String[] { USER });
		follows.put("2004", new String[] { USER });
	}

	String[] hosts() {
		return new String[] { "www.douban.com", "api.douban.com" };
	}

	void handle(Exchange ex) throws Exception {
		if (ex.path.equals("/service/auth2/auth")) {
			String redirect = ex.param("redirect_uri");
			if (ex.param("client_id") == null || redirect == null) {
				error(ex, 400, 113, "required_parameter_is_missing");
			} else if (ex.param("deny") != null) {
				ex.redirect(redirect + "?error=access_denied");
			} else {
				String code = fresh();
				codes.put(code, ex.param("client_id"));
				ex.redirect(redirect + "?code=" + code);
			}
		} else if (ex.path.equals("/service/auth2/token")) {
			// Each code works only once, since it is removed even when the request then fails;
			// unlike a token request under the OAuth 2 standard, grant_type and redirect_uri are
			// never checked here.
			String client = codes.remove(ex.param("code"));
			if (client == null || !client.equals(ex.param("client_id")) || ex.param("client_secret") == null) {
				error(ex, 400, 124, "invalid_authorization_code");
				return;
			}
			ex.json(200, new JSONObject().put("access_token", issueToken(USER)).put("expires_in", 604800)
					.put("refresh_token", fresh()).put("douban_user_id", USER));
		} else if (ex.path.startsWith("/img/")) {
			ex.send(200, "image/jpeg", images.get(Integer.parseInt(ex.path.substring(5)) - 1));
		} else {
			String me = userOf(ex.bearer());
			if (me == null) {
				error(ex, 401, 103, "invalid_access_token");
			} else if (ex.path.startsWith("/v2/user/")) {
				String id = ex.path.substring(9);
				JSONObject user = users.get(id.equals("~me") ? me : id);
				if (user == null) {
					error(ex, 404, 1000, "user_not_found");
				} else {
					ex.json(200, user);
				}
			} else if (ex.path.equals("/shuo/v2/statuses/") && ex.method.equals("POST")) {
				post(ex, me);
			} else if (ex.path.matches("/shuo/v2/users/\\w+/(following|followers)")) {
				String id = ex.path.split("/")[4];
				JSONArray list = new JSONArray();
				for (String other : new String[] { USER, "2002", "2003", "2004" }) {
					if (ex.path.endsWith("following") ? follows(id, other) : follows(other, id)) {
						list.put(users.get(other));
					}
				}
				ex.json(200, list);
			} else {
				error(ex, 404, 1001, "uri_not_found");
			}
		}
	}

	private void post(Exchange ex, String me) throws Exception {
		String text = ex.param("text");
		byte[] image = ex.files.get("image");
		if ((text == null || text.isEmpty()) && image == null) {
			error(ex, 400, 2001, "text is empty");
			return;
		}
		JSONArray attachments = new JSONArray();
		if (image != null) {
			images.add(image);
			attachments.put(new JSONObject().put("type", "image").put("media",
					new JSONArray().put(new JSONObject().put("type", "image").put("src", "https://api.douban.com/img/" + images.size()))));
		}
		JSONObject status = new JSONObject().put("id", statuses.size() + 1).put("text", text).put("user", users.get(me))
				.put("attachments", attachments);
		statuses.add(status);
		ex.json(200, status);
	}

	private boolean follows(String follower, String followed) {
		String[] list = follows.get(follower);
		if (list != null) {
			for (String id : list) {
				if (id.equals(followed)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void error(Exchange ex, int status, int code, String msg) throws Exception {
		ex.json(status, new JSONObject().put("code", code).put("msg", msg).put("request", ex.path));
	}
}
