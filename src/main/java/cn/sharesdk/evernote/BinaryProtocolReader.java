/*
 * Decodes Thrift binary-protocol replies from a stream. setInput binds the stream and the
 * request's sequence id, and readMessageBegin checks the reply header against that id.
 * readErrorMessage then walks the reply struct, keeping only a string from field 1. skip recurses
 * through structs, maps, sets and lists, so unwanted data is consumed without being kept. setInput
 * must be called first, and reads must follow the wire order of the message.
 */
package cn.sharesdk.evernote;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryProtocolReader {
	private DataInputStream input;
	private int seqId;

	/**
	 * seqId must equal the id written into the request, or readMessageBegin throws.
	 */
	public void setInput(InputStream is, int seqId) {
		this.input = new DataInputStream(is);
		this.seqId = seqId;
	}

	private String readStringBody(int size) throws Throwable {
		if (size < 0) {
			throw new Throwable("Negative length: " + size);
		}

		byte[] buf = new byte[size];
		input.readFully(buf);
		return new String(buf, "UTF-8");
	}

	public String readString() throws Throwable {
		int size = input.readInt();
		return readStringBody(size);
	}

	/**
	 * A negative first int is a strict header: its top 16 bits must be the version word and its
	 * low byte is the message type. Otherwise the int is the length of a plain name, followed by a
	 * type byte. In both forms the name is read and discarded before the sequence id is checked.
	 */
	public int readMessageBegin() throws Throwable {
		byte type;
		int size = input.readInt();
		if (size < 0) {
			// For example 0x80010002 masks to 0x80010000 for the version and gives type 2.
			int version = size & 0xffff0000;
			if (version != 0x80010000) {
				throw new Throwable("Bad version in readMessageBegin");
			}
			type = (byte) (size & 0x000000ff);
			String name = readString();
			int seqId = input.readInt();
			checkSequence(seqId);
		} else {
			readStringBody(size);
			type = input.readByte();
			int seqId = input.readInt();
			checkSequence(seqId);
		}
		return type;
	}

	private void checkSequence(int seqId) throws Throwable {
		if (seqId != this.seqId) {
			throw new Throwable("checkVersion failed: out of sequence response");
		}
	}

	/**
	 * Returns the field 1 string when its type is 11, or null if there is none. A type 8 int in
	 * field 2 is read and dropped, and every other field is skipped.
	 */
	public String readErrorMessage() throws Throwable {
		int[] fieldData;
		String returnValue = null;
		while (true) {
			fieldData = readFieldBegin();
			// Type 0 is the stop byte, and readFieldBegin reads no id after it.
			if (fieldData[0] == 0) {
				break; // Detect end of struct.
			}
			switch (fieldData[1]) {
			case 1:
				if (fieldData[0] == 11) {
					returnValue = readString();
				} else {
					skip(fieldData[0]);
				}
				break;
			case 2:
				if (fieldData[0] == 8) {
					input.readInt();
				} else {
					skip(fieldData[0]);
				}
				break;
			default:
				skip(fieldData[0]);
				break;
			}
		}
		return returnValue;
	}

	private byte[] readByteArray() throws Throwable {
		int len = input.readInt();
		if (len < 0) {
			throw new Throwable("Negative length: " + len);
		}

		byte[] buf = new byte[len];
		input.readFully(buf);
		return buf;
	}

	/**
	 * Reads and discards one value of the given type, with container types recursing into their
	 * elements.
	 */
	public void skip(int type) throws Throwable {
		switch (type) {
		case 2: // EType.BOOL:
			input.readBoolean();
			break;
		case 3: // EType.BYTE:
			input.readByte();
			break;
		case 4: // EType.DOUBLE:
			input.readDouble();
			break;
		case 6: // EType.I16:
			input.readShort();
			break;
		case 8: // EType.INT:
			input.readInt();
			break;
		case 10: // EType.LONG:
			input.readLong();
			break;
		case 11: // EType.STRING:
			readByteArray();
			break;
		case 12: // EType.STRUCT:
			while (true) {
				int[] field = readFieldBegin();
				if (field[0] == 0) { // EType.STOP
					break;
				}
				skip(field[0]);
			}
			break;
		case 13: // EType.MAP:
			int[] map = readMapBegin();
			// Each entry skips one key and then one value, so a map of 3 entries skips six values.
			for (int i = 0; i < map[2]; i++) {
				skip(map[0]); // key type
				skip(map[1]); // value type
			}
			break;
		case 15:
			int[] set = readSetBegin();
			for (int i = 0; i < set[1]; i++) {
				skip(set[0]); // element type
			}
			break;
		case 14:
			int[] list = readListBegin();
			for (int i = 0; i < list[1]; i++) {
				skip(list[0]); // element type
			}
			break;
		}
	}

	/**
	 * 
	 * gettype and fieldid
	 * 
	 */
	public int[] readFieldBegin() throws IOException {
		byte type = input.readByte();
		// The id is read only for non-stop types, so a stop marker takes a single byte.
		short fieldid = type == 0 ? 0 : input.readShort(); // type为0表示到里整个结构体。
		int[] types = new int[2];
		types[0] = type;
		types[1] = fieldid;
		return types;
	}

	public int[] readListBegin() throws IOException {
		byte etype = input.readByte();
		int size = input.readInt();
		int[] list_type = new int[2];
		list_type[0] = etype;
		list_type[1] = size;
		return list_type;
	}

	public int[] readMapBegin() throws IOException {
		int[] map_type = new int[3]; // ktype,vtype,maplength
		byte ktype = input.readByte();
		byte vtype = input.readByte();
		int size = input.readInt();
		map_type[0] = ktype;
		map_type[1] = vtype;
		map_type[2] = size;
		return map_type;
	}

	public int[] readSetBegin() throws IOException {
		int[] set_type = new int[2];
		byte etype = input.readByte();
		int size = input.readInt();
		set_type[0] = etype;
		set_type[1] = size;
		return set_type;
	}

	/**
	 * A negative size here throws NegativeArraySizeException at allocation, not the custom message
	 * that readByteArray gives.
	 */
	public byte[] readBinary() throws IOException {
		int size = input.readInt();
		byte[] bytes = new byte[size];
		input.readFully(bytes);
		return bytes;
	}

	DataInputStream getInput() {
		return this.input;
	}

}
