/*
 * Stand-in for the share framework's tools (not served): small helpers the plug-ins call.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class R {
	/** The query parameters and the #fragment's of a URL (any scheme), URL-decoded. */
	public static Bundle urlToBundle(String url) {
		Bundle bundle = new Bundle();
		if (url == null) {
			return bundle;
		}
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		StringBuilder pairs = new StringBuilder();
		if (query >= 0) {
			pairs.append(url, query + 1, fragment > query ? fragment : url.length());
		}
		if (fragment >= 0) {
			pairs.append('&').append(url.substring(fragment + 1));
		}
		for (String pair : pairs.toString().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					bundle.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return bundle;
	}

	/** "yyyy-M-d HH:mm:ss" text as epoch milliseconds; 0 when it cannot be read. */
	public static long strToDate(String text) {
		try {
			return new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.US).parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Date text ("yyyy-MM-dd", with or without the time) as epoch milliseconds. */
	public static long dateStrToLong(String text) throws Throwable {
		String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
	}

	public static int parseInt(String text) throws Throwable {
		return Integer.parseInt(text.trim());
	}

	public static long parseLong(String text) throws Throwable {
		return Long.parseLong(text.trim());
	}

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/** A content Uri for the media store's row of a local file, or its file Uri when it has none. */
	public static Uri pathToContentUri(Context context, String path) {
		Uri media = MediaStore.Files.getContentUri("external");
		try (Cursor cursor = context.getContentResolver().query(media, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return Uri.withAppendedPath(media, String.valueOf(cursor.getLong(0)));
			}
		} catch (RuntimeException e) {
			// no media store
		}
		return Uri.fromFile(new File(path));
	}

	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
