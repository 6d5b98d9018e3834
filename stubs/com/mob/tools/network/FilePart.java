/*
 * Stand-in for the share framework's network tools (not served): a file's bytes, read when sent.
 */
package com.mob.tools.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends HTTPPart {
	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	protected void writeTo(OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			NetworkHelper.copy(in, out);
		}
	}
}
