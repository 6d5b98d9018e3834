/*
 * Signs and sends HTTP calls to the Youdao note service. One static instance holds the base URL,
 * consumer key and secret, redirect URI and access token; callers set these first, since
 * getInstance ignores its argument once the instance exists. Each signed call builds the OAuth
 * parameters and sorts and encodes them into a base string with the method and URL. It signs that
 * string with HMAC-SHA1 and sends the parameters in an Authorization header, and multipart bodies
 * get their boundary appended to the Content-Type. JSON replies are parsed into maps, and null or
 * empty replies become null.
 */
package cn.sharesdk.youdao;

import android.text.TextUtils;
import android.util.Base64;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.g;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.network.StringPart;
import com.mob.tools.utils.Hashon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YouDaoApi extends cn.sharesdk.framework.e {
        
	private static YouDaoApi instance;
	
private String baseUrl;
private String consumerKey;
private String consumerSecret;
private String redirectUri;
private String accessToken;
	private cn.sharesdk.framework.utils.b escaper;	
	private cn.sharesdk.framework.a.a httpHelper;
	
	private YouDaoApi(Platform plat) {
		super(plat);
		escaper = new cn.sharesdk.framework.utils.b("-._~", false);
		httpHelper = cn.sharesdk.framework.a.a.a();
	}
	
	public static YouDaoApi getInstance(Platform plat) {
		if (instance == null) {
			instance = new YouDaoApi(plat);
		}
		
		return instance;
	}
	
	/**
	 * Returns a new list: any Content-Type gets the boundary appended, e.g. "multipart/form-data"
	 * becomes "multipart/form-data; boundary=<uuid>". With null headers a multipart Content-Type
	 * is added, and other headers are copied as they are.
	 */
	private ArrayList<KVPair<String>> withMultipartBoundary(ArrayList<KVPair<String>> headers, String boundary) {
		ArrayList<KVPair<String>> list = new ArrayList<KVPair<String>>();
		if (headers != null) {
			for (KVPair<String> h : headers) {
				if ("Content-Type".equals(h.name)) {
					list.add(new KVPair<String>("Content-Type",  h.value + "; boundary=" + boundary));
				} else {
					list.add(h);
				}
			}
		} else {
			list.add(new KVPair<String>("Content-Type",  "multipart/form-data; boundary=" + boundary));
		}
		return list;
	}
	
	/**
	 * Each param becomes a form-data part opened by "--boundary". The closing "--boundary--" line
	 * is always written, so null params give a body with only that line.
	 */
	private StringPart buildMultipartBody(ArrayList<KVPair<String>> postParams, String boundary) {
		StringPart body = new StringPart();
		
		if (postParams != null) {
			for (KVPair<String> postParam : postParams) {
				body.append("--").append(boundary).append("\r\n");
	            body.append("Content-Disposition: form-data; name=\"").append(postParam.name)
	            .append("\"\r\n\r\n").append(postParam.value).append("\r\n");
			}
		}
		
		body.append("--").append(boundary).append("--\r\n");
		return body;
	}
	
	/**
	 * Joins pairs in list order as name=value with '&', then percent-encodes the whole joined
	 * string once, so the separators are passed through percentEncode too. Empty or null input
	 * gives an empty string.
	 */
	private String buildEncodedQuery(ArrayList<KVPair<String>> signParam) {
		String queryStr = "";
		
		if (signParam != null && signParam.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int index = 0;
			for (KVPair<String> s : signParam) {
				if (index > 0) {
					sb.append('&');
				}
				sb.append(s.name).append('=').append(s.value);
				index++;
			}
			
			queryStr = percentEncode(sb.toString());
		}
		
		return queryStr;
	}
	
	/**
	 * Produces a single Authorization header of the form OAuth name="value", name="value", with
	 * each value percent-encoded; names are written unencoded and in list order.
	 */
	private ArrayList<KVPair<String>> buildOAuthHeader(ArrayList<KVPair<String>> oauthParams) {
		StringBuilder sb = new StringBuilder("OAuth ");
		int index = 0;
		for(KVPair<String> s : oauthParams) {
			if (index > 0) {
				sb.append(',');
				sb.append(" ");
			}
			
			String value = percentEncode(s.value);
			sb.append(s.name).append("=\"").append(value).append("\"");
			index++;
		}
		
		ArrayList<KVPair<String>> headerList = new ArrayList<KVPair<String>>();
		headerList.add(new KVPair<String>("Authorization", sb.toString()));
		
		return headerList;
	}
	
	/** 将网络响应的数据流转换乘字符串 */
	public String readStream(InputStream is) throws IOException {
		// A null stream gives an empty string; otherwise UTF-8 text is read in 1024-char chunks
		// until end of stream.
		if (is == null) {
            return "";
        }
        
		Reader reader = new InputStreamReader(is, "UTF-8"); 
        StringBuffer sb = new StringBuffer(); 
        char[] b = new char[1024]; 
        int n = reader.read(b);
        while(n != -1) {
            sb.append(b, 0, n); 
            n = reader.read(b);
        }
        
        return sb.toString();
	}
	
	/** 构造默认的OAuth参数列表 */
	public ArrayList<KVPair<String>> getOAuthParams() {
		// The token parameter is added only when a token is set, so calls made before
		// authorization carry consumer parameters alone. The timestamp is in seconds and the same
		// value is also used as the nonce.
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		if (accessToken != null && accessToken.length() > 0) {
			params.add(new KVPair<String>("oauth_token", accessToken));
		}
		params.add(new KVPair<String>("oauth_consumer_key", consumerKey));
		params.add(new KVPair<String>("oauth_signature_method", "HMAC-SHA1"));
		
		long ts = System.currentTimeMillis() / 1000;
		String timestamp = String.valueOf(ts);
		params.add(new KVPair<String>("oauth_timestamp", timestamp));
		params.add(new KVPair<String>("oauth_nonce", timestamp));
		params.add(new KVPair<String>("oauth_version", "2.0"));
		
		return params;
	}
	
	/** 构造用于签名的参数列表 */
	public ArrayList<KVPair<String>> normalizeParams(ArrayList<KVPair<String>> params) {
		// Encoded names are map keys, so a duplicate name keeps the last value. Keys are then
		// sorted, e.g. token, consumer_key, signature_method, timestamp, nonce, version come out
		// as consumer_key, nonce, signature_method, timestamp, token, version.
		HashMap<String, String> allParams = new HashMap<String, String>();
		if (params != null) {
			for (KVPair<String> param : params) {
				String name = percentEncode(param.name);
				String value = percentEncode(param.value);
				allParams.put(name, value);
			}
		}
		
		String[] keyList = new String[allParams.size()];
		int index = 0;
		for (Map.Entry<String, String> set : allParams.entrySet()) {
			String key = set.getKey();
			keyList[index] = key;
			index++;
		}
		Arrays.sort(keyList);
		
		ArrayList<KVPair<String>> list = new ArrayList<KVPair<String>>();
		for (String key : keyList) {
			String value = allParams.get(key);
			list.add(new KVPair<String>(key, value));
		}
		
		return list;
	}
	
	/** 创建笔记 */
	public HashMap<String,Object> createNote(String title, String content, 
									String author, String source, 
									String notebook) throws Throwable {
		String url = baseUrl + "/yws/open/note/create.json";
		
		ArrayList<KVPair<String>> oauthParams = getOAuthParams();
		
		// Empty optional fields are left out; content is always added.
		ArrayList<KVPair<String>> fileds = new ArrayList<KVPair<String>>();
		if (!TextUtils.isEmpty(title)) {
			fileds.add(new KVPair<String>("title", title));
		}
		if (!TextUtils.isEmpty(author)) {
			fileds.add(new KVPair<String>("author", author));
		}
		if (!TextUtils.isEmpty(source)) {
			fileds.add(new KVPair<String>("source", source));
		}
		//If it's empty ,use default folder
		if (!TextUtils.isEmpty(notebook)){
			fileds.add(new KVPair<String>("notebook", notebook));
		}
		fileds.add(new KVPair<String>("content", content));
		
		// Only the OAuth parameters go into the signature base string; the note fields travel in
		// the multipart body.
		ArrayList<KVPair<String>> normalizedParams = normalizeParams(oauthParams);
		
		StringBuilder baseString = new StringBuilder();
		baseString.append("POST");
		baseString.append("&");
		baseString.append(percentEncode(url));
		baseString.append("&");
		baseString.append(buildEncodedQuery(normalizedParams));
		
		String signature = hmacSha1Sign(baseString.toString());
		// The signature is added after normalizing, so it is sent in the header but is not part of
		// the signed text.
		oauthParams.add(new KVPair<String>("oauth_signature", signature));
		ArrayList<KVPair<String>> headers = buildOAuthHeader(oauthParams);
		
		// withMultipartBoundary rewrites this Content-Type with the same boundary that
		// buildMultipartBody uses for the body.
		headers.add(new KVPair<String>("Content-Type", "multipart/form-data"));
		// create the boundary message
        String boundary = UUID.randomUUID().toString();
		// set content type
		headers = withMultipartBoundary(headers, boundary);
		StringPart body = buildMultipartBody(fileds, boundary);
		
		final HashMap<String,Object> responseObj = new HashMap<String,Object>();
		String url_action = "/yws/open/note/create.json";
		// YouDaoResponseCallback stores the body under "resp" in responseObj, which is read as
		// soon as this call returns; an empty map or empty body gives null.
		httpHelper.a(url, headers, body , new YouDaoResponseCallback(this, responseObj),url_action,c());
		
		if (responseObj.size() <= 0) {
			return null;
		} else {
			String response = (String) responseObj.get("resp");
			if (response != null && response.length() > 0) {
				return new Hashon().fromJson(response);
			} else {
				return null;
			}			
		}
	}
	
	public HashMap<String,Object> request(String url, String method, 
			HashMap<String, Object> fields, HashMap<String, String> files) throws Throwable {
		// A null method, or one that is neither GET nor POST (compared case-insensitively), yields
		// null.
		if (method == null) {
			return null;
		}
		
 
		if ("GET".equals(method.toUpperCase())) {
			ArrayList<KVPair<String>> oauthParams = getOAuthParams();
			ArrayList<KVPair<String>> normalizedParams = normalizeParams(oauthParams);
			
			StringBuilder baseString = new StringBuilder();
			baseString.append("GET");
			baseString.append("&");
			baseString.append(percentEncode(url));
			baseString.append("&");
			baseString.append(buildEncodedQuery(normalizedParams));
			
			String signature = hmacSha1Sign(baseString.toString());
			oauthParams.add(new KVPair<String>("oauth_signature", signature));
			ArrayList<KVPair<String>> headers = buildOAuthHeader(oauthParams);
			String response = httpHelper.httpGet(url, null, headers, null);
			if (response != null && response.length() > 0) {
				return new Hashon().fromJson(response);
			} else {
				return null;
			}
		} else if ("POST".equals(method.toUpperCase())) {
			ArrayList<KVPair<String>> oauthParams = getOAuthParams();
			
			ArrayList<KVPair<String>> postParams = new ArrayList<KVPair<String>>();
			// Field values are turned into strings with String.valueOf before going into the
			// multipart body.
			if (fields != null && fields.size() > 0) {
				for (Map.Entry<String,Object> entry : fields.entrySet()) {
					postParams.add(new KVPair<String>(entry.getKey(), String.valueOf(entry.getValue())));
				}
			}
			
			ArrayList<KVPair<String>> normalizedParams = normalizeParams(oauthParams);
			
			StringBuilder baseString = new StringBuilder();
			baseString.append("POST");
			baseString.append("&");
			baseString.append(percentEncode(url));
			baseString.append("&");
			baseString.append(buildEncodedQuery(normalizedParams));
			
			String signature = hmacSha1Sign(baseString.toString());
			oauthParams.add(new KVPair<String>("oauth_signature", signature));
			ArrayList<KVPair<String>> headers = buildOAuthHeader(oauthParams);
			
			headers.add(new KVPair<String>("Content-Type", "multipart/form-data"));
			// create the boundary message
            String boundary = UUID.randomUUID().toString();
			// set content type
			headers = withMultipartBoundary(headers, boundary);
			StringPart body = buildMultipartBody(postParams, boundary);
			
			final HashMap<String, Object> resultSet = new HashMap<String, Object>();
			// YouDaoStreamCallback fills resultSet under "resp"; an empty map falls through to the
			// final null.
			httpHelper.rawPost(url, headers, body, new YouDaoStreamCallback(this, resultSet),null);
			
			if (resultSet.size() > 0) {
				String response = (String) resultSet.get("resp");
				if (response != null && response.length() > 0) {
					return new Hashon().fromJson(response);
				} else {
					return null;
				}
			}
		}
		return null;
	}
	
	public void authorize(AuthorizeListener l) {
		b(l);
	}
	
	public void setHostType(String hostType) {
		// Only the exact value "sandbox" selects the sandbox host; null or any other value selects
		// production.
		if("sandbox".equals(hostType)){
			baseUrl = "https://sandbox.note.youdao.com";
		}else{
			baseUrl = "https://note.youdao.com";
		}
	}
	
	public void setConsumerCredentials(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
	
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/**
	 * Exchanges the code from the redirect for a token with a form post. A null or empty reply
	 * becomes "{}", which handleAuthJson then reports as an error because neither token key is
	 * present.
	 */
	public String requestAccessToken(String code) throws Throwable {
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("client_id", consumerKey));
		params.add(new KVPair<String>("client_secret", consumerSecret));
		params.add(new KVPair<String>("redirect_uri", redirectUri));
		params.add(new KVPair<String>("grant_type", "authorization_code"));
		params.add(new KVPair<String>("code", code));
		
		String url = baseUrl + "/oauth/access2";
		String url_action = "/oauth/access2";
		String response = httpHelper.b(url, params, url_action, c());
		
		if (response == null || response.length() <= 0) {
			response = "{}";
		}
		
		return response;
	}
	
	public HashMap<String,Object> fetchUserInfo(String userId) throws Throwable {
		String url = baseUrl + "/yws/open/user/get.json";
		
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		// The token goes as a request parameter here, not in a signed OAuth header.
		params.add(new KVPair<String>("oauth_token", accessToken));
		String url_action = "/yws/open/user/get.json";
		String response = httpHelper.a(url, params, (ArrayList<KVPair<String>>) null, (NetworkHelper.NetworkTimeOut) null, 
				url_action, c());
		
		if (response != null && response.length() > 0) {
			return new Hashon().fromJson(response);
		} else {
			return null;
		}
	}
	
	/**
	 * OAuth Signature Helpers
	 */
	public String hmacSha1Sign(String textToSign) throws UnsupportedEncodingException, 
			InvalidKeyException, NoSuchAlgorithmException {
		// get an hmac_sha1 key from the raw key bytes
		String key = consumerSecret + "&";
		// The key is the consumer secret followed by '&' with nothing after it, and the raw MAC is
		// returned Base64-encoded with flags 0.
		SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("utf-8"), "HMAC-SHA1");
	
		// get an hmac_sha1 Mac instance & initialize with the signing key
		Mac mac = Mac.getInstance("HMAC-SHA1");
		mac.init(signingKey);
	    
		byte[] rawHmac = mac.doFinal(textToSign.getBytes("utf-8"));
		String result = new String(Base64.encode(rawHmac, 0));
		return result;
	}
	
	/**
	 * Percent Encode Helpers
	 */
	public String percentEncode(String s) {
		// Null becomes an empty string, so missing values are signed and sent as empty.
		if (s == null) {
			return "";
		}
		return escaper.escape(s);
	}
	
	@Override
	public String getAuthorizeUrl() {
		// Builds the base host plus /oauth/authorize2 with client_id, response_type=code,
		// redirect_uri, state and display=mobile, using the same redirectUri field that
		// requestAccessToken sends.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/oauth/authorize2").append('?');
		urlBuilder.append("client_id=").append(consumerKey).append('&');
		urlBuilder.append("response_type=code&");
		urlBuilder.append("redirect_uri=").append(redirectUri).append('&');
		urlBuilder.append("state=state&").append("display=mobile");
		
		ShareSDK.logApiEvent("/oauth/authorize2", c());
		return baseUrl+urlBuilder.toString();
	}
	
	@Override
	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(g activity) {
		// YouDaoWebviewClient catches the redirect that carries the code inside the web view.
		return new YouDaoWebviewClient(activity);
	}
	
 
	@Override
	public String getRedirectUri() {
		return redirectUri;
	}
	
	public HashMap<String, Object> uploadFile(String filePath) throws Throwable {
		String url = baseUrl + "/yws/open/resource/upload.json";
		
		ArrayList<KVPair<String>> oauthParams = getOAuthParams();
		
		ArrayList<KVPair<String>> normalizedParams = normalizeParams(oauthParams);
		
		StringBuilder baseString = new StringBuilder();
		baseString.append("POST");
		baseString.append("&");
		baseString.append(percentEncode(url));
		baseString.append("&");
		baseString.append(buildEncodedQuery(normalizedParams));
		
		String signature = hmacSha1Sign(baseString.toString());
		oauthParams.add(new KVPair<String>("oauth_signature", signature));
		ArrayList<KVPair<String>> headers = buildOAuthHeader(oauthParams);
		
        // The local path is passed as a pair named "file"; doShare takes "url" from the parsed
        // reply.
        KVPair<String> file = new KVPair<String>("file", filePath);
		String url_action = "/yws/open/resource/upload.json";
		String fileRes = httpHelper.a(url, null, file, headers, null,url_action,c());
		if (fileRes != null && fileRes.length() > 0) {
			return new Hashon().fromJson(fileRes);
		} else {
			return null;
		}
			
		
	}
}
