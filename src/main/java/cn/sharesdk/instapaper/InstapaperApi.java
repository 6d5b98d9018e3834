/*
 * Wraps the Instapaper REST endpoints used by the platform: credential check, bookmark add,
 * generic GET and POST, and the xAuth access-token request. Each call builds a key/value list and
 * derives a second list from it through the helper. Both lists are sent, and JSON replies are
 * parsed into maps by Hashon. One process-wide instance holds the keys and tokens, so
 * setConsumerKeys and setToken affect every later call. Authorization opens
 * InstapaperAuthActivity, which uses the web client from getAuthorizeWebviewClient.
 */
package cn.sharesdk.instapaper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.g;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Instapaper协议 **/
public class InstapaperApi extends cn.sharesdk.framework.e {
	/**
	 * Created on the first getInstance call and reused afterwards; the platform passed on later
	 * calls is ignored.
	 */
	private static InstapaperApi instance;
	private cn.sharesdk.framework.utils.a helper;
	private cn.sharesdk.framework.a.a cache;
	private AuthorizeListener listener;
	
	private InstapaperApi(Platform platform) {
		super(platform);
		helper = new cn.sharesdk.framework.utils.a();
		cache=cn.sharesdk.framework.a.a.a();
	}
	
	public static InstapaperApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new InstapaperApi(platform);
		}
		return instance;
	}
	
	//https://www.instapaper.com/api/1/account/verify_credentials
	public HashMap<String, Object> verifyCredentials(String account)throws Throwable{
		// Sends an empty parameter list. A null or empty reply makes the method return null, which
		// userInfor reports as "response is null".
		String url="https://www.instapaper.com/api/1/account/verify_credentials";
		ArrayList<KVPair<String>> params=new ArrayList<KVPair<String>>();
		ArrayList<KVPair<String>> oParam=helper.b(url, params);
		ArrayList<KVPair<String>> oSignature=helper.a(oParam);
		String json=cache.a(url, params, oSignature, null, "/api/1/account/verify_credentials",c());
		HashMap<String, Object> result=null;
		if(json!=null && json.length()>0){
			Hashon h=new Hashon();
			result=h.fromJson(json);
		}
		return result;
	}
	
	/**
	 * Sends the parameters as description, title and url; network failures propagate as Throwable
	 * to doShare, which reports them under action 9.
	 */
	public HashMap<String, Object> addBookmark(String link,String title, String content) throws Throwable{
		String url="https://www.instapaper.com/api/1/bookmarks/add";
		ArrayList<KVPair<String>> params=new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("description", content));
		params.add(new KVPair<String>("title", title));
		params.add(new KVPair<String>("url", link));
		ArrayList<KVPair<String>> oParams=helper.a(url, params);
		ArrayList<KVPair<String>> oSignature=helper.a(oParams);
		String json=cache.a(url, params, null, oSignature, "/api/1/bookmarks/add",c());
		HashMap<String, Object> result=null;
		if(json!=null && json.length()>0){
			Hashon h=new Hashon();
			result=h.fromJson(json);
		}
		return result;
	}
	
	/**
	 * Each parameter value is sent as String.valueOf, so a null value goes out as "null". The
	 * method name is matched case-insensitively. A null method, or one other than GET or POST,
	 * sends nothing and returns null.
	 */
	public HashMap<String, Object> request(String url, String method, HashMap<String, Object> params,
			HashMap<String, String> filePathes) throws Throwable {
		HashMap<String, Object> res = null;
		if (method != null) {
			ArrayList<KVPair<String>> netParamsList = new ArrayList<KVPair<String>>();
			// 处理普通参数
			if (params != null && params.size() > 0) {
				Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> ent = iter.next();
					netParamsList.add(new KVPair<String>(ent.getKey(), String.valueOf(ent.getValue())));
				}
			}
			
			// 处理文件参数
			KVPair<String> netFile = null;
			if (filePathes != null && filePathes.size() > 0) {
				Iterator<Map.Entry<String, String>> iter = filePathes.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> ent = iter.next();
					netFile = new KVPair<String>(ent.getKey(), ent.getValue());
				}
			}
			
			String json = null;
			ArrayList<KVPair<String>> oSignature;
			if ("GET".equals(method.toUpperCase())) {
				ArrayList<KVPair<String>> oParams = helper.b(url, netParamsList);
				oSignature = helper.a(oParams);
				NetworkHelper netHelper = new NetworkHelper();
				json = netHelper.httpGet(url, netParamsList, oSignature, null);
			} else if ("POST".equals(method.toUpperCase())) {
				// When files are present, the helper gets an empty list instead of netParamsList
				// and the second element of its output is dropped. The form fields themselves are
				// still posted as netParamsList.
				if (filePathes != null && filePathes.size() > 0) {
					ArrayList<KVPair<String>> emptyList = new ArrayList<KVPair<String>>();
					ArrayList<KVPair<String>> oParams = helper.a(url, emptyList);
					oSignature = helper.a(oParams);
					oSignature.remove(1);
				} else {
					ArrayList<KVPair<String>> oParams = helper.a(url, netParamsList);
					oSignature = helper.a(oParams);
				}
				
				NetworkHelper netHelper = new NetworkHelper();
				json = netHelper.httpPost(url, netParamsList, netFile, oSignature, null);
			}
			
			// 解析返回结果
			if (json != null && json.length() > 0) {
				Hashon hashon = new Hashon();
				res = hashon.fromJson(json);
			}
		}
		
		return res;
	}
	
	public void authorize(AuthorizeListener listener) {
		b(listener);
	}
	
	public void setConsumerKeys(String consumerKey, String consumerSecret) {
		helper.a(consumerKey, consumerSecret, "");
	}

	/**
	 * Keeps the listener so getAuthorizeListener can return it later, then gives both the listener
	 * and this API to a new InstapaperAuthActivity and shows it.
	 */
	protected void b(AuthorizeListener listener) {
		this.listener = listener;
		InstapaperAuthActivity activity = new InstapaperAuthActivity();
		activity.a(this.listener);
		activity.a(this);
		activity.show(a_3.getContext(), null);
	}

	public void setToken(String accessToken, String accessTokenSecret) {
		helper.a(accessToken, accessTokenSecret);
	}
	
	/**
	 * Never throws. Success stores the raw reply text under data; a failure whose message is a
	 * JSON object with a status key yields only status. Any other failure yields error, which
	 * becomes "null" when the message was null.
	 */
	public HashMap<String, String> requestAccessToken(String username, String password) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			String url = "https://www.instapaper.com/api/1/oauth/access_token";
			ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
			params.add(new KVPair<String>("x_auth_username", username));
			params.add(new KVPair<String>("x_auth_password", password));
			params.add(new KVPair<String>("x_auth_mode", "client_auth"));
			ArrayList<KVPair<String>> oParam = helper.a(url, params);
			ArrayList<KVPair<String>> oSignature = helper.a(oParam);
			String json=cache.a(url, params, null, oSignature, "/api/1/oauth/access_token",c());
			result.put("data", json);
		} catch (Throwable t) {
			String message = t.getMessage();
			// The brace checks ensure Hashon is only asked to parse messages shaped like a JSON
			// object.
			if (message != null && message.startsWith("{\"") && message.endsWith("}")) {
				Hashon h = new Hashon();
				HashMap<String, Object> map = h.fromJson(message);
				if (map.containsKey("status")) {
					result.put("status", String.valueOf(map.get("status")));
					return result;
				}
			}
			
			result.put("error", "" + message);
		}
		return result;
	}

	public AuthorizeListener getAuthorizeListener() {
		return listener;
	}

	/**
	 * This URL is not fetched; InstapaperAuthActivity replaces a message carrying its authorize
	 * URL with LoginPage's local form.
	 */
	public String getAuthorizeUrl() {
		return "instapaper://auth/";
	}

	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(g authActivity) {
		return new InstapaperWebClient(authActivity);
	}

	public String getRedirectUri() {
		return "instapaper://none/";
	}
}
