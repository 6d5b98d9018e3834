/*
 * Stand-in for the share framework's tools (not served): data helpers.
 */
package com.mob.tools.utils;

import java.security.MessageDigest;

public class Data {
	/** The MD5 digest as lower-case hex, or null if the digest is unavailable. */
	public static String MD5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
