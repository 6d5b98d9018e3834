/*
 * Reads the reply of listNotebooks: a list of Notebook.
 */
package cn.sharesdk.evernote;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Field 0 is read as a list whatever the type argument says: list[1] of readListBegin is used as
 * the element count, and each element is read as a Notebook struct through the shared
 * readNotebook, so the result keeps the list's order.
 */
class NotebookListParser extends ThriftParser {
	NotebookListParser(BinaryProtocolReader r) {
		super(r);
	}

	ArrayList<HashMap<String, Object>> parse() throws Throwable {
		return (ArrayList<HashMap<String, Object>>) readResult();
	}

	Object readValue(int type) throws Throwable {
		ArrayList<HashMap<String, Object>> notebooks = new ArrayList<HashMap<String, Object>>();
		int[] list = r.readListBegin();
		for (int i = 0; i < list[1]; i++) {
			notebooks.add(NotebookParser.readNotebook(this));
		}
		return notebooks;
	}
}
