/*
 * Part of the services' stand-in (see PlatformServices): Renren's OAuth 2 sign-in page (token in
 * the redirect's fragment), the token's details, and API 2.0: users, friends and the four kinds
 * of post (feed, link, photo, status), stored as they are posted. Errors are {"error": {...}}.
 */
package services;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class RenrenService extends Service {
	static final String USER = "3001";
	private final HashMap<String, JSONObject> users = new HashMap<String, JSONObject>();
	final ArrayList<JSONObject> posts = new ArrayList<JSONObject>();

	RenrenService() {
		try {
			// Unlike Renren, the users and their friendships are a fixed set made here, and no
			// other user id exists.
			users.put(USER, user(USER, "Ren Demo", "MALE", "1988年7月9日"));
			users.put("3002", user("3002", "Ren Two", "FEMALE", "90后5月20日"));
			users.put("3003", user("3003", "Ren Three", "MALE", "1991-02-03"));
			users.put("3004", user("3004", "Ren Four", "FEMALE", ""));
			befriend(USER, "3002", "3003", "3004");
			befriend("3002", "3003");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject user(String id, String name, String sex, String birthday) throws Exception {
		return new JSONObject().put("id", Long.parseLong(id)).put("name", name).put("star", 0)
				.put("avatar", new JSONArray().put(new JSONObject().put("size", "TINY").put("url", "http://hdn.xnimg.cn/t" + id + ".jpg"))
						.put(new JSONObject().put("size", "LARGE").put("url", "http://hdn.xnimg.cn/l" + id + ".jpg")))
				.put("basicInformation", new JSONObject().put("sex", sex).put("birthday", birthday))
				.put("education", new JSONArray().put(new JSONObject().put("name", "Renren University")
						.put("department", "Physics").put("educationBackground", "COLLEGE").put("year", "2006")))
				.put("work", new JSONArray().put(new JSONObject().put("name", "Renren Co").put("time", "2010-05")));
	}

	String[] hosts() {
		return new String[] { "graph.renren.com", "api.renren.com" };
	}

	void handle(Exchange ex) throws Exception {
		if (ex.path.equals("/oauth/authorize")) {
			String redirect = ex.param("redirect_uri");
			if (ex.param("client_id") == null || redirect == null) {
				error(ex, 400, "invalid_client", "client_id is missing");
			} else if (ex.param("deny") != null) {
				ex.redirect(redirect + "?error=access_denied");
			} else {
				// Unlike Renren, no sign-in page is shown: the token is issued at once to the
				// fixed USER, and a refusal comes only through the deny parameter.
				ex.redirect(redirect + "#access_token=" + issueToken(USER) + "&expires_in=2592000&scope="
						+ String.valueOf(ex.param("scope")).replace(' ', '+'));
			}
			return;
		}
		String token = ex.path.equals("/renren_api/session_key") ? ex.param("oauth_token") : ex.bearer();
		String me = userOf(token);
		if (me == null) {
			error(ex, 401, "INVALID_AUTHORIZATION.EXPIRED-TOKEN", "invalid access token");
		} else if (ex.path.equals("/renren_api/session_key")) {
			// The session key and secret are fresh random values that no endpoint here checks
			// later.
			ex.json(200, new JSONObject().put("oauth_token", token).put("user", new JSONObject().put("id", Long.parseLong(me)))
					.put("renren_token", new JSONObject().put("expires_in", 2592000).put("session_key", fresh())
							.put("session_secret", fresh())));
		} else if (ex.path.equals("/v2/user/get")) {
			JSONObject user = users.get(ex.param("userId"));
			if (user == null) {
				error(ex, 404, "NOT_FOUND.USER", "no such user");
			} else {
				ex.json(200, new JSONObject().put("response", user));
			}
		} else if (ex.path.equals("/v2/user/friend/list")) {
			if (!users.containsKey(ex.param("userId"))) {
				error(ex, 404, "NOT_FOUND.USER", "no such user");
				return;
			}
			int size = Integer.parseInt(ex.param("pageSize"));
			int first = (Integer.parseInt(ex.param("pageNumber")) - 1) * size;
			JSONArray page = new JSONArray();
			ArrayList<String> friends = friendsOf(ex.param("userId"));
			for (int i = first; i < Math.min(friends.size(), first + size); i++) {
				page.put(users.get(friends.get(i)));
			}
			ex.json(200, new JSONObject().put("response", page));
		} else if (ex.method.equals("POST") && ex.path.matches("/v2/(feed/put|share/url/put|photo/upload|status/put)")) {
			post(ex, me);
		} else {
			error(ex, 404, "NOT_FOUND.API", "unknown api " + ex.path);
		}
	}

	private void post(Exchange ex, String me) throws Exception {
		String kind = ex.path.substring(4);
		String required = kind.equals("status/put") ? "content" : kind.equals("share/url/put") ? "url"
				: kind.equals("feed/put") ? "targetUrl" : null;
		if ((required != null && (ex.param(required) == null || ex.param(required).isEmpty()))
				|| (required == null && !ex.files.containsKey("file"))) {
			error(ex, 400, "INVALID_PARAM", "missing " + (required == null ? "file" : required));
			return;
		}
		JSONObject post = new JSONObject(ex.params).put("id", posts.size() + 1).put("kind", kind).put("ownerId", me);
		post.remove("access_token");
		if (ex.files.containsKey("file")) {
			post.put("bytes", ex.files.get("file").length);
		}
		posts.add(post);
		ex.json(200, new JSONObject().put("response", post));
	}

	private static void error(Exchange ex, int status, String code, String message) throws Exception {
		ex.json(status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
	}
}
