/*
 * Stand-in for the share framework's network tools (not served): a piece of a raw request body.
 */
package com.mob.tools.network;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HTTPPart {
	/** Writes the part's bytes, read now (not when the part was made). */
	protected abstract void writeTo(OutputStream out) throws IOException;
}
