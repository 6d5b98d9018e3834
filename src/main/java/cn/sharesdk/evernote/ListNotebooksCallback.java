/*
 * Decodes the listNotebooks reply and keeps only the notebook whose name matches the requested
 * one, storing it under "notebook" for findNotebook.
 */
package cn.sharesdk.evernote;

import com.mob.tools.network.RawNetworkCallback;

import java.io.InputStream;
import java.util.HashMap;

/** 获取笔记本回调 */
class ListNotebooksCallback implements RawNetworkCallback {
	final int seqId;
	final HashMap result;
	final String notebookName;
	final EvernoteClient client;

	ListNotebooksCallback(EvernoteClient client, int seqId, String notebookName,
			HashMap result) {
		this.client = client;
		this.seqId = seqId;
		this.notebookName = notebookName;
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
		NotebookListParser parser = new NotebookListParser(r);
		// Stops at the first exact, case-sensitive match. With no match the map stays empty, and
		// findNotebook returns null.
		for (HashMap<String, Object> notebook : parser.parse()) {
			// A notebook without a name compares as the text "null".
			String name = String.valueOf(notebook.get("name"));
			if (notebookName.equals(name)) {
				result.put("notebook", notebook);
				break;
			}
		}
	}
}
