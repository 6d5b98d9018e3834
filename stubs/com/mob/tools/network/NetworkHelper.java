/*
 * Stand-in for the share framework's network tools (not served): plain HTTP. When the system
 * property "sharesdk.services" names an address (the services' stand-in), a request for
 * https://HOST/PATH goes to that address as /HOST/PATH instead, so nothing leaves the machine.
 * An HTTP error status is thrown as a Throwable whose message is {"status":code,"error":body}.
 */
package com.mob.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class NetworkHelper {
	/** Request timeouts in milliseconds. */
	public static class NetworkTimeOut {
		public int connectionTimeout = 10000;
		public int readTimout = 30000;
	}

	public String httpGet(String url, ArrayList<? extends KVPair> params, ArrayList<KVPair<String>> headers,
			NetworkTimeOut timeout) throws Throwable {
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = open(url, headers, timeout);
		return read(conn);
	}

	public String httpPost(String url, ArrayList<? extends KVPair> params, KVPair<?> file,
			ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = open(url, headers, timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (file == null) {
			if (conn.getRequestProperty("Content-Type") == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(encode(params).getBytes("UTF-8"));
			}
		} else {
			String boundary = "----ssdk" + System.nanoTime();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
				if (params != null) {
					for (KVPair param : params) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.name
								+ "\"\r\n\r\n" + param.value + "\r\n").getBytes("UTF-8"));
					}
				}
				File f = new File(String.valueOf(file.value));
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.name
						+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				try (InputStream in = new FileInputStream(f)) {
					copy(in, out);
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
		}
		return read(conn);
	}

	/** POSTs the body as it is, with the headers; the callback reads the response before this returns. */
	public void rawPost(String url, ArrayList<KVPair<String>> headers, HTTPPart body, RawNetworkCallback callback,
			NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = open(url, headers, timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		if (conn.getResponseCode() >= 300) {
			read(conn);
		}
		try (InputStream in = conn.getInputStream()) {
			callback.onResponse(in);
		}
	}

	/** The address a request for url goes to: the services' stand-in when the setting names one. */
	public static String route(String url) {
		String services = System.getProperty("sharesdk.services");
		if (services == null || services.isEmpty()) {
			return url;
		}
		int hostStart = url.indexOf("://");
		return hostStart < 0 ? url : services + "/" + url.substring(hostStart + 3);
	}

	protected static HttpURLConnection open(String url, ArrayList<KVPair<String>> headers, NetworkTimeOut timeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
		NetworkTimeOut t = timeout == null ? new NetworkTimeOut() : timeout;
		conn.setConnectTimeout(t.connectionTimeout);
		conn.setReadTimeout(t.readTimout);
		if (headers != null) {
			for (KVPair<String> header : headers) {
				conn.setRequestProperty(header.name, header.value);
			}
		}
		return conn;
	}

	protected static String read(HttpURLConnection conn) throws Throwable {
		int status = conn.getResponseCode();
		if (status >= 300) {
			InputStream err = conn.getErrorStream();
			String body = err == null ? "" : new String(readAll(err), "UTF-8");
			throw new Throwable(new JSONObject().put("status", status).put("error", body).toString());
		}
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	static String encode(ArrayList<? extends KVPair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (KVPair param : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.value), "UTF-8"));
			}
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(is, out);
			return out.toByteArray();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
	}
}
