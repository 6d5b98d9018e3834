/*
 * Part of the services' stand-in (see PlatformServices): one remote service.
 */
package services;

import java.util.HashMap;
import java.util.UUID;

abstract class Service {
	/** token → user id */
	private final HashMap<String, String> tokens = new HashMap<String, String>();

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

	static String fresh() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}
}
