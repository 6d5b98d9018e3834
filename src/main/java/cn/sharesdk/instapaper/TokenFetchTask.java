/*
 * Exchanges the typed email and password for an access token off the main thread. Back on the UI
 * thread it either redraws the login page with an error or finishes the auth page and passes the
 * token text to parseParams. The execute arguments are ignored; the fields set in the constructor
 * are used instead.
 */
package cn.sharesdk.instapaper;

import android.os.AsyncTask;
import android.webkit.WebView;

import java.util.HashMap;

class TokenFetchTask extends AsyncTask<String, Void, HashMap<String, String>>{
	InstapaperWebClient client;
	String username;
	String password;
	WebView webView;
	
	TokenFetchTask(InstapaperWebClient client,String username, String password, WebView webView){
		this.client=client;
		this.username=username;
		this.password=password;
		this.webView=webView;
	}
	
	protected HashMap<String, String> fetchToken(String... params){
		InstapaperApi api = InstapaperApi.getInstance(client.a_3.a().getPlatform());
		return api.requestAccessToken(username, password);
	}
	
	/**
	 * requestAccessToken puts exactly one of error, status or data in its map, so these branches
	 * cover every result. For example, status 401 rebuilds the form showing "#401:" with the
	 * wrong-credentials text. The username is passed back so the user need not retype it.
	 */
	protected void handleResult(HashMap<String, String> result){
		if(result.containsKey("error")){
			String html=LoginPage.buildLoginPage(client.a_3.getContext(), -1, result.get("error"),username);
			webView.loadDataWithBaseURL("/", html, "text/html", "UTF-8", null);
		}else if(result.containsKey("status")){
			//密码错误或其他
			int code=Integer.valueOf(result.get("status"));
			String html=LoginPage.buildLoginPage(client.a_3.getContext(), code, null, username);
			webView.loadDataWithBaseURL("/", html, "text/html", "UTF-8", null);
		}else{
			String token=result.get("data");
			client.a_3.finish();
			client.parseParams(token);
		}
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		return fetchToken(params);
	}
	
	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		handleResult(result);
	}
}
