/*
 * Stand-in for the share framework (the plug-ins' host, not served): makes a platform plug-in by
 * name and keeps each platform's developer settings, which the app or example fills.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, String> PLATFORMS = new HashMap<String, String>();
	private static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();

	static {
		PLATFORMS.put("Pocket", "cn.sharesdk.pocket.Pocket");
		PLATFORMS.put("KaiXin", "cn.sharesdk.kaixin.KaiXin");
		PLATFORMS.put("Instapaper", "cn.sharesdk.instapaper.Instapaper");
		PLATFORMS.put("YouDao", "cn.sharesdk.youdao.YouDao");
		PLATFORMS.put("Douban", "cn.sharesdk.douban.Douban");
		PLATFORMS.put("Renren", "cn.sharesdk.renren.Renren");
		PLATFORMS.put("FourSquare", "cn.sharesdk.foursquare.FourSquare");
		PLATFORMS.put("Evernote", "cn.sharesdk.evernote.Evernote");
		PLATFORMS.put("Alipay", "cn.sharesdk.alipay.share.Alipay");
		PLATFORMS.put("FacebookMessenger", "cn.sharesdk.facebookmessenger.FacebookMessenger");
	}

	public static void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
		synchronized (devInfo) {
			devInfo.put(platformName, new HashMap<String, Object>(info));
		}
	}

	static Object getDevInfo(String platformName, String key) {
		synchronized (devInfo) {
			HashMap<String, Object> info = devInfo.get(platformName);
			return info == null ? null : info.get(key);
		}
	}

	/** A new plug-in for the platform of that name, or null when there is none. */
	public static Platform getPlatform(Context context, String platformName) {
		String className = PLATFORMS.get(platformName);
		if (className == null) {
			return null;
		}
		try {
			return (Platform) Class.forName(className).getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new IllegalStateException("cannot load platform " + platformName, e);
		}
	}

	public static void logApiEvent(String apiPath, int platformId) {
		Log.d("ShareSDK", "api " + platformId + " " + apiPath);
	}
}
