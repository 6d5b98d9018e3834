/*
 * Stand-in for the share framework's network tools (not served): parts sent one after another, each
 * read when sent.
 */
package com.mob.tools.network;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultiPart extends HTTPPart {
	private final ArrayList<HTTPPart> parts = new ArrayList<HTTPPart>();

	public MultiPart append(HTTPPart part) {
		parts.add(part);
		return this;
	}

	protected void writeTo(OutputStream out) throws IOException {
		for (HTTPPart part : parts) {
			part.writeTo(out);
		}
	}
}
