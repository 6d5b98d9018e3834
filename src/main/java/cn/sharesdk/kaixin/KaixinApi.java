/*
 * Wraps the Kaixin open API for one Platform. After setClientId, setRedirectUri and setAccessToken
 * are called, it builds the OAuth authorize URL and hands the page to KaixinWebViewClient. With
 * the token set, it sends user, friend and record requests through a shared requester and parses
 * each JSON reply into a HashMap. Every call adds accessToken as the access_token parameter.
 * Failures are logged and returned as null, never thrown.
 */
package cn.sharesdk.kaixin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.b;
import cn.sharesdk.framework.authorize.g;
import cn.sharesdk.framework.e;
import cn.sharesdk.framework.utils.d;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance per process holds the credentials. Each setter changes the state that every later
 * request uses.
 */
public class KaixinApi extends e {
	/**
	 * Used whenever scopes is still null. getAuthorizeUrl joins these with spaces into the scope
	 * parameter.
	 */
	private static final String[] defaultScopes = {"basic", "user_birthday", "user_blood", "user_marriage",
			"user_intro", "user_education", "user_career", "friends_birthday", "friends_blood",
			"friends_marriage", "friends_intro", "friends_education", "friends_career",
			"create_records", "user_records"};
	/**
	 * Created lazily by getInstance. Later calls return the first instance whatever platform they
	 * pass.
	 */
	private static KaixinApi instance;
	/**
	 * Fetched once in the constructor. It sends every request in this class.
	 */
	private cn.sharesdk.framework.a.a requester;
	private String redirectUri;
	private String clientId;
	/**
	 * Sent as access_token by every request method. Until setAccessToken is called, the literal
	 * string "null" goes out.
	 */
	private String accessToken;
	private String[] scopes;

	private KaixinApi(Platform platform) {
		super(platform);
		requester = cn.sharesdk.framework.a.a.a();
	}

