/*
 * Part of the services' stand-in (see PlatformServices): Thrift's binary protocol, enough to read
 * a call (message header and argument struct) and write a reply.
 */
package services;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Thrift {
	static final int STRING = 11;
	static final int STRUCT = 12;
	static final int LIST = 15;

	/** A call: its method name, sequence id and arguments by field id. */
	static class Call {
		String name;
		int seqId;
		Map<Integer, Object> args;
	}

	static Call readCall(DataInputStream in) throws IOException {
		int header = in.readInt();
		// The low bits of the header (the message type) are not checked here, and a header without
		// a version is rejected, whereas Thrift's binary protocol can also read such headers when
		// strict reading is off.
		if ((header & 0xffff0000) != 0x80010000) {
			throw new IOException("not a strict Thrift message");
		}
		Call call = new Call();
		call.name = new String(readBinary(in), "UTF-8");
		call.seqId = in.readInt();
		call.args = readStruct(in);
		return call;
	}

	/** A struct's fields by id: strings as byte[], structs as maps, lists as lists. */
	static Map<Integer, Object> readStruct(DataInputStream in) throws IOException {
		HashMap<Integer, Object> fields = new HashMap<Integer, Object>();
		for (int type = in.readByte(); type != 0; type = in.readByte()) {
			short id = in.readShort();
			fields.put((int) id, read(in, type));
		}
		return fields;
	}

	private static Object read(DataInputStream in, int type) throws IOException {
		switch (type) {
		case 2:
			return in.readBoolean();
		case 3:
			return in.readByte();
		case 4:
			return in.readDouble();
		case 6:
			return in.readShort();
		case 8:
			return in.readInt();
		case 10:
			return in.readLong();
		case STRING:
			return readBinary(in);
		case STRUCT:
			return readStruct(in);
		// A set (type 14) comes back as a list, the same as a list (type 15), though Thrift keeps
		// them apart. A map (type 13) falls through to the exception, although the binary protocol
		// defines maps.
		case 14:
		case LIST:
			int elementType = in.readByte();
			int size = in.readInt();
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < size; i++) {
				list.add(read(in, elementType));
			}
			return list;
		default:
			throw new IOException("unknown Thrift type " + type);
		}
	}

	private static byte[] readBinary(DataInputStream in) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	static String text(Object value) {
		return value instanceof byte[] ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8) : null;
	}

	/** Writes a struct field by field; end() closes it. */
	static class Writer {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		Writer field(int type, int id) throws IOException {
			out.writeByte(type);
			out.writeShort(id);
			return this;
		}

		Writer str(int id, String value) throws IOException {
			if (value != null) {
				field(STRING, id).string(value);
			}
			return this;
		}

		Writer i32(int id, int value) throws IOException {
			field(8, id).out.writeInt(value);
			return this;
		}

		Writer i64(int id, long value) throws IOException {
			field(10, id).out.writeLong(value);
			return this;
		}

		Writer struct(int id, Writer struct) throws IOException {
			field(STRUCT, id);
			struct.end().bytes.writeTo(out);
			return this;
		}

		Writer strings(int id, List<String> values) throws IOException {
			field(LIST, id).out.writeByte(STRING);
			out.writeInt(values.size());
			for (String value : values) {
				string(value);
			}
			return this;
		}

		Writer structs(int id, List<Writer> values) throws IOException {
			field(LIST, id).out.writeByte(STRUCT);
			out.writeInt(values.size());
			for (Writer value : values) {
				value.end().bytes.writeTo(out);
			}
			return this;
		}

		private Writer string(String value) throws IOException {
			byte[] data = value.getBytes("UTF-8");
			out.writeInt(data.length);
			out.write(data);
			return this;
		}

		Writer end() throws IOException {
			out.writeByte(0);
			return this;
		}
	}

	/** A reply message (type 2) whose result struct is given, or an exception message (type 3). */
	static byte[] reply(Call call, int type, Writer result) throws IOException {
		Writer message = new Writer();
		message.out.writeInt(0x80010000 | type);
		message.string(call.name);
		message.out.writeInt(call.seqId);
		result.end().bytes.writeTo(message.out);
		return message.bytes.toByteArray();
	}
}
