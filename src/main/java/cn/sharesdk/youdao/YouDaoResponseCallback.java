/*
 * Collects a raw response body as UTF-8 text into the caller's map under "resp", the key
 * createNote reads once its request call returns.
 */
package cn.sharesdk.youdao;

import com.mob.tools.network.RawNetworkCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

class YouDaoResponseCallback implements RawNetworkCallback {

	final YouDaoApi api;
	final HashMap responseMap;
	
	YouDaoResponseCallback(YouDaoApi api, HashMap responseMap) {
		this.api = api;
		this.responseMap = responseMap;
	}
	
	@Override
	public void onResponse(InputStream is) throws IOException {
		String response = api.readStream(is);
		responseMap.put("resp", response);
	}	
}
