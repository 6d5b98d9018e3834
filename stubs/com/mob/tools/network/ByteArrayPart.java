/*
 * Stand-in for the share framework's network tools (not served): bytes, sent as appended.
 */
package com.mob.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayPart extends HTTPPart {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public ByteArrayPart append(byte[] data) throws IOException {
		bytes.write(data);
		return this;
	}

	protected void writeTo(OutputStream out) throws IOException {
		bytes.writeTo(out);
	}
}
