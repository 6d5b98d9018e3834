/*
 * Builds big-endian byte chunks for a Thrift binary request, one helper for each wire element:
 * message header, field headers, strings, binaries, ints and the stop byte. Each call returns a
 * fresh array that the caller must join in wire order.
 */
package cn.sharesdk.evernote;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is to encode some special type of thrift protocol.
 */
public class BinaryProtocolWriter {

	/**
	 * Static, so every writer instance draws from one shared id series.
	 */
	private static int seqCounter = 0;

	/**
	 * Call this before encodeMessageBegin, which writes the current value, and give the same id to
	 * BinaryProtocolReader.setInput.
	 */
	public int nextSeqId() {
		return ++seqCounter;
	}

	public byte[] encodeI32(int data) throws IOException {
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(ous);
		dous.writeInt(data);
		dous.flush();
		dous.close();
		return ous.toByteArray();
	}

	/**
	 * Field header: a one-byte type and then a two-byte id, so (11, 1) gives the bytes 0B 00 01.
	 */
	public byte[] encodeByteShort(int bytetype, int shottype) throws IOException {
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(ous);
		dous.writeByte(bytetype);
		dous.writeShort(shottype);
		dous.flush();
		dous.close();
		return ous.toByteArray();
	}

	/**
	 * The length written is the UTF-8 byte count, not the char count, so "é" is written with
	 * length 2.
	 */
	public byte[] encodeString(String string) throws IOException {
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(ous);
		byte[] bytes = string.getBytes("utf-8");
		dous.writeInt(bytes.length);
		dous.write(bytes);
		dous.flush();
		dous.close();
		return ous.toByteArray();
	}

	public byte[] encodeMessageBegin(String name, int calltype)
			throws IOException {
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(ous);
		// The call type is ORed into the low bits of the version word, so type 1 gives 0x80010001.
		int Version = 0x80010000;
		dous.writeInt(Version | calltype);
		dous.write(encodeString(name));
		dous.writeInt(seqCounter);
		dous.flush();
		dous.close();
		return ous.toByteArray();
	}

	public byte[] encodeBinary(byte[] data) throws IOException {
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(ous);
		dous.writeInt(data.length);
		dous.write(data);
		dous.flush();
		dous.close();
		return ous.toByteArray();
	}
	
	/**
	 * One zero byte that ends a field list; the reader's type 0 check matches it.
	 */
	public byte[] encodeStop() throws IOException{
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(ous);
		dous.writeByte(0x00);//stop flag
		dous.flush();
		dous.close();
		return ous.toByteArray();
	}
	
	/**
	 * Matches what readListBegin and readSetBegin expect: a one-byte element type followed by a
	 * four-byte count.
	 */
	public byte[] encodeByteInt(int bytetype,int inttype) throws IOException{
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		DataOutputStream dous = new DataOutputStream(ous);
		dous.writeByte(bytetype);
		dous.writeInt(inttype);
		dous.flush();
		dous.close();
		return ous.toByteArray();
	}

}
