/*
 * Part of the services' stand-in (see PlatformServices): KaiXin's OAuth 2 sign-in page (token in
 * the redirect's fragment) and its users, friends and records endpoints. A seeded user directory
 * stands for the service's members; records are stored as they are posted.
 */
package services;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class KaixinService extends Service {
	static final String USER = "1001";
	private final HashMap<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final ArrayList<JSONObject> records = new ArrayList<JSONObject>();
	private final HashMap<String, byte[]> pictures = new HashMap<String, byte[]>();

	KaixinService() {
		try {
			users.put(USER, user(USER, "Kai Demo", "1985年3月12日").put("education",
					new JSONArray().put(new JSONObject().put("school", "Demo University").put("class", "CS").put("year", 2007)))
					.put("career", new JSONArray().put(new JSONObject().put("company", "Demo Co").put("dept", "R&D")
							.put("beginyear", 2010).put("beginmonth", "03").put("endyear", 2015).put("endmonth", ""))));
			users.put("1002", user("1002", "Friend One", "90后5月20日"));
			users.put("1003", user("1003", "Friend Two", ""));
			users.put("1004", user("1004", "Friend Three", "1992年11月2日"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject user(String uid, String name, String birthday) throws Exception {
		return new JSONObject().put("uid", Long.parseLong(uid)).put("name", name).put("gender", 0)
				.put("logo120", "http://pic.kaixin001.com/logo/" + uid + ".jpg").put("intro", name + "'s intro")
				.put("birthday", birthday);
	}

	String[] hosts() {
		return new String[] { "api.kaixin001.com" };
	}

	void handle(Exchange ex) throws Exception {
		if (ex.path.equals("/oauth2/authorize")) {
			String redirect = ex.param("redirect_uri");
			if (ex.param("client_id") == null || ex.param("client_id").isEmpty() || redirect == null) {
				ex.send(400, "text/plain", "invalid client");
			} else if (ex.param("deny") != null) {
				ex.redirect(redirect + "#error=access_denied");
			} else {
				ex.redirect(redirect + "#access_token=" + issueToken(USER) + "&expires_in=3600&refresh_token=" + fresh()
						+ "&scope=" + ex.param("scope").replace(' ', '+'));
			}
			return;
		}
		if (ex.path.startsWith("/pic/")) {
			byte[] picture = pictures.get(ex.path.substring(5));
			ex.send(picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
			return;
		}
		String me = userOf(ex.param("access_token"));
		if (me == null) {
			ex.json(401, new JSONObject().put("error_code", 401).put("error", "invalid access_token"));
		} else if (ex.path.equals("/users/me.json")) {
			ex.json(200, users.get(me));
		} else if (ex.path.equals("/users/show.json")) {
			JSONArray found = new JSONArray();
			for (String uid : String.valueOf(ex.param("uids")).split(",")) {
				if (users.containsKey(uid)) {
					found.put(users.get(uid));
				}
			}
			ex.json(200, found.length() == 0 ? new JSONObject().put("error_code", 404).put("error", "no such user")
					: new JSONObject().put("users", found));
		} else if (ex.path.equals("/friends/me.json")) {
			ArrayList<JSONObject> friends = new ArrayList<JSONObject>();
			// The friend list is fixed and ignores which user the token belongs to. KaiXin instead
			// returns the signed-in user's own friends.
			for (String uid : new String[] { "1002", "1003", "1004" }) {
				friends.add(users.get(uid));
			}
			int start = Integer.parseInt(ex.param("start"));
			int num = Integer.parseInt(ex.param("num"));
			JSONArray page = new JSONArray();
			for (int i = start; i < Math.min(friends.size(), start + num); i++) {
				page.put(friends.get(i));
			}
			ex.json(200, new JSONObject().put("users", page).put("total", friends.size()));
		} else if (ex.path.equals("/records/add.json") && ex.method.equals("POST")) {
			String content = ex.param("content");
			if (content == null || content.isEmpty()) {
				ex.json(400, new JSONObject().put("error_code", 400).put("error", "content is empty"));
				return;
			}
			String rid = String.valueOf(records.size() + 1);
			JSONArray pics = new JSONArray();
			if (ex.files.containsKey("pic")) {
				pictures.put(rid + ".jpg", ex.files.get("pic"));
				pics.put(new JSONObject().put("src", "https://api.kaixin001.com/pic/" + rid + ".jpg"));
			} else if (ex.param("picurl") != null) {
				pics.put(new JSONObject().put("src", ex.param("picurl")));
			}
			records.add(new JSONObject().put("rid", rid).put("uid", me).put("ctime", System.currentTimeMillis() / 1000)
					.put("main", new JSONObject().put("content", content).put("pics", pics)));
			ex.json(200, new JSONObject().put("rid", rid));
		} else if (ex.path.equals("/records/me.json")) {
			JSONArray mine = new JSONArray();
			int num = ex.param("num") == null ? 20 : Integer.parseInt(ex.param("num"));
			for (int i = records.size() - 1; i >= 0 && mine.length() < num; i--) {
				if (me.equals(records.get(i).getString("uid"))) {
					mine.put(records.get(i));
				}
			}
			ex.json(200, new JSONObject().put("data", mine).put("total", mine.length()));
		} else {
			ex.json(404, new JSONObject().put("error_code", 404).put("error", "unknown endpoint"));
		}
	}
}
