/*
 * Decodes the reply to getUser or getPublicUserInfo and stores the parsed user under "user" in the
 * map shared with EvernoteClient.getUser.
 */
package cn.sharesdk.evernote;

import com.mob.tools.network.RawNetworkCallback;

import java.io.InputStream;
import java.util.HashMap;

/** 获取用户信息回调 */
class GetUserCallback implements RawNetworkCallback {
	final EvernoteClient client;
	final int seqId;
	final HashMap result;

	GetUserCallback(EvernoteClient client, int seqId, HashMap result) {
		this.client = client;
		this.seqId = seqId;
		this.result = result;
	}

	@Override
	public void onResponse(InputStream in) throws Throwable {
		BinaryProtocolReader r = new BinaryProtocolReader();
		// Passes the sequence id of the request so the reader can pair the reply with it.
		r.setInput(in, seqId);
		// 服务端返回异常消息时抛出错误
		if (r.readMessageBegin() == 3) {
			throw new Throwable(r.readErrorMessage());
		}
		UserParser parser = new UserParser(r);
		result.put("user", parser.parse());
	}
}
