/*
 * Stand-in for the share framework's network tools (not served): text, sent as UTF-8.
 */
package com.mob.tools.network;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringPart extends HTTPPart {
	private final StringBuilder text = new StringBuilder();

	public StringPart append(String s) {
		text.append(s);
		return this;
	}

	protected void writeTo(OutputStream out) throws IOException {
		out.write(text.toString().getBytes(StandardCharsets.UTF_8));
	}
}
