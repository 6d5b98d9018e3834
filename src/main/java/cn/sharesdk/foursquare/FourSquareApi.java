/*
 * Wraps the Foursquare v2 endpoints that FourSquare uses. Each request carries the stored access
 * token plus a v parameter of today's date, and the JSON reply is parsed with Hashon. Most calls
 * check meta.code for 200 and shrink the reply to a small map, {"id", ...} on success or {"error":
 * errorDetail} on failure. Null comes back when the reply is empty or anything throws. One
 * instance is shared, and its clientId, redirectUri and accessToken fields are filled through the
 * setters.
 */
package cn.sharesdk.foursquare;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.g;
import cn.sharesdk.framework.e;
import cn.sharesdk.framework.utils.d;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FourSquareApi extends e {
	/**
	 * Created on the first getInstance call and never replaced; platform arguments in later calls
	 * are ignored.
	 */
	private static FourSquareApi instance;
	
	private String accessToken;
	private String clientId;
	private String redirectUri;
	
	private cn.sharesdk.framework.a.a netHelper = cn.sharesdk.framework.a.a.a();
	
	private FourSquareApi(Platform platform) {
		super(platform);
	}
	
	public static FourSquareApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new FourSquareApi(platform);
		}
		return instance;
	}

	private String getDateString() {
		Date date = new Date();
		// Current local date in yyyyMMdd form with ASCII digits, sent with every request as the v parameter.
		SimpleDateFormat sdfInDay= new SimpleDateFormat("yyyyMMdd", Locale.US);	
		return sdfInDay.format(date);
	}

	private boolean hasInternetPermission(Context context) {
		int res = context.checkCallingOrSelfPermission("android.permission.INTERNET");
		// 0 is PackageManager.PERMISSION_GRANTED.
		if (res == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void authorize(AuthorizeListener listener) {
		// Without the INTERNET permission the listener gets onError and authorization never
		// starts; otherwise the listener is passed to the inherited b.
		if (!hasInternetPermission(a_3.getContext())) {
			listener.onError(new Throwable("application does"
					+ " not have the permission to connect the internet"));
		} else {
			b(listener);
		}
	}

	/** 获取请求授权时使用的链接 */
	@Override
	public String getAuthorizeUrl() {
		StringBuffer url = new StringBuffer();
		// response_type=token returns the token inside the redirect URL, which AuthWebClient reads
		// after the '#'. The client id and redirect URI are appended as stored, so an unset one
		// appears as "null".
		url.append("https://foursquare.com").append("/oauth2/authenticate")
			.append("?client_id=" + clientId).append("&response_type=token")
			.append("&display=touch").append("&redirect_uri=" + redirectUri);
		ShareSDK.logApiEvent("/oauth2/authenticate", c());
		return url.toString();
	}

	/** 返回处理授权回调的WebviewClient */
	@Override
	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(g activity) {
		return new AuthWebClient(activity);
	}

	public void setClientId(String id) {
		clientId = id;
	}

	@Override
	public String getRedirectUri() {
		return redirectUri;
	}

	public void setRedirectUri(String uri) {
		redirectUri = uri;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public HashMap<String, Object> getUserInfo(String snsuid) {
		// An empty uid stands for the signed-in user and is requested as "self".
		if (TextUtils.isEmpty(snsuid)) {
			snsuid = "self";
		}

		try {
			String url = "https://api.foursquare.com/v2/users/" + snsuid;
			ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
			params.add(new KVPair<String>("oauth_token", accessToken));
			params.add(new KVPair<String>("v", getDateString()));
			
			String res = netHelper.a(url, params,
					(ArrayList) null, (NetworkHelper.NetworkTimeOut) null, "/v2/users/", c());
			// The reply is parsed without checking meta, since FourSquare.userInfor does that; any
			// exception gives null.
			if ((res != null) && (res.length() > 0)) {
				return new Hashon().fromJson(res);
			}

		} catch (Throwable t) {
		}

		return null;
	}

	public HashMap<String, Object> getFriends(String snsuid, int pages, int page) {
		try {
			String relativePart = "/v2/users/" + snsuid + "/friends";
			String url = "https://api.foursquare.com" + relativePart;
			ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
			params.add(new KVPair<String>("oauth_token", accessToken));
			params.add(new KVPair<String>("v", getDateString()));
			// pages is sent as limit and page as offset, so pages 20 and page 40 request friends
			// 41 to 60.
			params.add(new KVPair<String>("limit", String.valueOf(pages)));
			params.add(new KVPair<String>("offset", String.valueOf(page)));

			String res = netHelper.a(url, params,
					(ArrayList) null, (NetworkHelper.NetworkTimeOut) null, relativePart, c());

			HashMap<String, Object> msg = new Hashon().fromJson(res);
			// Every failure throws, so the single catch below logs it and returns null: an empty
			// reply, a missing meta, or a code other than 200.
			if (msg == null || msg.size() <= 0) {
				throw new Throwable("Response is empty");
			}

			HashMap<String, Object> readMsg = (HashMap<String, Object>) msg.get("meta");
			if (readMsg == null || readMsg.size() <= 0) {
				throw new Throwable(res);
			}

			int errCode = 0;
			try {
				// An unparsable code leaves errCode at 0, which then fails the 200 check.
				errCode = R.parseInt(String.valueOf(readMsg.get("code")));
			} catch (Throwable t) {
				d.a().d(t);
			}
				
			if (200 != errCode) {
				throw new Throwable(res);
			}

			return msg;
		} catch (Throwable t) {
			d.a().d(t);
		}

		return null;
	}

	public HashMap<String, Object> searchVenue(String ll) {
		try {
			ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
			// ll is the "lat,lng" string built in FourSquare.doShare.
			params.add(new KVPair<String>("ll", ll));
			params.add(new KVPair<String>("oauth_token", accessToken));
			params.add(new KVPair<String>("v", getDateString()));

			String res = netHelper.a("https://api.foursquare.com/v2/venues/search",
					params, "/v2/venues/search", c());
			if (TextUtils.isEmpty(res)) {
				return null;
			}

			HashMap<String, Object> rets = new Hashon().fromJson(res);
			if (rets == null) {
				return null;
			}

			HashMap<String, Object> metaInfo = (HashMap<String, Object>) rets.get("meta");
			d.a().i("get addVenue code == %s", String.valueOf(metaInfo.get("code")));
			// On failure the whole map is replaced by a single "error" entry holding errorDetail,
			// the shape doShare tests with containsKey.
			if ((metaInfo == null)
					|| (!"200".equals(String.valueOf(metaInfo.get("code"))))) {
				rets.clear();
				rets.put("error", String.valueOf(
					((metaInfo != null) ? metaInfo.get("errorDetail") : "")));
			} else {
                // On success only the first venue's id is kept; an empty list throws
                // IndexOutOfBoundsException, which the catch turns into null.
                ArrayList<HashMap<String, Object>> venues = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) rets.get("response")).get("venues");
				if (venues == null) {
					return null;
				}

				rets.clear();
                rets.put("id", String.valueOf(venues.get(0).get("id")));
			}
			return rets;
		} catch (Throwable t) {
			return null;
		}

	}

	public HashMap<String, Object> addVenue(String name, String ll, String description) {
		try {
			ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
			params.add(new KVPair<String>("name", name));
			// description is sent only when it is non-empty; name, ll, token and v are always
			// sent.
			if(!TextUtils.isEmpty(description)) {
			params.add(new KVPair<String>("description", description));
			}
			params.add(new KVPair<String>("ll", ll));
			params.add(new KVPair<String>("oauth_token", accessToken));
			params.add(new KVPair<String>("v", getDateString()));

			String res = netHelper.b("https://api.foursquare.com/v2/venues/add",
					params, "/v2/venues/add", c());
			if (TextUtils.isEmpty(res)) {
				return null;
			}

			HashMap<String, Object> rets = new Hashon().fromJson(res);
			if (rets == null) {
				return null;
			}

			HashMap<String, Object> metaInfo = (HashMap<String, Object>) rets.get("meta");
			d.a().i("get addVenue code == %s", String.valueOf(metaInfo.get("code")));
			if ((metaInfo == null)
					|| (!"200".equals(String.valueOf(metaInfo.get("code"))))) {
				rets.clear();
				rets.put("error", String.valueOf(
					((metaInfo != null) ? metaInfo.get("errorDetail") : "")));
			} else {
				HashMap<String, Object> result = 
						(HashMap<String, Object>) (((HashMap<String, Object>) rets.get("response")).get("venue"));
				rets.clear();
				// Only the new venue's id is kept.
				rets.put("id", String.valueOf(result.get("id")));
			}
			return rets;
		} catch (Throwable t) {
			return null;
		}
	}

	public HashMap<String, Object> addCheckin(String venueId, String shout, String ll) {
		try {
			ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
			params.add(new KVPair<String>("venueId", venueId));
			params.add(new KVPair<String>("shout", shout));
			params.add(new KVPair<String>("ll", ll));
			params.add(new KVPair<String>("oauth_token", accessToken));
			params.add(new KVPair<String>("v", getDateString()));

			String res = netHelper.b("https://api.foursquare.com/v2/checkins/add",
					params, "/v2/checkins/add", c());
			if (TextUtils.isEmpty(res)) {
				return null;
			}

			HashMap<String, Object> rets = new Hashon().fromJson(res);
			if (rets == null) {
				return null;
			}

			HashMap<String, Object> metaInfo = (HashMap<String, Object>) rets.get("meta");
			d.a().i("get addCheckIn code == %s", String.valueOf(metaInfo.get("code")));
			if ((metaInfo == null)
					|| (!"200".equals(String.valueOf(metaInfo.get("code"))))) {
				rets.clear();
				rets.put("error", String.valueOf(
					((metaInfo != null) ? metaInfo.get("errorDetail") : "")));
			} else {
				HashMap<String, Object> tmpMap = (HashMap<String, Object>) rets.get("response");
				HashMap<String, Object> result = 
						(HashMap<String, Object>) (tmpMap.get("checkin"));
				rets.clear();
				// Keeps the check-in id for addPhoto and the response map for filterShareContent.
				rets.put("id", String.valueOf(result.get("id")));
				rets.put("response", tmpMap);
			}
			return rets;
		} catch (Throwable t) {
			return null;
		}
	}

	public HashMap<String, Object> addPhoto(String imagePath, String checkinId) {
		try {
			ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
			params.add(new KVPair<String>("checkinId", checkinId));
            params.add(new KVPair<String>("oauth_token", accessToken));
            params.add(new KVPair<String>("v", getDateString()));

			// The image is passed as its own pair named file, apart from the form parameters.
			KVPair image = new KVPair<String>("file", imagePath);

			String res = netHelper.a("https://api.foursquare.com/v2/photos/add",
											params, image, null, "/v2/photos/add", c());
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			Object object = new Hashon().fromJson(res);
			if (object == null) {
				return null;
			} else {
				HashMap<String, Object> msg = (HashMap<String, Object>) object;
				HashMap<String, Object> readMsg = (HashMap<String, Object>) msg.get("meta");
				d.a().i("get addPhoto code == %s", String.valueOf(readMsg.get("code")));
				if ((readMsg == null)
						|| (!"200".equals(String.valueOf(readMsg.get("code"))))) {
					msg.clear();
					msg.put("error", String.valueOf(
						((readMsg != null) ? readMsg.get("errorDetail") : "")));
				} else {
					HashMap<String, Object> tmpMap = (HashMap<String, Object>) msg.get("response");
					HashMap<String, Object> fullMap = (HashMap<String, Object>) tmpMap.get("photo");
					msg.clear();
					// id, url and response are the keys that filterShareContent reads when the
					// share completes.
					msg.put("id", String.valueOf(fullMap.get("id")));
					msg.put("url", String.valueOf(fullMap.get("url")));
					msg.put("response", tmpMap);
				}
				return msg;
			}
		} catch (Throwable t) {
			d.a().d(" add photo throw %s ==", t.getMessage());
			return null;
		}
	}
}
