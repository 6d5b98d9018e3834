/*
 * Stand-in for the share framework (the plug-ins' host, not served): an OAuth 1.0a signer
 * (HMAC-SHA1, key "consumerSecret&tokenSecret").
 */
package cn.sharesdk.framework.utils;

import android.util.Base64;

import com.mob.tools.network.KVPair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class a {
	private final b escaper = new b("-._~", false);
	private String consumerKey;
	private String consumerSecret;
	private final State state = new State();
	private String tokenSecret;

	/** The signer's current token (c) and callback URL (e). */
	public static class State {
		public String c;
		public String e;
	}

	public void a(String consumerKey, String consumerSecret, String callbackUrl) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		state.e = callbackUrl;
	}

	public void a(String token, String tokenSecret) {
		state.c = token;
		this.tokenSecret = tokenSecret;
	}

	public State a() {
		return state;
	}

	/** The OAuth parameters, with their signature, for a POST of params to url. */
	public ArrayList<KVPair<String>> a(String url, ArrayList<KVPair<String>> params) throws Throwable {
		return sign("POST", url, params);
	}

	/** The same, for a GET. */
	public ArrayList<KVPair<String>> b(String url, ArrayList<KVPair<String>> params) throws Throwable {
		return sign("GET", url, params);
	}

	/** The OAuth parameters as request headers: Authorization, then the form Content-Type. */
	public ArrayList<KVPair<String>> a(ArrayList<KVPair<String>> oauthParams) {
		StringBuilder sb = new StringBuilder("OAuth ");
		for (int i = 0; i < oauthParams.size(); i++) {
			KVPair<String> p = oauthParams.get(i);
			sb.append(i > 0 ? ", " : "").append(escaper.escape(p.name)).append("=\"").append(escaper.escape(p.value)).append('"');
		}
		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("Authorization", sb.toString()));
		headers.add(new KVPair<String>("Content-Type", "application/x-www-form-urlencoded"));
		return headers;
	}

	private ArrayList<KVPair<String>> sign(String method, String url, ArrayList<KVPair<String>> params) throws Throwable {
		ArrayList<KVPair<String>> oauth = new ArrayList<KVPair<String>>();
		oauth.add(new KVPair<String>("oauth_consumer_key", consumerKey));
		oauth.add(new KVPair<String>("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		oauth.add(new KVPair<String>("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new KVPair<String>("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		oauth.add(new KVPair<String>("oauth_version", "1.0"));
		if (state.c != null && state.c.length() > 0) {
			oauth.add(new KVPair<String>("oauth_token", state.c));
		}
		ArrayList<String> pairs = new ArrayList<String>();
		for (KVPair<String> p : oauth) {
			pairs.add(escaper.escape(p.name) + "=" + escaper.escape(p.value));
		}
		if (params != null) {
			for (KVPair<String> p : params) {
				pairs.add(escaper.escape(p.name) + "=" + escaper.escape(String.valueOf(p.value)));
			}
		}
		Collections.sort(pairs);
		String base = method + "&" + escaper.escape(url) + "&" + escaper.escape(String.join("&", pairs));
		String key = escaper.escape(consumerSecret == null ? "" : consumerSecret) + "&"
				+ escaper.escape(tokenSecret == null ? "" : tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		oauth.add(new KVPair<String>("oauth_signature", signature));
		return oauth;
	}
}
