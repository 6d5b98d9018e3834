/*
 * Decodes the createNotebook reply and stores the parsed notebook under "notebook" for
 * EvernoteClient.createNotebook.
 */
package cn.sharesdk.evernote;

import com.mob.tools.network.RawNetworkCallback;

import java.io.InputStream;
import java.util.HashMap;

/** 创建笔记本回调 */
class CreateNotebookCallback implements RawNetworkCallback {
	final EvernoteClient client;
	final int seqId;
	final HashMap result;

	CreateNotebookCallback(EvernoteClient client, int seqId, HashMap result) {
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
		NotebookParser parser = new NotebookParser(r);
		result.put("notebook", parser.parse());
	}
}
