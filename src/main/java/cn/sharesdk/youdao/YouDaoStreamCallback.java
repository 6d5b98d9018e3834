/*
 * Stores the whole response body under "resp" in the map given by request, which reads it after
 * the POST returns.
 */
package cn.sharesdk.youdao;

import com.mob.tools.network.RawNetworkCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

class YouDaoStreamCallback implements RawNetworkCallback {

	final YouDaoApi api;
	final HashMap responseMap;
	
	YouDaoStreamCallback(YouDaoApi api, HashMap responseMap) {
		this.api = api;
		this.responseMap = responseMap;
	}
	
	@Override
	public void onResponse(InputStream is) throws IOException { 
		responseMap.put("resp", api.readStream(is));
	}
}
