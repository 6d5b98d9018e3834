/*
 * Part of the services' stand-in (see PlatformServices): one remote service.
 */
package services;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.sharesdk.framework.utils.b;

abstract class Service {
	/** token → user id */
	private final HashMap<String, String> tokens = new HashMap<String, String>();

	/** user id → its friends' ids */
	private final HashMap<String, ArrayList<String>> friends = new HashMap<String, ArrayList<String>>();

	abstract String[] hosts();

	abstract void handle(Exchange ex) throws Exception;

	String issueToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);
		return token;
	}

	/** The user the token was issued to, or null. */
	String userOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Makes user and each of others friends of one another. */
	void befriend(String user, String... others) {
		for (String other : others) {
			friends.computeIfAbsent(user, id -> new ArrayList<String>()).add(other);
			friends.computeIfAbsent(other, id -> new ArrayList<String>()).add(user);
		}
	}

	ArrayList<String> friendsOf(String userId) {
		return friends.getOrDefault(userId, new ArrayList<String>());
	}

	/** The OAuth 1 parameters of the request's Authorization header, decoded. */
	static Map<String, String> oauthHeader(Exchange ex) throws Exception {
		HashMap<String, String> oauth = new HashMap<String, String>();
		String auth = ex.header("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			for (String item : auth.substring(6).split(",")) {
				int eq = item.indexOf('=');
				if (eq > 0) {
					oauth.put(item.substring(0, eq).trim(), URLDecoder.decode(item.substring(eq + 1).trim().replace("\"", ""), "UTF-8"));
				}
			}
		}
		return oauth;
	}

	/**
	 * Whether the request carries a valid OAuth 1 HMAC-SHA1 signature of url (as the client named
	 * it) with its query and form fields, for the consumer and token secrets.
	 */
	static boolean signatureValid(Exchange ex, String url, String consumerSecret, String tokenSecret) throws Exception {
		Map<String, String> oauth = oauthHeader(ex);
		String signature = oauth.remove("oauth_signature");
		if (signature == null || consumerSecret == null) {
			return false;
		}
		b escaper = new b("-._~", false);
		ArrayList<String> pairs = new ArrayList<String>();
		for (String[] pair : ex.signed) {
			pairs.add(escaper.escape(pair[0]) + "=" + escaper.escape(pair[1]));
		}
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			pairs.add(escaper.escape(e.getKey()) + "=" + escaper.escape(e.getValue()));
		}
		Collections.sort(pairs);
		String base = ex.method + "&" + escaper.escape(url) + "&" + escaper.escape(String.join("&", pairs));
		String key = escaper.escape(consumerSecret) + "&" + escaper.escape(tokenSecret == null ? "" : tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// a trailing line break of the client's Base64 is not part of the signature
		return signature.trim().equals(java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))));
	}

	static String fresh() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}
}
