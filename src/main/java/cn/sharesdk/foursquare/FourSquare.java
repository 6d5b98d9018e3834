/*
 * Connects the platform framework to Foursquare. A share either creates or looks up a venue,
 * checks in there, and can attach a photo to that check-in, with each step's id feeding the next.
 * All network work goes through the one shared FourSquareApi instance, so checkAuthorize and
 * doAuthorize copy the client id, redirect URI and token into it before any request. Friends are
 * fetched a page at a time and reshaped into the framework's generic friendship map. The signed-in
 * user's profile is cached in db. Actions Foursquare lacks report onCancel or return null.
 */
package cn.sharesdk.foursquare;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.b.b.f;
import cn.sharesdk.framework.utils.d;

import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.Hashon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FourSquare extends Platform {
	public static final String NAME = FourSquare.class.getSimpleName();
	/**
	 * Filled by initDevInfo or setNetworkDevinfo and null until one of them runs; copied into api
	 * on every authorize path.
	 */
	private String clientId;
	private String redirectUrl;
	FourSquareApi api;

	public FourSquare(Context context){
		super(context);
		// getInstance keeps the first instance it builds, so every FourSquare object shares one
		// api and its credentials; that is why the setters are called again on each authorize
		// path.
		api = FourSquareApi.getInstance(this);
	}

	@Override
	protected boolean checkAuthorize(int action, Object actionParam) {
		boolean res = false;
		// Auth is valid, so the shared api's credentials are refreshed from this object and the
		// stored token, and the action may proceed.
		if (isAuthValid()) {
			api.setClientId(clientId);
			api.setRedirectUri(redirectUrl);

			String accessToken = db.getToken();
			api.setAccessToken(accessToken);
			res = true;
		} else {
			// No valid auth: authorization starts and false is returned, so the caller does not
			// run the action now.
			innerAuthorize(action, actionParam);
			res = false;
		}
		return res;
	}

	@Override
	protected void doAuthorize(String[] permissions) {
		api.setClientId(clientId);
		api.setRedirectUri(redirectUrl);
		// AuthListener completes the flow by storing the returned token in both db and api.
		api.authorize(new AuthListener(this));
	}

	@Override
	protected void doCustomerProtocol(String url, String method, int customerAction,
			HashMap<String, Object> values,
			HashMap<String, String> filePathes) {
		// do nothing
	}

	@Override
	protected void doShare(Platform.ShareParams params) {
		HashMap<String, Object> res = null;

		try {
			String venueName = params.getVenueName();
			float latitude = params.getLatitude();
			float longitude = params.getLongitude();
			// A latitude or longitude left at 0 (not set), or an empty venue name, ends here with
			// action code 9 and no request sent; negative coordinates are valid.
			if ((TextUtils.isEmpty(venueName)) || ((latitude == 0)
					|| (longitude == 0))) {
				if (listener != null) {
					Throwable t = new Throwable(
							("venueName or latitude or "
									+ "longtitude is empty or null!"));
					listener.onError(this, ACTION_SHARE, t);
				}
			} else {
				if ((latitude != 0) && (longitude != 0)) {
					String venueDescription = params.getVenueDescription();
					// Coordinates go out as one "lat,lng" string, e.g. 31.2 and 121.5 become
					// "31.2,121.5". addVenue returns {"id"} on success and {"error"} on a non-200
					// reply.
					res = api.addVenue(venueName,
									(latitude + "," + longitude),
									venueDescription);
				}
				// searchVenue runs only when addVenue returned null (empty reply or exception); an
				// {"error"} map skips it and fails just below.
				if (res == null) {
					res = api.searchVenue((latitude + "," + longitude));
				}

				if ((res == null) || res.containsKey("error")) {
					if (listener != null) {
						Throwable t = new Throwable(
								((res != null) ? new Hashon()
									.fromHashMap(res) : ""));
						listener.onError(this, ACTION_SHARE, t);
					}
				} else {
					HashMap<String, Object> hner = res;
					// String.valueOf turns a missing id into "null", which is not empty, so only
					// an empty id skips the check-in and leaves the venue map in hner.
					String venueId = String.valueOf(res.get("id"));
					if (!TextUtils.isEmpty(venueId)) {
						// The text passes through getShortLintk before it becomes the check-in
						// shout.
						String text = getShortLintk(params.getText(),
																	false);
						hner = api.addCheckin(venueId, text,
														(latitude + "," + longitude));
					}

					if ((hner == null) || hner.containsKey("error")) {
						if (listener != null) {
							String data = ((hner != null) ? new Hashon()
									.fromHashMap(hner) : "");
							Throwable t = new Throwable(data);
							listener.onError(this, ACTION_SHARE, t);
						}
					} else {
						HashMap<String, Object> checkins = hner;
						String checkinId = String.valueOf(hner.get("id"));
						String imagePath = params.getImagePath();
						String imageUrl = params.getImageUrl();
						// With no local path, a remote image is downloaded, and its path is used
						// only if the file exists.
						if (TextUtils.isEmpty(imagePath)
								&& !TextUtils.isEmpty(imageUrl)) {
							String downloadPath = BitmapHelper
									.downloadBitmap(getContext(), imageUrl);
							File file = new File(downloadPath);
							if (file.exists()) {
								imagePath = file.getAbsolutePath();
							}
						}
		
						// A photo is attached only when both an image path and a check-in id are
						// present.
						if (!TextUtils.isEmpty(imagePath)
								&& !TextUtils.isEmpty(checkinId)) {
							checkins = api.addPhoto(imagePath, checkinId);
						}

						// A failed photo upload does not fail the share; the check-in result is
						// reported instead.
						if ((checkins == null)
								|| checkins.containsKey("error")) {
							checkins = hner;
						}
						// The original params go along in the result map passed to onComplete.
						checkins.put("ShareParams", params);
		
						if (listener != null) {
							listener.onComplete(this, ACTION_SHARE, checkins);
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any exception in the chain, including a failed cast of unexpected JSON, ends as
			// onError with code 9.
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}	
		}
	}

	/**
	 * Builds the share record: the text always; from res, the id, the photo url when addPhoto
	 * supplied one, and the raw response map that addCheckin or addPhoto stored.
	 */
	@Override
	protected f.a filterShareContent(Platform.ShareParams params, HashMap<String, Object> res) {
		f.a shareData = new f.a();
		shareData.b = params.getText();;
		if (res != null) {
			shareData.a = String.valueOf(res.get("id"));

			if (res.containsKey("url")) {
				shareData.d.add(String.valueOf(res.get("url")));
			}

			shareData.g = (HashMap<String, Object>)res.get("response");
		}

		return shareData;
	}

	@Override
	protected HashMap<String, Object> filterFriendshipInfo(int action,
			HashMap<String, Object> friendsMap) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("type", "FOLLOWING"); //set the relation between me and result
		res.put("snsplat", getPlatformId());
		res.put("snsuid", db.getUserId());

		// All three are parsed from String.valueOf, so a missing key becomes "null" and throws
		// NumberFormatException; getFollowings catches it.
		int currentLimit = Integer.parseInt(String.valueOf(friendsMap.get("current_limit")));
		int currentOffset = Integer.parseInt(String.valueOf(friendsMap.get("current_offset")));
		int total = Integer.parseInt(String.valueOf(friendsMap.get("count")));

		// Zero friends, or no items list, gives null rather than an empty page.
		if (total == 0) {
			res = null;
			return res;
		}

		Object friendLis = friendsMap.get("items");
		if (friendLis == null) {
			res = null;
			return res;
		}

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, Object>> lis = (ArrayList<HashMap<String, Object>>) friendLis;
		if (lis.size() > 0) {
			for (HashMap<String, Object> friend: lis) {
				if (friend != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("snsuid", String.valueOf(friend.get("id")));
					map.put("nickname", String.valueOf(friend.get("firstName")));
					HashMap<String, Object> tmpMap = (HashMap<String, Object>) friend.get("photo");
					if (tmpMap != null) {
						// The icon URL is prefix + "100x100" + suffix; prefix "P" and suffix "S"
						// give "P100x100S".
						map.put("icon", tmpMap.get("prefix") + "100x100" + tmpMap.get("suffix"));
					}

					// Gender codes: "male" gives "0", "female" gives "1", and anything else gives
					// "2", including a missing value, which String.valueOf makes "null".
					String gender = String.valueOf(friend.get("gender"));
					if (gender.equals("male")) {
						map.put("gender", "0");
					} else if (gender.equals("female")) {
						map.put("gender", "1");
					} else {
						map.put("gender", "2");
					}

					tmpMap = (HashMap<String, Object>) friend.get("following");
					if (tmpMap != null) {
						// Foursquare's following count is stored as followerCount, and its friends
						// count as favouriteCount.
						map.put("followerCount", String.valueOf(tmpMap.get("count")));;
					}

					tmpMap = (HashMap<String, Object>) friend.get("friends");
					if (tmpMap != null) {
						map.put("favouriteCount", String.valueOf(tmpMap.get("count")));;
					}

					tmpMap = (HashMap<String, Object>) friend.get("checkins");
					if (tmpMap != null) {
						map.put("shareCount", String.valueOf(tmpMap.get("count")));
					}

					list.add(map);
				}
			}
			
			if ((list != null) && (list.size() > 0)) {
				// nextCursor is the next offset plus whether the page fitted within the limit:
				// offset 20, limit 20 and 5 items give "25_true"; offset 0, limit 10 and 12 items
				// give "12_false".
				res.put("nextCursor", (currentOffset + list.size()) + ((currentLimit >= list.size()) ? "_true" : "_false"));
				res.put("list", list);
			} else {
				res = null;
			}
		} else {
			res = null;
		}

		return res;
	}
	
	@Override
	protected HashMap<String, Object> getFollowings(int pages, int page, String snsuid) {
		//this is friend for foursquare

		if (TextUtils.isEmpty(snsuid)) {
			// Without an explicit uid the stored user id is tried, then the user name; if all are
			// empty, no request is made and null is returned.
			snsuid = db.getUserId();
		}
		if (TextUtils.isEmpty(snsuid)) {
			snsuid = db.getUserName();
		}

		HashMap<String, Object> msg = null;
		if (!TextUtils.isEmpty(snsuid)) {
			try {
				//pages is numbers per page, page is the cursor(offset of those page)
				msg = api.getFriends(snsuid, pages, page);
				if (msg == null) {
					return null;
				}

				// Friends sit under response.friends; if any level is missing, the result is null.
				HashMap<String, Object> result = (HashMap<String, Object>) msg.get("response");
				if (result != null) {
					result = (HashMap<String, Object>) result.get("friends");
					if (result != null) {
						msg = result;
					} else {
						return null;
					}
				} else {
					return null;
				}

				// The paging inputs are added so filterFriendshipInfo can compute nextCursor from
				// them.
				msg.put("current_limit", pages);
				msg.put("current_offset", page);
				msg = filterFriendshipInfo(ACTION_GETTING_FRIEND_LIST, msg);
			} catch (Throwable t) {
				d.a().d(t);
				msg = null;
			}
		}

		return msg;
	}
	
	@Override
	protected void userInfor(String snsuid) {
		// An empty snsuid makes getUserInfo request "self", the signed-in user.
		HashMap<String, Object> res = api.getUserInfo(snsuid);
		if (res == null) {
			Throwable t = new Throwable(" response is null");
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, t);
			}
		} else {
			HashMap<String, Object> errorDetector = (HashMap<String, Object>)res.get("meta");
			d.a().i("get userInfo code == %s", String.valueOf(errorDetector != null ? errorDetector.get("code") : null));
			// Success needs meta.code to equal "200" as a string; a missing meta also fails, and
			// the whole response becomes the error message.
			if ((errorDetector == null)
					|| (!"200".equals(String.valueOf(errorDetector
									.get("code"))))) {
				if (listener != null) {
					Throwable t = new Throwable(
							new Hashon().fromHashMap(res));
					listener.onError(this, ACTION_USER_INFOR, t);
				}
			} else {
				d.a().i("%s get user infor response %s", NAME, res);
				// Only for the signed-in user (empty snsuid) is the profile cached in db, using
				// the same key and gender rules as filterFriendshipInfo, and the inner user map
				// then replaces res; other users get the full response.
				if (TextUtils.isEmpty(snsuid)) {
					// set userInfor to platform
					HashMap<String, Object> user = (HashMap<String, Object>)res.get("response");
					user = (HashMap<String, Object>)user.get("user");
					d.a().i("user id == %s", String.valueOf(user.get("id")));
					d.a().i("user firstName == %s", String.valueOf(user.get("firstName")));
					db.putUserId(String.valueOf(user.get("id")));
					db.put("nickname", String.valueOf(user.get("firstName")));
					HashMap<String, Object> tmp = (HashMap<String, Object>)user.get("photo");
					if (tmp != null) {
						db.put("icon", tmp.get("prefix") + "100x100" + tmp.get("suffix"));
					}

					String gender = String.valueOf(user.get("gender"));
					if (gender.equals("male")) {
						db.put("gender", "0");
					} else if (gender.equals("female")) {
						db.put("gender", "1");
					} else {
						db.put("gender", "2");
					}

					tmp = (HashMap<String, Object>) user.get("following");
					if (tmp != null) {
						db.put("followerCount", String.valueOf(tmp.get("count")));;
					}

					tmp = (HashMap<String, Object>) user.get("friends");
					if (tmp != null) {
						db.put("favouriteCount", String.valueOf(tmp.get("count")));;
					}

					tmp = (HashMap<String, Object>) user.get("checkins");
					if (tmp != null) {
						db.put("shareCount", String.valueOf(tmp.get("count")));
					}

					res = user;
				}
				if (listener != null) {
					listener.onComplete(this, ACTION_USER_INFOR, res);
				}
			}
		}
		
	}

	//below over methods are not supported by foursquare
	@Override
	protected HashMap<String, Object> getBilaterals(int pages, int page, String snsuid) {
		return null;
	}

	@Override
	protected HashMap<String, Object> getFollowers(int pages, int page, String snsuid) {
		return null;
	}

	@Override
	protected void timeline(int pageIndex, int group, String type) {
		// Unsupported actions report onCancel with their own action code instead of onError.
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	@Override
	protected void follow(String snsUserId) {
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	@Override
	protected void getFriendList(int pageIndex, int group, String type) {
		if (listener != null) {
			listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
		}
	}

	@Override
	public int getPlatformId() {
		// Fixed platform id 13, also written as snsplat in friendship maps.
		return 13;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	protected void initDevInfo(String name) {
		clientId = getDevinfo("ClientID");
		redirectUrl = getDevinfo("RedirectUrl");
	}

	@Override
	protected void setNetworkDevinfo() {
		clientId = getNetworkDevinfo("client_id", "ClientID");
		redirectUrl = getNetworkDevinfo("redirect_uri", "RedirectUrl");
	}

	@Override
	public boolean hasShareCallback() {
		return true;
	}

	/**
	 * doShare reads venue data only through getVenueName, getLatitude, getLongitude and
	 * getVenueDescription.
	 */
	public static class ShareParams extends Platform.ShareParams {
		@Deprecated
		public String venueName;
		@Deprecated
		public float latitude;
		@Deprecated
		public float longitude;
		@Deprecated
		public String venueDescription;
	}
}
