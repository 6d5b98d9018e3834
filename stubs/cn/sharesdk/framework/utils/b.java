/*
 * Stand-in for the share framework (the plug-ins' host, not served): a percent-escaper.
 */
package cn.sharesdk.framework.utils;

import java.nio.charset.StandardCharsets;

public class b {
	private final String safeChars;
	private final boolean plusForSpace;

	public b(String safeChars, boolean plusForSpace) {
		this.safeChars = safeChars;
		this.plusForSpace = plusForSpace;
	}

	/** UTF-8 percent-encoding of all but ASCII letters, digits and the safe characters. */
	public String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char ch = (char) (b & 0xff);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || safeChars.indexOf(ch) >= 0) {
				sb.append(ch);
			} else if (ch == ' ' && plusForSpace) {
				sb.append('+');
			} else {
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
		}
		return sb.toString();
	}
}
