/*
 * Client for Pocket's OAuth and add endpoints. It is kept as one process-wide instance, so the
 * consumer key and request code set in one step are still there for the next. getAuthorizeUrl must
 * run before requestAccessToken, which sends the stored request code, and addBookmark sends the
 * stored key with the saved token.
 */
package cn.sharesdk.pocket;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.g;
import cn.sharesdk.framework.e;
import cn.sharesdk.framework.utils.d;

import com.mob.tools.network.KVPair;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;

public class PocketApi extends e {
	private static PocketApi instance;
	private final cn.sharesdk.framework.a.a httpHelper;
	private String consumerKey;
	private String requestCode;

	public PocketApi(Platform platform) {
		super(platform);
		httpHelper = cn.sharesdk.framework.a.a.a();
	}

	/**
	 * The first call fixes the platform; later calls return that same instance and ignore their
	 * argument.
	 */
	public static PocketApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new PocketApi(platform);
		}
		return instance;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setAuthorizeListener(AuthorizeListener l) {
		b(l);
	}

	/**
	 * 去requestCode 获取认证URL
	 */
	@Override
	public String getAuthorizeUrl() {
		String url = null;
		String cmd = "/v3/oauth/request";

		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>(2);
		params.add(new KVPair<String>("consumer_key", consumerKey));
		params.add(new KVPair<String>("redirect_uri", getRedirectUri()));
		try {
			String response = httpHelper.b(
					"https://getpocket.com" + cmd,
					params, cmd, c()
			).trim();

			// The request endpoint replies in form encoding, such as "code=XYZ". The part after
			// "code=" is kept as requestCode and put into the authorize URL, and any other reply
			// leaves the result null.
			if (!response.startsWith("code=")) {
				d.a().i("response incorrect: %s", response);
			} else {
				requestCode = response.substring("code=".length());
				url = "https://getpocket.com/auth/authorize?mobile=1"
				      + "&request_token=" + requestCode
				      + "&redirect_uri=" + getRedirectUri();
			}
		} catch (Throwable t) {
			d.a().d(t);
		}

		return url;
	}

	/**
	 * Returns the raw form-encoded reply, or null if the request throws. It sends whatever
	 * requestCode the last getAuthorizeUrl stored.
	 */
	public String requestAccessToken() {
		String result;
		String cmd = "/v3/oauth/authorize";

		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("consumer_key", consumerKey));
		params.add(new KVPair<String>("code", requestCode));
		try {
			result = httpHelper.b(
					"https://getpocket.com" + cmd,
					params, cmd, c()
			);

		} catch (Throwable t) {
			d.a().d(t);
			result = null;
		}

		return result;
	}

	/**
	 * Returns the JSON reply as a map, or null when the reply is empty or the request throws;
	 * doShare reports that null as a null response.
	 */
	public HashMap<String, Object> addBookmark(
			String title, String url, String tags) {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("title", title));
		params.add(new KVPair<String>("url", url));
		params.add(new KVPair<String>("tags", tags));
		params.add(new KVPair<String>("consumer_key", consumerKey));
		params.add(new KVPair<String>("access_token", a_3.getDb().getToken()));
		try {
			String response = httpHelper.b("https://getpocket.com/v3/add",
			                               params, null, null,
			                               "/v3/add", c());
			if (response != null && response.length() > 0) {
				return new Hashon().fromJson(response);
			}
		}catch (Throwable t) {
			d.a().d(t);
		}
		return null;
	}

	@Override
	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(g activityDirector) {
		return new PocketWebViewClient(activityDirector);
	}

	@Override
	public String getRedirectUri() {
		return "http://redirect.example/pocket";
	}
}
