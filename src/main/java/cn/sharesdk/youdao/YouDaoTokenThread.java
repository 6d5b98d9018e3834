/*
 * Runs the token exchange for a code on a background thread and passes the JSON reply to
 * YouDaoWebviewClient.handleAuthJson; any failure goes to the client's c.
 */
package cn.sharesdk.youdao;

class YouDaoTokenThread extends Thread {

	final YouDaoWebviewClient webClient;
	final String code;
	
	YouDaoTokenThread(YouDaoWebviewClient wc, String code) {
		this.webClient = wc;
		this.code = code;
	}
	
	@Override
	public void run() {
		YouDaoApi api = YouDaoApi.getInstance(webClient.a_3.a().getPlatform());
		try {
			String response = api.requestAccessToken(code);
			webClient.handleAuthJson(response);
		} catch(Throwable t) {
			if (webClient.c != null) {
				webClient.c.onError(t);
			}
		}
	}
}
