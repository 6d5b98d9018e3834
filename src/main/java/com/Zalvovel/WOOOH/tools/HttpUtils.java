/*
 * Blocking HTTP helpers: a URL-encoded form POST that returns the reply text, and a stream reader
 * that UploadFile also uses for its multipart replies.
 */
package com.Zalvovel.WOOOH.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	/** 同步表单POST，返回应答内容；失败时返回"" */
	public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are URL-encoded, not keys, and a null value sends an empty one; with
				// UTF-8, {"a": "x y"} becomes a=x+y.
				body.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(encode));
			}
			// Any status other than 200, other 2xx codes included, gives the same empty string as
			// a thrown exception, so callers cannot tell them apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			// The reply is decoded with the same charset that was used to encode the request.
			return new String(readAll(conn.getInputStream()), encode);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		// The try-with-resources closes the stream passed in once Util.copy has drained it, so
		// callers must not use it afterwards.
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Util.copy(is, out);
			return out.toByteArray();
		}
	}
}
