/*
 * Stand-in for the share framework (the plug-ins' host, not served): a platform's stored account,
 * kept in the app's SharedPreferences so that it outlives the process.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	public PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getToken() {
		return get("token");
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getTokenSecret() {
		return get("secret");
	}

	public void putTokenSecret(String secret) {
		put("secret", secret);
	}

	/** The token's lifetime from now; 0 means it does not expire. */
	public void putExpiresIn(long expiresIn) {
		prefs.edit().putLong("expiresIn", expiresIn).putLong("expiresTime", System.currentTimeMillis()).commit();
	}

	public String getUserId() {
		return get("userID");
	}

	public void putUserId(String userId) {
		put("userID", userId);
	}

	public String getUserName() {
		return get("nickname");
	}

	/** A non-empty token that has not expired (lifetime in seconds, 0 for none). */
	boolean isValid() {
		String token = getToken();
		long expiresIn = prefs.getLong("expiresIn", 0);
		return token != null && token.length() > 0
				&& (expiresIn <= 0 || prefs.getLong("expiresTime", 0) + expiresIn * 1000 > System.currentTimeMillis());
	}
}
