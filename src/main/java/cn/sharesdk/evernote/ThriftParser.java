/*
 * Base of the parsers of Evernote's Thrift replies. The reader stands just after the reply's
 * message header, at the result struct: field 0 holds the value, a field from 1 on one of the
 * declared EDAM exceptions, which is thrown with its fields as the message.
 */
package cn.sharesdk.evernote;

import java.util.ArrayList;
import java.util.HashMap;

abstract class ThriftParser {
	final BinaryProtocolReader r;

	ThriftParser(BinaryProtocolReader r) {
		this.r = r;
	}

	/** Reads the value of field 0, of the given Thrift type. */
	abstract Object readValue(int type) throws Throwable;

	Object readResult() throws Throwable {
		Object value = null;
		for (int[] field = r.readFieldBegin(); field[0] != 0; field = r.readFieldBegin()) {
			if (field[1] == 0) {
				value = readValue(field[0]);
			} else if (field[0] == 12) {
				throw new Throwable("EDAM exception " + field[1] + ": " + readFields());
			} else {
				r.skip(field[0]);
			}
		}
		if (value == null) {
			throw new Throwable("the reply holds no result");
		}
		return value;
	}

	/** A struct's strings, i32, i64, bools and string lists by field id; other fields are skipped. */
	HashMap<Integer, Object> readFields() throws Throwable {
		HashMap<Integer, Object> fields = new HashMap<Integer, Object>();
		for (int[] field = r.readFieldBegin(); field[0] != 0; field = r.readFieldBegin()) {
			switch (field[0]) {
			case 2:
				fields.put(field[1], r.getInput().readBoolean());
				break;
			case 8:
				fields.put(field[1], r.getInput().readInt());
				break;
			case 10:
				fields.put(field[1], r.getInput().readLong());
				break;
			case 11:
				fields.put(field[1], r.readString());
				break;
			case 15:
				int[] list = r.readListBegin();
				if (list[0] != 11) {
					for (int i = 0; i < list[1]; i++) {
						r.skip(list[0]);
					}
					break;
				}
				ArrayList<String> strings = new ArrayList<String>();
				for (int i = 0; i < list[1]; i++) {
					strings.add(r.readString());
				}
				fields.put(field[1], strings);
				break;
			default:
				r.skip(field[0]);
			}
		}
		return fields;
	}

	/** The fields named in names (index = field id) as a map keyed by name. */
	HashMap<String, Object> readStruct(String... names) throws Throwable {
		HashMap<Integer, Object> fields = readFields();
		HashMap<String, Object> struct = new HashMap<String, Object>();
		for (int id = 0; id < names.length; id++) {
			if (names[id] != null && fields.containsKey(id)) {
				struct.put(names[id], fields.get(id));
			}
		}
		return struct;
	}
}
