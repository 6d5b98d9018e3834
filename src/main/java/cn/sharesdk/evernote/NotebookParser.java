/*
 * Reads the reply of createNotebook: the Notebook (1 guid, 2 name, 12 stack).
 */
package cn.sharesdk.evernote;

import java.util.HashMap;

class NotebookParser extends ThriftParser {
	NotebookParser(BinaryProtocolReader r) {
		super(r);
	}

	HashMap<String, Object> parse() throws Throwable {
		return (HashMap<String, Object>) readResult();
	}

	/**
	 * Field 0 is read as a Notebook struct whatever the type argument says.
	 */
	Object readValue(int type) throws Throwable {
		return readNotebook(this);
	}

	/**
	 * Static so NotebookListParser can read each list element with the same names; the names array
	 * is indexed by field id, so "stack" sits at index 12.
	 */
	static HashMap<String, Object> readNotebook(ThriftParser parser) throws Throwable {
		return parser.readStruct(null, "guid", "name", null, null, null, null, null, null, null, null, null, "stack");
	}
}
