/*
 * Stand-in for the share framework (the plug-ins' host, not served): its logger.
 */
package cn.sharesdk.framework.utils;

import android.util.Log;

public class d {
	private static final String TAG = "ShareSDK";
	private static final d instance = new d();

	public static d a() {
		return instance;
	}

	public void d(Throwable t) {
		Log.d(TAG, "", t);
	}

	public void d(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	public void i(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	public void e(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