	/**
	 * Has no synchronization, so two threads that both see null on first use can each build an
	 * instance.
	 */
	public static KaixinApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new KaixinApi(platform);
		}
		return instance;
	}

	/**
	 * Returns true only when PERMISSION_GRANTED is reported for INTERNET, for this process or its
	 * caller.
	 */
	private boolean hasInternetPermission(Context context) {
		int permission = context.checkCallingOrSelfPermission("android.permission.INTERNET");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	// fetches the newest record of the current user; the rid itself is not sent
	private HashMap<String, Object> getLatestRecord(String rid) {
		try {
			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair<String>("access_token", accessToken));
			// Asks for one record of category 1, so the reply holds at most the single newest
			// record.
			params.add(new KVPair<String>("num", "1"));
			params.add(new KVPair<String>("category", "1"));
			String gotStr = requester.a("https://api.kaixin001.com/records/me.json", params, (ArrayList) null,
					(NetworkHelper.NetworkTimeOut) null, "/records/me.json", c());
			if (gotStr != null && gotStr.length() > 0) {
				return new Hashon().fromJson(gotStr);
			}
		} catch (Throwable t) {
			d.a().d(t);
		}
		return null;
	}

	/**
	 * An empty or null reply body yields null, as does any thrown error.
	 */
	public HashMap<String, Object> getUserInfo() {
		try {
			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair<String>("access_token", accessToken));
			params.add(new KVPair<String>("fields", "uid,name,gender,hometown,city,status,logo120,logo50,birthday,blood," +
					"marriage,trainwith,interest,favbook,favmovie,favtv,idol,motto,wishlist,intro,education,schooltype," +
					"school,class,year,career,company,dept,beginyear,beginmonth,endyear,endmonth,isStar,pinyin,online"));
			String gotStr = requester.a("https://api.kaixin001.com/users/me.json", params, (ArrayList) null,
					(NetworkHelper.NetworkTimeOut) null, "/users/me.json", c());
			if (gotStr != null && gotStr.length() > 0) {
				return new Hashon().fromJson(gotStr);
			}
		} catch (Throwable t) {
			d.a().d(t);
		}
		return null;
	}

	/**
	 * Both numbers are sent as decimal text. For example, num=20 and startIndex=40 send num=20 and
	 * start=40, which is the third page of 20.
	 */
	public HashMap<String, Object> getFriends(int num, int startIndex, String orderBy) {
		try {
			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair<String>("access_token", accessToken));
			params.add(new KVPair<String>("num", String.valueOf(num)));
			params.add(new KVPair<String>("start", String.valueOf(startIndex)));
			params.add(new KVPair<String>("fields", "uid,name,gender,hometown,city,status,logo120,logo50,birthday,blood," +
					"marriage,trainwith,interest,favbook,favmovie,favtv,idol,motto,wishlist,intro,education,schooltype," +
					"school,class,year,career,company,dept,beginyear,beginmonth,endyear,endmonth,isStar,pinyin,online"));
			String gotStr = requester.a("https://api.kaixin001.com/friends/me.json", params, (ArrayList) null,
					(NetworkHelper.NetworkTimeOut) null, "/friends/me.json", c());
			if (gotStr != null && gotStr.length() > 0) {
				return new Hashon().fromJson(gotStr);
			}
		} catch (Throwable t) {
			d.a().d(t);
		}
		return null;
	}

	/**
	 * imagePath takes priority. It is uploaded as the binary part "pic", and imageUrl is then
	 * ignored. With both empty, only the text is posted.
	 */
	public HashMap<String, Object> addRecord(String content, String imagePath, String imageUrl) {
		try {
			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair<String>("access_token", accessToken));
			params.add(new KVPair<String>("content", content));

			KVPair<Object> binaryPair = null;
			if (!TextUtils.isEmpty(imagePath)) {
				binaryPair = new KVPair<Object>("pic", imagePath);
			} else if (!TextUtils.isEmpty(imageUrl)) {
				params.add(new KVPair<String>("picurl", imageUrl));
			}

			String gotStr = requester.a("https://api.kaixin001.com/records/add.json", params, binaryPair, null, "/records/add.json", c());
			if (gotStr != null && gotStr.length() > 0) {
				HashMap<String, Object> got = new Hashon().fromJson(gotStr);
				// A reply without "rid" falls through to null even if the post was accepted. With
				// a rid, the result is a second request's reply, not this one.
				if (got.containsKey("rid")) {
					return getLatestRecord(String.valueOf(got.get("rid")));
				}
			}
		} catch (Throwable t) {
			d.a().d(t);
		}
		return null;
	}

	/**
	 * Returns null without any request when method is null.
	 */
	protected HashMap<String, Object> request(String url, String method, HashMap<String, Object> params, HashMap<String, String> files) {
		HashMap<String, Object> got = null;
		if (method != null) {
			ArrayList<KVPair> p = new ArrayList<KVPair>();
			if (params != null && params.size() > 0) {
				for (Map.Entry<String, Object> param : params.entrySet()) {
					// Every value is sent as text through String.valueOf, so a null value is sent
					// as "null".
					p.add(new KVPair<String>(param.getKey(), String.valueOf(param.getValue())));
				}
			}
			// Added after the caller's parameters.
			p.add(new KVPair<String>("access_token", accessToken));
			KVPair<Object> binaryPair = null;
			// Only one binary part is sent. When several files are given, each entry replaces the
			// one before, so the one iterated last is kept.
			if (files != null && files.size() > 0) {
				for (Map.Entry<String, String> f : files.entrySet()) {
					binaryPair = new KVPair<Object>(f.getKey(), f.getValue());
				}
			}
			try {
				String gotStr = null;
				// Matches the method in any case, so "get" and "Get" both issue a GET.
				if ("GET".equals(method.toUpperCase())) {
					gotStr = requester.httpGet(url, p, null, null);
				} else if ("POST".equals(method.toUpperCase())) {
					gotStr = requester.httpPost(url, p, binaryPair, null, null);
				}
				got = new Hashon().fromJson(gotStr);
			} catch (Throwable t) {
				d.a().d(t);
			}
		}
		return got;
	}

	/**
	 * Checks permission first so the listener gets onError right away instead of a failed page
	 * load.
	 */
	public void authorize(AuthorizeListener listener) {
		if (!hasInternetPermission(a_3.getContext())) {
			listener.onError(new Throwable("application does not have the permission " + "to connect the internet"));
		} else {
			b(listener);
		}
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setScopes(String[] scopes) {
		this.scopes = scopes;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public HashMap<String, Object> getUserById(String userId) {
		try {
			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair<String>("access_token", accessToken));
			params.add(new KVPair<String>("uids", userId));
			params.add(new KVPair<String>("fields", "uid,name,gender,hometown,city,status,logo120,logo50,birthday,blood," +
					"marriage,trainwith,interest,favbook,favmovie,favtv,idol,motto,wishlist,intro,education,schooltype," +
					"school,class,year,career,company,dept,beginyear,beginmonth,endyear,endmonth,isStar,pinyin,online"));

			String gotStr = requester.a("https://api.kaixin001.com/users/show.json", params, (ArrayList) null,
					(NetworkHelper.NetworkTimeOut) null, "/users/show.json", c());
			if (gotStr != null && gotStr.length() > 0) {
				return new Hashon().fromJson(gotStr);
			}
		} catch (Throwable t) {
			d.a().d(t);
		}
		return null;
	}

	@Override
	public String getAuthorizeUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("/oauth2/authorize");
		sb.append("?client_id=" + clientId);
		sb.append("&response_type=token");
		sb.append("&redirect_uri=" + redirectUri);

		String[] ss = scopes;
		// Only null falls back to the defaults. An empty array produces an empty scope value.
		if (ss == null) {
			ss = defaultScopes;
		}
		int i = 0;
		sb.append("&scope=");
		// Joins with single spaces and puts none before the first. For example,
		// {"basic","user_intro"} gives "&scope=basic user_intro".
		for (String s : ss) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(s);
			i++;
		}

		sb.append("&oauth_client=1");
		ShareSDK.logApiEvent("/oauth2/authorize", c());
		return "https://api.kaixin001.com" + sb.toString();
	}

	@Override
	public b getAuthorizeWebviewClient(final g webAct) {
		KaixinWebViewClient webViewClient = new KaixinWebViewClient(webAct);
		return webViewClient;
	}

	@Override
	public String getRedirectUri() {
		return redirectUri;
	}
}
