/*
 * Stand-in for the share framework (the plug-ins' host, not served): its HTTP client. apiPath and
 * platformId are for the framework's statistics and are only logged.
 */
package cn.sharesdk.framework.a;

import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.network.HTTPPart;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.network.RawNetworkCallback;

import java.util.ArrayList;

public class a extends NetworkHelper {
	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	/** GET with query parameters. */
	public String a(String url, ArrayList<KVPair<String>> params, String apiPath, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiPath, platformId);
		return httpGet(url, params, null, null);
	}

	/** GET with query parameters and request headers. */
	public String a(String url, ArrayList<? extends KVPair> params, ArrayList<KVPair<String>> headers,
			NetworkHelper.NetworkTimeOut timeout, String apiPath, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiPath, platformId);
		return httpGet(url, params, headers, timeout);
	}

	/** POST, form-encoded, or multipart when a file (name, local path) is given. */
	public String a(String url, ArrayList<? extends KVPair> params, KVPair<?> file, ArrayList<KVPair<String>> headers,
			String apiPath, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiPath, platformId);
		return httpPost(url, params, file, headers, null);
	}

	/** POST, as above, with a timeout. */
	public String a(String url, ArrayList<? extends KVPair> params, KVPair<?> file, ArrayList<KVPair<String>> headers,
			NetworkHelper.NetworkTimeOut timeout, String apiPath, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiPath, platformId);
		return httpPost(url, params, file, headers, timeout);
	}

	/** Raw POST of the body; the callback reads the response before this returns. */
	public void a(String url, ArrayList<KVPair<String>> headers, HTTPPart body, RawNetworkCallback callback,
			String apiPath, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiPath, platformId);
		rawPost(url, headers, body, callback, null);
	}

	/** Form POST. */
	public String b(String url, ArrayList<KVPair<String>> params, String apiPath, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiPath, platformId);
		return httpPost(url, params, null, null, null);
	}

	/** POST with an optional file and headers. */
	public String b(String url, ArrayList<KVPair<String>> params, KVPair<?> file, ArrayList<KVPair<String>> headers,
			String apiPath, int platformId) throws Throwable {
		ShareSDK.logApiEvent(apiPath, platformId);
		return httpPost(url, params, file, headers, null);
	}
}
