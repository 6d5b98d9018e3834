/*
 * Holds one piece of note content, plus helpers that let a file be referenced from ENML by the hex
 * form of its MD5 hash.
 */
package cn.sharesdk.evernote;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 便签内容项 */
public class NoteContent<T> {
	/**
	 * buildNoteContent handles only a String or a File here; any other type yields an empty
	 * paragraph.
	 */
	public T value;

	/**
	 * 序列化字节数组
	 *
	 * @return 十六进制字符串
	 */
	private static String toHex(byte[] buffer) {
		StringBuilder builder = new StringBuilder();
		for (byte b : buffer) {
			// Masking makes the byte unsigned, and padding keeps two digits: byte 0x0A gives "0a"
			// and byte -1 gives "ff".
			int num = (b & 0xFF);
			if (num < 0x010) {
				builder.append('0');
			}
			builder.append(Integer.toHexString(num));
		}
		return builder.toString();
	}

	/**
	 * 获取便签自定义标签
	 *
	 * @param bytes 内容字节数组
	 * @param mimeType 挂载文件的MIME类型
	 * @return 便签自定义标签内容
	 */
	public static String buildMediaTag(byte[] bytes, String mimeType) {
		return "<en-media hash=\"" + toHex(bytes) + "\" type=\"" + mimeType + "\"/>";
	}

	/**
	 * 计算输入流内容的MD5值
	 *
	 * @param in 输入流
	 * @return 内容MD5值
	 */
	public static byte[] md5Digest(InputStream in) throws IOException, NoSuchAlgorithmException {
		MessageDigest mdAlgorithm = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[1024];
		// Reads 1024-byte chunks until end of stream; the stream is not closed here, so the caller
		// must close it.
		for (int s = in.read(buffer); s != -1; s = in.read(buffer)) {
			mdAlgorithm.update(buffer, 0, s);
		}

		return mdAlgorithm.digest();
	}
}
