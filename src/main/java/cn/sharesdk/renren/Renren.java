/*
 * Connects the Renren social network to the Platform framework. It loads the app keys, then
 * authorizes through the RenrenApi singleton, with RenrenAuthListener storing the result. After
 * that it runs friend-list, user-info, custom-request and share actions. Each action calls
 * RenrenApi and treats any of these as failure: a null or empty map, an "error_code" key ("error"
 * in some paths), or a thrown exception. It then reports to the shared listener with a fixed
 * action code. Profile data from the API is flattened into string fields: user info writes them
 * into db for the signed-in user, and friend lists turn them into a paged list with a nextCursor
 * string.
 */
package cn.sharesdk.renren;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Renren extends Platform {

	/**
	 * Birthday text is split on these one-character suffixes. The parsers test postYearSuffix
	 * before yearSuffix, so a birthday holding the first is never read by the yearSuffix branch.
	 */
	private static final String postYearSuffix = String.valueOf('后');
	private static final String yearSuffix = String.valueOf('年');
	private static final String monthSuffix = String.valueOf('月');

	/**
	 * getName returns this, so the platform name is the simple class name, "Renren".
	 */
	public static final String NAME = Renren.class.getSimpleName();

	/**
	 * Filled by initDevInfo or setNetworkDevinfo, and copied onto the RenrenApi singleton before
	 * every authorize and every successful token check.
	 */
	private String apiKey;
	private String secretKey;


	/** 构造用于对人人网进行操作的Renren对象 */
	public Renren(Context context) {
		super(context);
	}


	/**
	 * Adds only deprecated public fields; doShare and filterShareContent read every value through
	 * the getters of Platform.ShareParams.
	 */
	public static class ShareParams extends Platform.ShareParams {

		@Deprecated
		public String imageUrl;
		@Deprecated
		public String title;
		@Deprecated
		public String titleUrl;
		@Deprecated
		public String comment;

	}

	@Override
	protected void initDevInfo(String platformName) {
		// Reads the local developer settings; setNetworkDevinfo later overwrites both keys with
		// the values delivered under app_key and secret_key.
		apiKey = getDevinfo("ApiKey");
		secretKey = getDevinfo("SecretKey");
	}

	@Override
	protected void setNetworkDevinfo() {
		apiKey = getNetworkDevinfo("app_key", "ApiKey");
		secretKey = getNetworkDevinfo("secret_key", "SecretKey");
	}

	@Override
	public boolean isClientValid() {
		// Asks the shared RenrenApi instance whether the client app is installed, without setting
		// any keys on it first.
		RenrenApi api = RenrenApi.getInstance(this);
		return api.isClientInstalled();
	}

	/**
	 * Returns true only when the stored token is still valid, after pushing the keys and that
	 * token into the RenrenApi singleton so later requests use them. Otherwise it starts
	 * innerAuthorize and returns false, so the caller must not run the action yet.
	 */
	@Override
	protected boolean checkAuthorize(int reason, Object bundle) {
		boolean valid = false;
		if (isAuthValid()) {
			RenrenApi api = RenrenApi.getInstance(this);
			api.setAppKeys(apiKey, secretKey);
			api.setToken(db.getToken());
			valid = true;
		} else {
			innerAuthorize(reason, bundle);
		}
		return valid;
	}

	@Override
	protected void doAuthorize(String[] permissions) {
		// Keys and permissions must be on the singleton before authorize runs. RenrenAuthListener
		// then writes the token into db and into this same api instance.
		RenrenApi api = RenrenApi.getInstance(this);
		api.setAppKeys(apiKey, secretKey);
		api.setPermissions(permissions);
		api.authorize(new RenrenAuthListener(this, api), isSSODisable());
	}


	@Override
	protected void doCustomerProtocol(String url, String method, int action,
			HashMap<String, Object> params, HashMap<String, String> files) {
		RenrenApi api = RenrenApi.getInstance(this);

		// Sends the caller's URL, method, params and files unchanged. A null or empty map gives an
		// error with no message; an "error_code" key gives an error whose message is the map as
		// JSON; anything else goes to onComplete under the caller's action code.
		HashMap<String, Object> result = api.request(url, method, params, files);
		if (result != null && result.size() > 0) {
			if (result.containsKey("error_code")) {
				if (listener != null) {
					String res = new Hashon().fromHashMap(result);
					Throwable t = new Throwable(res);
					listener.onError(this, action, t);
				}
			}
			else {
				if (listener != null) {
					listener.onComplete(this, action, result);
				}
			}
		}
		else {
			if (listener != null) {
				Throwable t = new Throwable();
				listener.onError(this, action, t);
			}
		}
	}


	/**
	 * Following is not supported here: the method only reports a cancel with action code 6 and
	 * makes no request.
	 */
	@Override
	protected void follow(String uid) {
		if (listener != null) {
			listener.onCancel(this, ACTION_FOLLOWING_USER);
		}
	}

	@Override
	protected void getFriendList(int count, int page, String account) {
		// An empty account falls back to the authorized user's id. If db holds none either, the
		// listener gets an error for action code 2 and no request is sent.
		if (TextUtils.isEmpty(account)) {
			account = db.getUserId();
		}
		if (TextUtils.isEmpty(account)) {
			if (listener != null) {
				Throwable t = new RuntimeException("Doban account id is null");
				listener.onError(this, ACTION_GETTING_FRIEND_LIST, t);
			}
			return;
		}

		RenrenApi api = RenrenApi.getInstance(this);
		try {
			// The API is given page + 1, so the caller's page 0 asks for the first API page.
			HashMap<String, Object> result = api.getFriends(count, page + 1, account);
			if (result != null && result.size() > 0) {
				if (result.containsKey("error_code")) {
					if (listener != null) {
						String res = new Hashon().fromHashMap(result);
						Throwable t = new Throwable(res);
						listener.onError(this, ACTION_GETTING_FRIEND_LIST, t);
					}
				} else {
					if (listener != null) {
						// On success the raw API map is passed through unchanged, unlike
						// getFollowings, which reshapes it with filterFriendshipInfo.
						listener.onComplete(this, ACTION_GETTING_FRIEND_LIST, result);
					}
				}
			} else {
				if (listener != null) {
					Throwable t = new Throwable();
					listener.onError(this, ACTION_GETTING_FRIEND_LIST, t);
				}
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_GETTING_FRIEND_LIST, t);
			}
		}
	}

	@Override
	protected HashMap<String, Object> getFollowings(int count,
			int page, String account) {
		// Uses the same fallback to db's user id; with no account at all no request is made and
		// null is returned.
		if (TextUtils.isEmpty(account)) {
			account = db.getUserId();
		}
		HashMap<String, Object> resultMap = null;
		if (!TextUtils.isEmpty(account)) {
			RenrenApi api = RenrenApi.getInstance(this);
			try {
				HashMap<String, Object> userMap = api.getFriends(count,
						page + 1, account);
				if (userMap != null && userMap.size() > 0) {
					if (!userMap.containsKey("error_code")) {
						// filterFriendshipInfo requires these two entries and unboxes them as
						// Integer. With count 20 and page 3 it gets page_count 20 and
						// current_cursor 3.
						userMap.put("page_count", count);
						userMap.put("current_cursor", page);
						resultMap = filterFriendshipInfo(ACTION_GETTING_FRIEND_LIST, userMap);
					}
				}
			} catch (Throwable t) {

			}
		}
		// Null covers every failure: an error response, an empty map or a caught exception, none
		// of which reach the listener.
		return resultMap;
	}

	/**
	 * No request is made; this action always yields null.
	 */
	@Override
	protected HashMap<String, Object> getBilaterals(int pageSize, int startPage,
			String atName) {
		return null;
	}

	/**
	 * No request is made; this action always yields null.
	 */
	@Override
	protected HashMap<String, Object> getFollowers(int pageSize, int startPage,
			String atName) {
		return null;
	}

	/**
	 * Turns a friend page from getFollowings into a FOLLOWING record: each user in "response"
	 * becomes a map of string fields, and the page ends with a nextCursor. Returns null when
	 * "response" is missing or no user could be converted.
	 */
	@Override
	protected HashMap<String, Object> filterFriendshipInfo(int flag, HashMap<String, Object> result) {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("type", "FOLLOWING");
		ret.put("snsplat", getPlatformId());
		ret.put("snsuid", db.getUserId());
		int currentCursor = (Integer) result.get("current_cursor");
		int total = (Integer) result.get("page_count");
		Object obj = result.get("response");
		if (obj == null) {
			ret = null;
		} else {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> userList = (ArrayList<HashMap<String, Object>>) obj;
			if (userList != null && userList.size() > 0) {
				for (HashMap<String, Object> user : userList) {
					if (user != null) {
						HashMap<String, Object> tempUser = new HashMap<String, Object>();
						// String.valueOf turns a missing id, name or star into the text "null"
						// rather than leaving the entry out.
						tempUser.put("snsuid", String.valueOf(user.get("id")));
						tempUser.put("nickname", String.valueOf(user.get("name")));
						tempUser.put("secretType", String.valueOf(user.get("star")));
						ArrayList<HashMap<String, Object>> avatarList = null;
						if (user.containsKey("avatar")) {
							avatarList = (ArrayList<HashMap<String, Object>>) user
									.get("avatar");
						}
						// Only the first avatar whose size is "LARGE" becomes the icon; a user
						// without one gets no icon key.
						if (avatarList != null && avatarList.size() > 0) {
							try {
								for (HashMap<String, Object> avatarInfo : avatarList) {
									if ("LARGE".equals(String.valueOf(avatarInfo
											.get("size")))) {
										tempUser.put(
												"icon",
												String.valueOf(avatarInfo
														.get("url")));
										break;
									}
								}
							} catch (Throwable t) {
								cn.sharesdk.framework.utils.d.a().d(t);
							}
						}
						HashMap<String, Object> tempBasicInformation = (HashMap<String, Object>) user
								.get("basicInformation");
						if (tempBasicInformation != null) {
							// Any sex value other than "MALE", including a missing one, is stored
							// as gender "1".
							if ("MALE".equals(String.valueOf(tempBasicInformation
									.get("sex")))) {
								tempUser.put("gender", "0");
							} else {
								tempUser.put("gender", "1");
							}

							long bir = 0;
							try {
								String birthday = String
										.valueOf(tempBasicInformation
												.get("birthday"));
								// In this branch the digits before postYearSuffix get "19"
								// prefixed, so "90" becomes year "1990".
								if (birthday.contains(postYearSuffix)) {
									String year = birthday.substring(0,
											birthday.indexOf(postYearSuffix));
									year = "19"
											+ year;
									String mouth = birthday.substring(birthday
											.indexOf(postYearSuffix) + 1);
									String ds[] = mouth.split(monthSuffix);
									bir = R.strToDate(year
											+ "-"
											+ ds[0]
											+ "-"
											+ ds[1].substring(0,
													ds[1].length() - 1)
											+ " 00:00:00");
								} else if (birthday.contains(yearSuffix)) {
									// Example: "1990" + yearSuffix + "5" + monthSuffix + "3X"
									// gives year "1990" and ds ["5", "3X"]. Cutting the last
									// character of ds[1] then yields "1990-5-3 00:00:00" for
									// R.strToDate.
									String year = birthday.substring(0,
											birthday.indexOf(yearSuffix));
									String mouth = birthday.substring(birthday
											.indexOf(yearSuffix) + 1);
									String ds[] = mouth.split(monthSuffix);
									bir = R.strToDate(year
											+ "-"
											+ ds[0]
											+ "-"
											+ ds[1].substring(0,
													ds[1].length() - 1)
											+ " 00:00:00");
								} else if (!TextUtils.isEmpty(birthday)) {
									// Any other non-empty text is handed to R.dateStrToLong as it
									// is.
									bir = R.dateStrToLong(birthday);
								}
								// The birthday is stored as the parsed long in text form. A parse
								// failure jumps to the catch, so that user gets no birthday entry
								// while the other fields are kept.
								if (!TextUtils.isEmpty(birthday)) {
									tempUser.put("birthday", String.valueOf(bir));
								}
							} catch (Throwable t) {
								cn.sharesdk.framework.utils.d.a().d(t);
							}
						}
						// The profile URL is built from the raw id value, not from the stringified
						// snsuid.
						tempUser.put("snsUserUrl", "http://www.renren.com/"
								+ user.get("id"));
						ArrayList<HashMap<String, Object>> tempEducation = (ArrayList<HashMap<String, Object>>) user
								.get("education");
						if (tempEducation != null) {
							JSONArray eduJsonArray = new JSONArray();
							// Each school becomes a JSON object with school_type 0, its name as
							// school, department as classes, a background code and a year. The
							// whole array is stored as one JSON string.
							for (int i = 0; i < tempEducation.size(); i++) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("school_type", 0);
									jsonObject.put(
											"school",
											String.valueOf(tempEducation.get(i)
													.get("name")));
									jsonObject.put(
											"classes",
											String.valueOf(tempEducation.get(i)
													.get("department")));
									try {
										String educationBackground = String
												.valueOf(tempEducation.get(i)
														.get("educationBackground"));
										int background = 0;
										// Background codes: COLLEGE 4, HIGHSCHOOL 3, JUNIOR 2,
										// PRIMARY 1, anything else 0.
										if ("COLLEGE"
												.equals(educationBackground)) {
											background = 4;
										} else if ("PRIMARY"
												.equals(educationBackground)) {
											background = 1;
										} else if ("HIGHSCHOOL"
												.equals(educationBackground)) {
											background = 3;
										} else if ("JUNIOR"
												.equals(educationBackground)) {
											background = 2;
										}
										jsonObject.put("background", background);
									} catch (Throwable t) {
										cn.sharesdk.framework.utils.d.a().d(t);
										jsonObject.put("background", 0);
									}
									try {
										// A year that R.parseInt cannot read is stored as 0 rather
										// than dropping the school.
										jsonObject.put(
												"year",
												R.parseInt(String
														.valueOf(tempEducation
																.get(i)
																.get("year"))));
									} catch (Throwable t) {
										cn.sharesdk.framework.utils.d.a().d(t);
										jsonObject.put("year", 0);
									}
								} catch (JSONException e) {
									cn.sharesdk.framework.utils.d.a().d(e);
								}
								// The object is added even if a JSONException stopped it part way,
								// so the array keeps one entry per school.
								eduJsonArray.put(jsonObject);
							}
							tempUser.put("educationJSONArrayStr",
									eduJsonArray.toString());
						}
						ArrayList<HashMap<String, Object>> tempWork = (ArrayList<HashMap<String, Object>>) user
								.get("work");
						if (tempWork != null) {
							JSONArray workJsonArray = new JSONArray();
							for (int k = 0; k < tempWork.size(); k++) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("company",
											String.valueOf(tempWork.get(k).get(
													"name")));
									jsonObject.put("dept", "");
									try {
										// The work time is multiplied by 100, so a time of 2010
										// becomes start_date 201000; an unreadable time gives 0.
										jsonObject.put("start_date", R
												.parseInt(String
														.valueOf(tempWork
																.get(k).get(
																		"time"))) * 100);
									} catch (Throwable t) {
										cn.sharesdk.framework.utils.d.a().d(t);
										jsonObject.put("start_date", 0);
									}
									// Industry and position come from the user's top-level
									// "industry" and "job" maps, so every work entry of one user
									// gets the same values.
									HashMap<String, Object> tempIndustry = (HashMap<String, Object>) user
											.get("industry");
									if (tempIndustry != null
											&& tempIndustry
													.containsKey("industryCategory"))
										jsonObject.put("industry",
												String.valueOf(tempIndustry
														.get("industryCategory")));
									HashMap<String, Object> tempJob = (HashMap<String, Object>) user
											.get("job");
									if (tempJob != null
											&& tempJob
													.containsKey("jobCategory"))
										jsonObject.put("position",
												String.valueOf(tempJob
														.get("jobCategory")));
								} catch (JSONException e) {
									cn.sharesdk.framework.utils.d.a().d(e);
								}
								workJsonArray.put(jsonObject);
							}
							tempUser.put("workJSONArrayStr",
									workJsonArray.toString());
						}
						list.add(tempUser);
					}
				}
			}
			if (list != null && list.size() > 0) {
				String next = "";
				// With page_count 20 and current_cursor 3, a page of 15 users gives "3_true" and a
				// page of 25 users gives "4_false".
				if (total >= list.size()) {
					next = (currentCursor) + "_true";
				} else {
					next = (currentCursor + 1) + "_false";
				}
				ret.put("nextCursor", next);
				ret.put("list", list);
			} else {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Timelines are not supported: the method only reports a cancel with action code 7.
	 */
	@Override
	protected void timeline(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_TIMELINE);
		}
	}

	@Override
	protected void userInfor(String uid) {
		boolean isThis = false;
		// Only an empty uid makes the call describe the signed-in user; isThis then lets the
		// profile fields be written into db.
		if (TextUtils.isEmpty(uid)) {
			isThis = true;
			uid = db.getUserId();
		}
		if (uid == null || uid.length() <= 0) {
			if (listener != null) {
				Throwable t = new RuntimeException("renren id is null");
				listener.onError(this, ACTION_USER_INFOR, t);
			}
			return;
		}

		RenrenApi api = RenrenApi.getInstance(this);
		try {
			HashMap<String, Object> user = api.getUserInfo(uid);

			if (user != null && user.size() > 0) {
				// This path tests the "error" key, not "error_code". The listener receives the
				// "response" map, which is null when that key is absent.
				if (!user.containsKey("error")) {
					HashMap<String, Object> userMap = null;
					if (user.containsKey("response")) {
						userMap = (HashMap<String, Object>) user
								.get("response");
					}
					// For another user's uid nothing is stored. The parsing below follows
					// filterFriendshipInfo but writes each field into db instead of a list entry.
					if (isThis && userMap != null) {
						db.put("nickname", String.valueOf(userMap.get("name")));
						db.put("secretType",
								String.valueOf(userMap.get("star")));
						ArrayList<HashMap<String, Object>> avatarList = null;
						if (userMap.containsKey("avatar")) {
							avatarList = (ArrayList<HashMap<String, Object>>) userMap
									.get("avatar");
						}
						if (avatarList != null && avatarList.size() > 0) {
							try {
								for (HashMap<String, Object> avatarInfo : avatarList) {
									if ("LARGE".equals(String.valueOf(avatarInfo
											.get("size")))) {
										db.put("icon",
												String.valueOf(avatarInfo
														.get("url")));
										break;
									}
								}
							} catch (Throwable t) {
								cn.sharesdk.framework.utils.d.a().d(t);
							}
						}

						HashMap<String, Object> tempBasicInformation = (HashMap<String, Object>) userMap
								.get("basicInformation");
						if (tempBasicInformation != null) {
							if ("MALE".equals(String.valueOf(tempBasicInformation
									.get("sex")))) {
								db.put("gender", "0");
							} else {
								db.put("gender", "1");
							}

							long bir = 0;
							try {
								String birthday = String
										.valueOf(tempBasicInformation
												.get("birthday"));
								// Same birthday parsing as in filterFriendshipInfo: the
								// postYearSuffix form is tried first, then the yearSuffix form,
								// then R.dateStrToLong.
								if (birthday.contains(postYearSuffix)) {
									String year = birthday.substring(0,
											birthday.indexOf(postYearSuffix));
									year = "19" + year;
									String mouth = birthday.substring(birthday
											.indexOf(postYearSuffix) + 1);
									String ds[] = mouth.split(monthSuffix);
									bir = R.strToDate(year
											+ "-"
											+ ds[0]
											+ "-"
											+ ds[1].substring(0,
													ds[1].length() - 1)
											+ " 00:00:00");
								} else if (birthday.contains(yearSuffix)) {
									String year = birthday.substring(0,
											birthday.indexOf(yearSuffix));
									String mouth = birthday.substring(birthday
											.indexOf(yearSuffix) + 1);
									String ds[] = mouth.split(monthSuffix);
									bir = R.strToDate(year
											+ "-"
											+ ds[0]
											+ "-"
											+ ds[1].substring(0,
													ds[1].length() - 1)
											+ " 00:00:00");
								} else if (!TextUtils.isEmpty(birthday)) {
									bir = R.dateStrToLong(birthday);
								}
								if (!TextUtils.isEmpty(birthday)) {
									db.put("birthday", String.valueOf(bir));
								}
							} catch (Throwable t) {
								cn.sharesdk.framework.utils.d.a().d(t);
							}
						}

						String url = "http://www.renren.com/" + userMap.get("id");
						db.put("snsUserUrl", url);
						ArrayList<HashMap<String, Object>> tempEducation = (ArrayList<HashMap<String, Object>>) userMap
								.get("education");

						// The education and work arrays are stored only when the profile contains
						// them, so older values in db stay untouched otherwise.
						JSONArray eduJsonArray = new JSONArray();
						if (tempEducation != null) {
							for (int i = 0; i < tempEducation.size(); i++) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("school_type", 0);
									jsonObject.put(
											"school",
											String.valueOf(tempEducation.get(i)
													.get("name")));
									jsonObject.put(
											"classes",
											String.valueOf(tempEducation.get(i)
													.get("department")));
									try {
										String educationBackground = String
												.valueOf(tempEducation.get(i)
														.get("educationBackground"));
										int background = 0;
										if ("COLLEGE"
												.equals(educationBackground)) {
											background = 4;
										} else if ("PRIMARY"
												.equals(educationBackground)) {
											background = 1;
										} else if ("HIGHSCHOOL"
												.equals(educationBackground)) {
											background = 3;
										} else if ("JUNIOR"
												.equals(educationBackground)) {
											background = 2;
										}
										jsonObject.put("background", background);
									} catch (Throwable t) {
										cn.sharesdk.framework.utils.d.a().d(t);
										jsonObject.put("background", 0);
									}
									try {
										jsonObject.put(
												"year",
												R.parseInt(String
														.valueOf(tempEducation
																.get(i)
																.get("year"))));
									} catch (Throwable t) {
										cn.sharesdk.framework.utils.d.a().d(t);
										jsonObject.put("year", 0);
									}
								} catch (JSONException e) {
									cn.sharesdk.framework.utils.d.a().d(e);
								}
								eduJsonArray.put(jsonObject);
							}
							db.put("educationJSONArrayStr",
									eduJsonArray.toString());
						}

						JSONArray workJsonArray = new JSONArray();
						ArrayList<HashMap<String, Object>> tempWork = (ArrayList<HashMap<String, Object>>) userMap
								.get("work");

						if (tempWork != null) {
							for (int k = 0; k < tempWork.size(); k++) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("company",
											String.valueOf(tempWork.get(k).get(
													"name")));
									jsonObject.put("dept", "");
									try {
										jsonObject.put("start_date", R
												.parseInt(String
														.valueOf(tempWork
																.get(k).get(
																		"time"))) * 100);
									} catch (Throwable t) {
										cn.sharesdk.framework.utils.d.a().d(t);
										jsonObject.put("start_date", 0);
									}
									HashMap<String, Object> tempIndustry = (HashMap<String, Object>) userMap
											.get("industry");
									if (tempIndustry != null
											&& tempIndustry
													.containsKey("industryCategory"))
										jsonObject.put("industry",
												String.valueOf(tempIndustry
														.get("industryCategory")));
									HashMap<String, Object> tempJob = (HashMap<String, Object>) userMap
											.get("job");
									if (tempJob != null
											&& tempJob
													.containsKey("jobCategory"))
										jsonObject.put("position",
												String.valueOf(tempJob
														.get("jobCategory")));
								} catch (JSONException e) {
									cn.sharesdk.framework.utils.d.a().d(e);
								}
								workJsonArray.put(jsonObject);
							}
							db.put("workJSONArrayStr", workJsonArray.toString());
						}
					}
					// Called for every non-error response, whether or not anything was written to
					// db.
					if (listener != null) {
						listener.onComplete(this, ACTION_USER_INFOR, userMap);
					}
				}
				else {
					if (listener != null) {
						String res = new Hashon().fromHashMap(user);
						Throwable t = new Throwable(res);
						listener.onError(this, ACTION_USER_INFOR, t);
					}
				}
			} else {
				if (listener != null) {
					Throwable t  = new Throwable();
					listener.onError(this, ACTION_USER_INFOR, t);
				}
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, t);
			}
		}
	}

	/********************分享********************/
	@Override
	protected void doShare(Platform.ShareParams shareParams) {
		// Picks one kind of post from the filled share fields, sends it, and reports the outcome
		// for action code 9.
		RenrenApi api = RenrenApi.getInstance(this);
		String imagePath = shareParams.getImagePath();
		String imageUrl = shareParams.getImageUrl();

		HashMap<String, Object> result = null;
		try {
			// The text goes through getShortLintk before any branch, so every post kind uses the
			// converted text.
			String text = shareParams.getText();
			text = getShortLintk(text, false);
			String description = shareParams.getComment();
			String name = shareParams.getTitle();
			String url = shareParams.getTitleUrl();
			String caption = shareParams.getUrl();
			// The branch order decides the post type. A feed needs text, comment, title and
			// titleUrl all non-empty. Failing that, a non-empty url is posted as a link, then an
			// image URL is posted as a link, then a local image path is uploaded with the text.
			// Only when none of these apply is the text posted as a status.
			if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(description)
					&& !TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
				// feed
				result = api.publishFeed(description, name, imageUrl, text, url);
			} else if (!TextUtils.isEmpty(caption)) {
				// link
				result = api.postLink(description, caption);
			} else if (!TextUtils.isEmpty(imageUrl)) {
				// photo
				result = api.postLink(description, imageUrl);
			} else if (!TextUtils.isEmpty(imagePath)) {
				// album
				result = api.postLocalImage(text, imagePath);
			} else {
				// status
				result = api.postText(text);
			}
		} catch (Throwable t) {
			// An exception ends the share here, before the result checks below.
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}
			return;
		}

		// A null result is reported as an error with no message.
		if (result == null) {
			if (listener != null) {
				Throwable t = new Throwable();
				listener.onError(this, ACTION_SHARE, t);
			}
		} else {
			// Either error key marks failure, and the message is the whole result as JSON.
			if (result.containsKey("error_code")
					|| result.containsKey("error")) {
				if (listener != null) {
					String res = new Hashon().fromHashMap(result);
					Throwable t = new Throwable(res);
					listener.onError(this, ACTION_SHARE, t);
				}
			}
			else {
				// The share parameters are added to the result map so the listener sees what was
				// shared.
				result.put("ShareParams", shareParams);
				if (listener != null) {
					listener.onComplete(this, ACTION_SHARE, result);
				}
			}
		}
	}

	@Override
	public boolean hasShareCallback() {
		return true;
	}

	/**
	 * Copies the share into a cn.sharesdk.framework.b.b.f.a: the text goes in b, and the image URL
	 * and title URL are appended to d and c when non-null. The result's post_id goes in a, and a
	 * map of name, url, message, description, image and a null caption goes in g.
	 */
	@Override
	protected cn.sharesdk.framework.b.b.f.a filterShareContent(Platform.ShareParams s,
			HashMap<String, Object> result) {
		cn.sharesdk.framework.b.b.f.a content = new cn.sharesdk.framework.b.b.f.a();
		String text = s.getText();
		content.b = text;
		String imageUrl = s.getImageUrl();
		if(imageUrl != null){
			content.d.add(imageUrl);
		}
		String titleUrl = s.getTitleUrl();
		if (titleUrl != null) {
			content.c.add(titleUrl);
		}
		if (result != null) {
			// A result without post_id leaves the text "null" in a.
			content.a = String.valueOf(result.get("post_id"));
		}
		HashMap<String, Object> expanded = new HashMap<String, Object>();
		expanded.put("name", s.getTitle());
		expanded.put("url", titleUrl);
		expanded.put("message", s.getComment());
		expanded.put("description", text);
		expanded.put("image", imageUrl);
		expanded.put("caption", null);
		content.g = expanded;
		return content;
	}

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getPlatformId() {
		return 7;
	}
}
