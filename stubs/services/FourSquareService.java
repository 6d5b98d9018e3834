/*
 * Part of the services' stand-in (see PlatformServices): Foursquare's OAuth 2 sign-in page (token
 * in the redirect's fragment) and API v2: users and their friends from a seeded directory, venues
 * (added, or found near a point), check-ins and photos, stored as they are made. Every answer
 * carries "meta" with the HTTP code; each API call needs the version date v (YYYYMMDD).
 */
package services;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class FourSquareService extends Service {
	static final String USER = "5001";
	private final HashMap<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final ArrayList<JSONObject> venues = new ArrayList<JSONObject>();
	final ArrayList<JSONObject> checkins = new ArrayList<JSONObject>();
	final ArrayList<byte[]> photos = new ArrayList<byte[]>();

	FourSquareService() {
		try {
			befriend(USER, "5002", "5003");
			String[][] members = { { USER, "Four", "male" }, { "5002", "Square", "female" }, { "5003", "Venue", "none" } };
			for (String[] m : members) {
				users.put(m[0], new JSONObject().put("id", m[0]).put("firstName", m[1]).put("gender", m[2])
						.put("photo", new JSONObject().put("prefix", "https://irs.4sqi.net/img/user/").put("suffix", "/" + m[0] + ".jpg"))
						.put("friends", new JSONObject().put("count", friendsOf(m[0]).size())).put("following", new JSONObject().put("count", 1))
						.put("checkins", new JSONObject().put("count", 0)));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String[] hosts() {
		return new String[] { "foursquare.com", "api.foursquare.com" };
	}

	void handle(Exchange ex) throws Exception {
		if (ex.path.equals("/oauth2/authenticate")) {
			String redirect = ex.param("redirect_uri");
			if (ex.param("client_id") == null || redirect == null) {
				ex.send(400, "text/plain", "invalid client");
			} else if (ex.param("deny") != null) {
				ex.redirect(redirect + "?error=access_denied");
			} else {
				ex.redirect(redirect + "#access_token=" + issueToken(USER));
			}
			return;
		}
		String me = userOf(ex.param("oauth_token"));
		if (me == null) {
			answer(ex, 401, "invalid_auth", "OAuth token invalid or revoked.", null);
		} else if (!String.valueOf(ex.param("v")).matches("\\d{8}")) {
			answer(ex, 400, "param_error", "Missing or invalid version date (v=YYYYMMDD)", null);
		} else if (ex.path.matches("/v2/users/\\w+")) {
			String id = ex.path.substring(10);
			JSONObject user = users.get(id.equals("self") ? me : id);
			if (user == null) {
				answer(ex, 400, "param_error", "Must provide a valid user ID", null);
			} else {
				answer(ex, 200, null, null, new JSONObject().put("user", user));
			}
		} else if (ex.path.matches("/v2/users/\\w+/friends")) {
			String id = ex.path.substring(10, ex.path.length() - 8);
			id = id.equals("self") ? me : id;
			if (!users.containsKey(id)) {
				answer(ex, 400, "param_error", "Must provide a valid user ID", null);
				return;
			}
			ArrayList<String> friends = friendsOf(id);
			// Offset and limit must both be sent here: a missing one fails to parse, and the
			// server answers 500. Foursquare's API treats both as optional.
			int offset = Integer.parseInt(ex.param("offset"));
			int limit = Integer.parseInt(ex.param("limit"));
			JSONArray items = new JSONArray();
			for (int i = offset; i < Math.min(friends.size(), offset + limit); i++) {
				items.put(users.get(friends.get(i)));
			}
			answer(ex, 200, null, null, new JSONObject().put("friends", new JSONObject().put("count", friends.size()).put("items", items)));
		} else if (ex.path.equals("/v2/venues/add")) {
			double[] ll = point(ex.param("ll"));
			for (JSONObject venue : venues) {
				if (venue.getString("name").equalsIgnoreCase(ex.param("name")) && distance(venue, ll) < 0.01) {
					answer(ex, 409, "duplicate_venue", "Possible duplicate venue", null);
					return;
				}
			}
			JSONObject venue = new JSONObject().put("id", "v" + (venues.size() + 1)).put("name", ex.param("name"))
					.put("description", String.valueOf(ex.param("description")))
					.put("location", new JSONObject().put("lat", ll[0]).put("lng", ll[1]));
			venues.add(venue);
			answer(ex, 200, null, null, new JSONObject().put("venue", venue));
		} else if (ex.path.equals("/v2/venues/search")) {
			double[] ll = point(ex.param("ll"));
			ArrayList<JSONObject> near = new ArrayList<JSONObject>(venues);
			// Every stored venue comes back, ranked only by flat distance in degrees. Foursquare's
			// search caps the number of results it returns.
			near.sort((a, b) -> Double.compare(distance(a, ll), distance(b, ll)));
			answer(ex, 200, null, null, new JSONObject().put("venues", new JSONArray(near)));
		} else if (ex.path.equals("/v2/checkins/add")) {
			JSONObject venue = null;
			for (JSONObject v : venues) {
				venue = v.getString("id").equals(ex.param("venueId")) ? v : venue;
			}
			if (venue == null) {
				answer(ex, 400, "param_error", "Value " + ex.param("venueId") + " is invalid for venue id", null);
				return;
			}
			JSONObject checkin = new JSONObject().put("id", "c" + (checkins.size() + 1)).put("shout", String.valueOf(ex.param("shout")))
					.put("venue", venue).put("user", users.get(me)).put("createdAt", System.currentTimeMillis() / 1000);
			checkins.add(checkin);
			answer(ex, 200, null, null, new JSONObject().put("checkin", checkin));
		} else if (ex.path.equals("/v2/photos/add") && ex.files.containsKey("file")) {
			photos.add(ex.files.get("file"));
			String id = "p" + photos.size();
			answer(ex, 200, null, null, new JSONObject().put("photo", new JSONObject().put("id", id)
					.put("checkinId", ex.param("checkinId")).put("url", "https://irs.4sqi.net/img/general/" + id + ".jpg")));
		} else {
			answer(ex, 404, "endpoint_error", "Endpoint not found", null);
		}
	}

	private static double[] point(String ll) {
		String[] parts = String.valueOf(ll).split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	private static double distance(JSONObject venue, double[] ll) {
		JSONObject location = venue.optJSONObject("location");
		return Math.hypot(location.optDouble("lat") - ll[0], location.optDouble("lng") - ll[1]);
	}

	private static void answer(Exchange ex, int code, String errorType, String detail, JSONObject response) throws Exception {
		JSONObject meta = new JSONObject().put("code", code);
		if (errorType != null) {
			meta.put("errorType", errorType).put("errorDetail", detail);
		}
		ex.json(code, new JSONObject().put("meta", meta).put("response", response == null ? new JSONObject() : response));
	}
}
