/*
 * Reads the reply of createNote: the Note (1 guid, 2 title, 3 content, 4 contentLength, 6 created,
 * 11 notebookGuid, 15 tagNames).
 */
package cn.sharesdk.evernote;

import java.util.HashMap;

class NoteParser extends ThriftParser {
	NoteParser(BinaryProtocolReader r) {
		super(r);
	}

	HashMap<String, Object> parse() throws Throwable {
		return (HashMap<String, Object>) readResult();
	}

	Object readValue(int type) throws Throwable {
		return readStruct(null, "guid", "title", "content", "contentLength", null, "created", null, null, null, null,
				"notebookGuid", null, null, null, "tagNames");
	}
}
