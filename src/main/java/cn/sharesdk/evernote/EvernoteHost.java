/*
 * Maps a host type name to a base URL and builds the OAuth URLs from that base. An unknown or null
 * type gives an empty base, so each URL is just its relative path, such as "/oauth".
 */
package cn.sharesdk.evernote;

public class EvernoteHost {
	private final String baseUrl;

	public EvernoteHost(String hostType) {
		if ("sandbox".equals(hostType)) {
			baseUrl = "https://sandbox.evernote.com";
		} else if ("product".equals(hostType)) {
			baseUrl = "https://www.evernote.com";
		} else if ("china".equals(hostType)) {
			baseUrl = "https://app.yinxiang.com";
		} else {
			baseUrl = "";
		}
	}

	public String getOauthUrl() {
		return baseUrl + "/oauth";
	}

	public String getAuthorizeUrl(String token) {
		return baseUrl + "/OAuth.action?oauth_token=" + token;
	}

	public String getOauthEndpoint() {
		return baseUrl + "/oauth";
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
