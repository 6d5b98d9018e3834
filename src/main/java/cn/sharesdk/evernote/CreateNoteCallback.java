/*
 * Decodes the createNote reply and stores the parsed note under "note" for
 * EvernoteClient.createNote to return.
 */
package cn.sharesdk.evernote;

import com.mob.tools.network.RawNetworkCallback;

import java.io.InputStream;
import java.util.HashMap;

/** 创建便签回调 */
class CreateNoteCallback implements RawNetworkCallback {
	final EvernoteClient client;
	final int seqId;
	final HashMap result;

	CreateNoteCallback(EvernoteClient client, int seqId, HashMap result) {
		this.client = client;
		this.seqId = seqId;
		this.result = result;
	}

	@Override
	public void onResponse(InputStream in) throws Throwable {
		BinaryProtocolReader r = new BinaryProtocolReader();
		r.setInput(in, seqId);
		// 服务端返回异常消息时抛出错误
		if (r.readMessageBegin() == 3) {
			throw new Throwable(r.readErrorMessage());
		}
		NoteParser parser = new NoteParser(r);
		result.put("note", parser.parse());
	}
}
