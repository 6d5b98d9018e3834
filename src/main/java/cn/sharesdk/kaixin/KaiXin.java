/*
 * Connects the share framework to one social network: it loads an app key and redirect URI, runs
 * OAuth through KaixinApi, fetches the signed-in user's profile or another user's profile, lists
 * friends, posts a text record with an optional image, and runs custom API requests. Every
 * operation reports through the inherited listener with onComplete, onError or onCancel and a
 * numeric action code. A null response, or a map holding an "error" key, becomes an error. Profile
 * data is flattened into the platform db, or into per-friend maps, with birthday as a date value
 * and education and career as JSON array strings. appKey and redirectUri must be loaded before
 * checkAuthorize or doAuthorize copy them into api.
 */
package cn.sharesdk.kaixin;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.b.b.f;
import cn.sharesdk.framework.utils.d;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaiXin extends Platform {
	/**
	 * POST_GENERATION_MARK follows a two-digit year that gets "19" put in front, YEAR_MARK follows
	 * a full year, and MONTH_MARK separates month from day in the birthday text parsed by
	 * userInfor and filterFriendshipInfo.
	 */
	private static final String POST_GENERATION_MARK = String.valueOf('后');
	private static final String YEAR_MARK = String.valueOf('年');
	private static final String MONTH_MARK = String.valueOf('月');
	public static final String NAME = KaiXin.class.getSimpleName();
	
	/**
	 * One client is used for every call of this instance; it needs the client id, redirect URI and
	 * token set on it before requests.
	 */
	KaixinApi api;
	/**
	 * Filled by initDevInfo or setNetworkDevinfo, whichever ran last; the value reaches api only
	 * through checkAuthorize and doAuthorize.
	 */
	private String appKey;
	private String redirectUri;

	public KaiXin(Context context) {
		super(context);
		api = KaixinApi.getInstance(this);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public boolean hasShareCallback() {
		return true;
	}

	@Override
	public int getPlatformId() {
		return 8;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void initDevInfo(String platformName) {
		appKey = getDevinfo("AppKey");
		redirectUri = getDevinfo("RedirectUri");
	}

	@Override
	protected void setNetworkDevinfo() {
		appKey = getNetworkDevinfo("api_key", "AppKey");
		redirectUri = getNetworkDevinfo("redirect_uri", "RedirectUri");
	}

	@Override
	protected boolean checkAuthorize(int type, Object data) {
		// With a valid stored session, the dev info and stored token are copied into api so
		// requests can run at once, and true is returned; otherwise type and data go to
		// innerAuthorize and false tells the caller not to proceed yet.
		if (isAuthValid()) {
			// 如果已经注册过，则直接设置api里的参数
			api.setClientId(appKey);
			api.setRedirectUri(redirectUri);
			String token = db.getToken();
			api.setAccessToken(token);
			return true;
		} else {
			// 如果没注册过，则根据参数分发操作
			innerAuthorize(type, data);
			return false;
		}
	}

	@Override
	protected void doAuthorize(String[] permissions) {
		api.setClientId(appKey);
		api.setRedirectUri(redirectUri);
		// The caller's permissions become the OAuth scopes; the outcome is delivered to
		// KaiXinAuthorizeListener, which stores the token.
		api.setScopes(permissions);
		api.authorize(new KaiXinAuthorizeListener(this));
	}

    @Override
    protected void follow(String account) {
    	// Following is not supported; report it as cancelled
    	if (listener != null) {
    		listener.onCancel(this, ACTION_FOLLOWING_USER);
    	}
    }

	@Override
	protected void timeline(int count, int page, String account) {
		// Timeline is not supported; report it as cancelled
		if (listener != null) {
    		listener.onCancel(this, ACTION_TIMELINE);
    	}
	}

	@Override
	protected void userInfor(String account) {
		HashMap<String, Object> result;
		// A null account fetches the signed-in user's own profile, and only that case saves fields
		// to db; any other value looks up that user by id.
		if (account == null) {
			result = api.getUserInfo();
		} else {
			result = api.getUserById(account);
		}
		
		// Null and error-keyed responses both go to onError with action 8; for an error map,
		// Hashon turns the whole map into the Throwable message.
		if (result == null) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR,
						new Throwable(" response is null"));
			}
		} else if (result.containsKey("error")) {
			if (listener != null) {
				String error = new Hashon().fromHashMap(result);
				Throwable throwable = new Throwable(error);
				listener.onError(this, ACTION_USER_INFOR, throwable);
			}
		} else {
			d.a().i("%s get user infor response %s",
					NAME, result);
			if (account == null) {
				// 获取自己的信息，要返回用户相关信息
				db.putUserId(String.valueOf(result.get("uid")));
				db.put("nickname", String.valueOf(result.get("name")));
				db.put("icon", String.valueOf(result.get("logo120")));
				db.put("gender", String.valueOf(result.get("gender")));
				String domain = "http://www.kaixin001.com/home/?uid=";
				domain += String.valueOf(result.get("uid"));
				db.put("snsUserUrl", domain);
				db.put("resume", String.valueOf(result.get("intro")));
				try {
					// bDay stays 0 when the text holds neither mark, so "0" is stored in that
					// case.
					long bDay = 0;
					String birthdayStr = String.valueOf(result.get("birthday"));
					// Two-digit form: "85" + POST_GENERATION_MARK + "3" + MONTH_MARK + "12" + one
					// trailing character becomes "1985-3-12 00:00:00", because the last character
					// of the day part is always cut off.
					if(birthdayStr.contains(POST_GENERATION_MARK)){
						String birthyear = "19" + birthdayStr.substring(0, birthdayStr.indexOf(POST_GENERATION_MARK));
						String birthyear_month_Str = birthdayStr.substring(birthdayStr.indexOf(POST_GENERATION_MARK)+1);
						String year_month = birthyear;
						String[] fromattArr = birthyear_month_Str.split(MONTH_MARK);
						year_month += "-"+fromattArr[0];		
						String birthmonth = fromattArr[1].substring(0, fromattArr[1].length()-1);
						year_month += "-"+birthmonth+" 00:00:00";
						bDay = R.strToDate(year_month);
					}
					else if(birthdayStr.contains(YEAR_MARK)){
						String birthyear = birthdayStr.substring(0, birthdayStr.indexOf(YEAR_MARK));
						String birthyear_month_Str = birthdayStr.substring(birthdayStr.indexOf(YEAR_MARK)+1);
						String year_month = birthyear;
						String[] fromattArr = birthyear_month_Str.split(MONTH_MARK);
						year_month += "-"+fromattArr[0];
						String birthmonth = fromattArr[1].substring(0, fromattArr[1].length()-1);
						year_month += "-"+birthmonth+" 00:00:00";
						bDay = R.strToDate(year_month);
					}					
					db.put("birthday", String.valueOf(bDay));
				} catch (Throwable e) {
					// Reached, for example, when MONTH_MARK is absent and fromattArr[1] is out of
					// range; the birthday key is then not written, while the fields above are
					// already saved.
					d.a().d(e);
				}

				try {
					// Each education entry becomes a JSON object with school_type and background
					// fixed at 0, and the source "class" value is stored under "classes".
					ArrayList<HashMap<String, Object>> eduarr = (ArrayList<HashMap<String, Object>>)result.get("education");
					JSONArray jsonarr = new JSONArray();
					if (eduarr != null) {
						for (int index = 0; index < eduarr.size(); index++) {
							JSONObject jsonobj = new JSONObject();
							jsonobj.put("school_type",0);
							String str = String.valueOf(eduarr.get(index).get("school"));
							jsonobj.put("school",str);
							str = String.valueOf(eduarr.get(index).get("class"));
							jsonobj.put("classes",str);
							jsonobj.put("background",0);
							try{
								// A year of "2008" is stored as 2008; a missing or non-numeric
								// year stores 0 instead of dropping the entry.
								int t = Integer.parseInt(String.valueOf(eduarr.get(index).get("year")));
								jsonobj.put("year",t);
							}catch(Throwable t) {
								jsonobj.put("year",0);
							}		
							jsonarr.put(jsonobj);
						}
						// Nothing is written when no entries were built.
						if (jsonarr.length() > 0) {
							db.put("educationJSONArrayStr", jsonarr.toString());
						}
					}
				} catch(Throwable t) {
					d.a().d(t);
				}
	
				try {
					JSONArray workArr = new JSONArray();
					// Career dates are the year text followed by the month text: beginyear 2010
					// and beginmonth "03" give "201003" and start_date 201003.
					ArrayList<HashMap<String, Object>> workList = (ArrayList<HashMap<String, Object>>)result.get("career");
					if (workList != null) {
						for (int index = 0; index < workList.size(); index++) {
							JSONObject wrkObj = new JSONObject();						
							String str = String.valueOf(workList.get(index).get("company"));
							wrkObj.put("company",str);
							str = String.valueOf(workList.get(index).get("dept"));
							wrkObj.put("dept", str);
							str = String.valueOf(workList.get(index).get("beginmonth"));
							// Only an empty month becomes "00", so 2010 and "" give 201000; if
							// R.parseInt throws, 0 is stored instead.
							if(TextUtils.isEmpty(str))	str  = "00";
							str = workList.get(index).get("beginyear") + str;
							try{
								int t = R.parseInt(str);
								wrkObj.put("start_date", t);
							}catch(Throwable t) {
								wrkObj.put("start_date", 0);
							}
							
							str = String.valueOf(workList.get(index).get("endmonth"));
							if(TextUtils.isEmpty(str))	str  = "00";
							str = workList.get(index).get("endyear") + str;
							try{
								int t = R.parseInt(str);
								wrkObj.put("end_date", t);
							}catch(Throwable t) {
								wrkObj.put("end_date", 0);
							}
							
							workArr.put(wrkObj);
						}	
						
						if (workArr.length() > 0) {
							db.put("workJSONArrayStr", workArr.toString());
						}
					}
				}catch(Throwable t) {
					d.a().d(t);
				}
			}
			// onComplete receives the raw response map rather than the db values, for both own and
			// other users.
			if (listener != null) {
				listener.onComplete(this, ACTION_USER_INFOR, result);
			}
		}
	}

	@Override
	protected HashMap<String, Object> getFollowers(int count, int page, String account) {
		// Followers and bilateral lists are not fetched here; null is always returned.
		return null;
	}

	@Override
	protected HashMap<String, Object> getFollowings(int count, int page, String account) {
		try{
			HashMap<String, Object> wbFriendList = api.getFriends(count, page, account);
			if(wbFriendList!=null && !wbFriendList.containsKey("error")){
				// The requested page is stored as current_cursor because filterFriendshipInfo
				// reads it as the starting offset for nextCursor; a null or error response, or any
				// exception, yields null.
				wbFriendList.put("current_cursor",page);
				return filterFriendshipInfo(ACTION_GETTING_FRIEND_LIST, wbFriendList);
			}
		}catch (Throwable t) {
			d.a().d(t);
		}
		return null;
	}

	@Override
	protected HashMap<String, Object> getBilaterals(int count, int page, String account) {
		return null;
	}

	public static class ShareParams extends Platform.ShareParams {
		/**
		 * Kept for compatibility; doShare reads the image URL through sp.getImageUrl().
		 */
		@Deprecated
		public String imageUrl;
	}

	@Override
	protected void doShare(Platform.ShareParams sp) {
		String text = sp.getText();
		// Empty or null text fails with action 9 before any request is made, so an image with no
		// text is never posted.
		if(TextUtils.isEmpty(text)){
			if (listener != null) {
				Throwable throwable = new Throwable("Share text should not be empty or null!");
				listener.onError(this, ACTION_SHARE, throwable);
			}
		}
		else{
			// The text goes through getShortLintk before it is posted, and both the local image
			// path and the image URL are handed to addRecord.
			String minshareText = getShortLintk(text, false);
			String imagePath = sp.getImagePath();
			String imageUrl = sp.getImageUrl();
			
			HashMap<String, Object> wbAddRecordResult = api.addRecord(minshareText, imagePath, imageUrl);
			if (wbAddRecordResult == null) {
				if (listener != null) {
					listener.onError(this, ACTION_SHARE, new Throwable(" response is null"));
				}
			} else if (wbAddRecordResult.containsKey("error")) {
				if (listener != null) {
					String error = new Hashon().fromHashMap(wbAddRecordResult);
					Throwable throwable = new Throwable(error);
					listener.onError(this, ACTION_SHARE, throwable);
				}
			} else {
				// The ShareParams are attached to the successful result, so listeners get what was
				// shared along with the response.
				wbAddRecordResult.put("ShareParams", sp);
				if (listener != null) {
					listener.onComplete(this, ACTION_SHARE, wbAddRecordResult);
				}
			}
		}
	}

	@Override
	protected void getFriendList(int count, int page, String cursor) {

		try {
			// The second argument here is count * page, for example 40 for count 20 and page 2,
			// while getFollowings passes page directly.
			HashMap<String, Object> friendsList = api.getFriends(count,
					count * page, cursor);
			if (friendsList == null) {
				if (listener != null) {
					listener.onError(this, ACTION_GETTING_FRIEND_LIST,
							new Throwable(" response is null"));
				}
			} else if (friendsList.containsKey("error")) {
				if (listener != null) {
					String error = new Hashon().fromHashMap(friendsList);
					Throwable throwable = new Throwable(error);
					listener.onError(this, ACTION_GETTING_FRIEND_LIST, throwable);
				}
			} else {
				if (listener != null) {
					listener.onComplete(this, ACTION_GETTING_FRIEND_LIST, friendsList);
				}
			}
		} catch (Throwable t) {
			// Exceptions from the request are caught here and passed to onError with the same
			// action code.
			if (listener != null) {
				listener.onError(this, ACTION_GETTING_FRIEND_LIST, t);
			}
		}

	}
	
	@Override
	protected void doCustomerProtocol(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> files) {
		HashMap<String, Object> result = api.request(url, method, params, files);
		
		// An empty map counts as no response; an error is recognised by either an "error" or an
		// "error_code" key, and the caller's action code is passed back unchanged.
		if (result == null || result.size() <= 0) {
			if (listener != null) {
				listener.onError(this, action, new Throwable("response is null"));
			}
		} else{
			if(result.containsKey("error") || result.containsKey("error_code")){
				String error = new Hashon().fromHashMap(result);
				if (listener != null) {
					listener.onError(this, action, new Throwable(error));
				}
			} else {
				if (listener != null) {
					listener.onComplete(this, action, result);
				}
			}
		}
	}

	// 开心网过滤数据
	@Override
	protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> res){
		// Builds one page of FOLLOWING entries with each user reshaped like userInfor's
		// own-profile data, plus a nextCursor of the form "<offset>_<done>"; null is returned when
		// total is 0, users is missing or empty, or no user was converted.
		HashMap<String, Object> kaixinTimeLineArrayResult = new HashMap<String, Object>();
		kaixinTimeLineArrayResult.put("type", "FOLLOWING");
		kaixinTimeLineArrayResult.put("snsplat",getPlatformId());
		kaixinTimeLineArrayResult.put("snsuid",db.getUserId());
		// current_cursor must be an Integer; getFollowings puts the page number there.
		int nextCursor = (Integer) res.get("current_cursor");
		int hasNext = Integer.valueOf(String.valueOf(res.get("total")));
		if(hasNext==0)	{
			return null;
		}
		Object usersObj = res.get("users");
		if(usersObj == null) return null;
		ArrayList<HashMap<String, Object>> usersList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> usersArray = (ArrayList<HashMap<String, Object>>) usersObj;
		if(usersArray.size() > 0){
			for (HashMap<String, Object> user : usersArray) {
				if (user != null) {
					HashMap<String, Object> kaixinUser = new HashMap<String, Object>();
					kaixinUser.put("snsuid", String.valueOf(user.get("uid")));	
					kaixinUser.put("nickname", String.valueOf(user.get("name")));
					kaixinUser.put("icon", String.valueOf(user.get("logo120")));
					kaixinUser.put("gender", String.valueOf(user.get("gender")));
					kaixinUser.put("snsUserUrl","http://www.kaixin001.com/home/?uid=" + user.get("uid"));
					kaixinUser.put("resume",String.valueOf(user.get("intro")));
					// Same birthday, education and career conversion as userInfor, but written
					// into kaixinUser instead of db.
					try {
						long bDay = 0;
						String birthdayStr = String.valueOf(user.get("birthday"));
						if(birthdayStr.contains(POST_GENERATION_MARK)){
							String birthyear = "19" + birthdayStr.substring(0, birthdayStr.indexOf(POST_GENERATION_MARK));
							String birthyear_month_Str = birthdayStr.substring(birthdayStr.indexOf(POST_GENERATION_MARK)+1);
							String year_month = birthyear;
							String[] fromattArr = birthyear_month_Str.split(MONTH_MARK);
							year_month += "-"+fromattArr[0];		
							String birthmonth = fromattArr[1].substring(0, fromattArr[1].length()-1);
							year_month += "-"+birthmonth+" 00:00:00";
							bDay = R.strToDate(year_month);
						}
						else if(birthdayStr.contains(YEAR_MARK)){
							String birthyear = birthdayStr.substring(0, birthdayStr.indexOf(YEAR_MARK));
							String birthyear_month_Str = birthdayStr.substring(birthdayStr.indexOf(YEAR_MARK)+1);
							String year_month = birthyear;
							String[] fromattArr = birthyear_month_Str.split(MONTH_MARK);
							year_month += "-"+fromattArr[0];
							String birthmonth = fromattArr[1].substring(0, fromattArr[1].length()-1);
							year_month += "-"+birthmonth+" 00:00:00";
							bDay = R.strToDate(year_month);
						}
						// birthday is skipped only for empty text; a value with neither mark still
						// stores "0".
						if(!TextUtils.isEmpty(birthdayStr))
							kaixinUser.put("birthday", String.valueOf(bDay));
					} catch (Throwable e) {
						d.a().d(e);
					}		
					try {
						ArrayList<HashMap<String, Object>> eduarr = (ArrayList<HashMap<String, Object>>)user.get("education");
						String str;
						JSONArray jsonarr = new JSONArray();
						if (eduarr != null) {
							for (int index = 0; index < eduarr.size(); index++) {
								JSONObject jsonobj = new JSONObject();
								jsonobj.put("school_type",0);
								str = String.valueOf(eduarr.get(index).get("school"));
								jsonobj.put("school",str);
								str = String.valueOf(eduarr.get(index).get("class"));
								jsonobj.put("classes",str);
								jsonobj.put("background",0);
								try{
									// Here year must already be an Integer; a string year falls
									// into the catch and becomes 0.
									int t = (Integer)(eduarr.get(index).get("year"));
									jsonobj.put("year",t);
								}catch(Throwable t) {
									jsonobj.put("year",0);
								}				
								jsonarr.put(jsonobj);
							}
							if (jsonarr.length() > 0) {
								kaixinUser.put("educationJSONArrayStr", jsonarr.toString());
							}
						}
					} catch (Throwable t) {
						d.a().d(t);
					}
					try {
						String str;
						JSONArray workarr = new JSONArray();
						ArrayList<HashMap<String, Object>> careerarr = (ArrayList<HashMap<String, Object>>) user.get("career");
						if (careerarr != null) {
							for (int index = 0; index < careerarr.size(); index++) {
								JSONObject workObj = new JSONObject();
								str = String.valueOf(careerarr.get(index).get("company"));
								workObj.put("company",str);
								str = String.valueOf(careerarr.get(index).get("dept"));
								workObj.put("dept", str);
								str = String.valueOf(careerarr.get(index).get("beginmonth"));
								if(TextUtils.isEmpty(str)) str  = "00";
								str = careerarr.get(index).get("beginyear") + str;
								try{
									int t = R.parseInt(str);
									workObj.put("start_date", t);
								}catch(Throwable t) {
									workObj.put("start_date", 0);
								}
								
								str = String.valueOf(careerarr.get(index).get("endmonth"));
								if(TextUtils.isEmpty(str)) str  = "00";
								str = careerarr.get(index).get("endyear") + str;
								try{
									int t = R.parseInt(str);
									workObj.put("end_date", t);
								}catch(Throwable t) {
									workObj.put("end_date", 0);
								}									
								workarr.put(workObj);
							}
							if (workarr.length() > 0) {
								kaixinUser.put("workJSONArrayStr", workarr.toString());
							}
						}
					} catch (Throwable t) {
						d.a().d(t);
					}
					usersList.add(kaixinUser);
				}
			}
			
			if(usersList != null && usersList.size() > 0){
				// Example: current_cursor 20, 10 users and total 35 give 30 and "30_false"; with
				// total 28 the offset is capped to 28 and gives "28_true", marking the last page.
				nextCursor = nextCursor + usersList.size();
				nextCursor = (nextCursor >= hasNext)?hasNext:nextCursor;
				if(nextCursor<hasNext){
					kaixinTimeLineArrayResult.put("nextCursor", nextCursor+ "_false");
				}else if(nextCursor>=hasNext){
					kaixinTimeLineArrayResult.put("nextCursor", hasNext+ "_true");
				}
				kaixinTimeLineArrayResult.put("list", usersList);
			}else{
				return null;
			}
		}else{
			return null;
		}
		return kaixinTimeLineArrayResult;
	}
	
	@Override
	protected f.a filterShareContent(Platform.ShareParams sp, HashMap<String, Object> res) {
		// The share text goes into content.b; from the first entry of the response's data list, rid
		// goes into content.a, the first picture's src is added to content.d, and the entry itself
		// goes into content.g.
		f.a content = new f.a();
		content.b = sp.getText();
		if (res != null) {
			ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) res.get("data");
			if(dataList!=null){
				//微博ID
				content.a = String.valueOf(dataList.get(0).get("rid"));
				HashMap<String, Object> main = (HashMap<String, Object>) dataList.get(0).get("main");
				ArrayList<Object> picArr;						
				picArr = (ArrayList<Object>) main.get("pics");						
				// A picture is added only when pics is non-empty and its first item has a non-null
				// src.
				if (picArr.size() > 0 && picArr.get(0) != null && ((HashMap<String, Object>) picArr.get(0)).get("src") != null) {
					content.d.add(String.valueOf(((HashMap<String, Object>) picArr.get(0)).get("src")));
				}
				content.g = dataList.get(0);
			}
		}
		return content;
	}
}
