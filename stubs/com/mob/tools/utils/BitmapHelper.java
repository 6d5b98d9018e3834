/*
 * Stand-in for the share framework's tools (not served): image helpers.
 */
package com.mob.tools.utils;

import android.content.Context;

import com.mob.tools.network.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapHelper {
	/** Downloads the image into the app's cache and returns the local file's path. */
	public static String downloadBitmap(Context context, String url) throws Throwable {
		File file = new File(context.getCacheDir(), "images/" + Data.MD5(url.getBytes("UTF-8")));
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(NetworkHelper.route(url)).openStream(); FileOutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		}
		return file.getPath();
	}
}
