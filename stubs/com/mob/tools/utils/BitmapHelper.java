/*
 * Stand-in for the share framework's tools (not served): image helpers.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.mob.tools.network.NetworkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapHelper {
	/** The image's format from its first bytes: PNG, WEBP, else JPEG. */
	public static Bitmap.CompressFormat getBmpFormat(byte[] data) {
		if (data.length >= 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return Bitmap.CompressFormat.PNG;
		}
		if (data.length >= 12 && new String(data, 0, 4).equals("RIFF") && new String(data, 8, 4).equals("WEBP")) {
			return Bitmap.CompressFormat.WEBP;
		}
		return Bitmap.CompressFormat.JPEG;
	}

	public static Bitmap.CompressFormat getBmpFormat(String path) throws IOException {
		byte[] head = new byte[12];
		int length;
		try (FileInputStream in = new FileInputStream(path)) {
			length = Math.max(in.read(head), 0);
		}
		return getBmpFormat(java.util.Arrays.copyOf(head, length));
	}

	/** Downloads the image into the app's cache and returns the local file's path. */
	public static String downloadBitmap(Context context, String url) throws Throwable {
		File file = new File(context.getCacheDir(), "images/" + Data.MD5(url.getBytes("UTF-8")));
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(NetworkHelper.route(url)).openStream()) {
			java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		return file.getPath();
	}
}
