/*
 * Part of the services' stand-ins (see PlatformServices; the game server's stand-in uses it too):
 * one request, with its query, form and multipart fields, and its answer.
 */
package services;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Exchange {
	final String host;
	final String path;
	final String method;
	final String base;
	final byte[] body;
	/** query and form fields */
	public final Map<String, String> params = new HashMap<String, String>();
	/** the query and form-encoded fields alone, which an OAuth 1 signature covers */
	final List<String[]> signed = new ArrayList<String[]>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final HttpExchange ex;

	public Exchange(HttpExchange ex, String base) throws IOException {
		this.ex = ex;
		this.base = base;
		method = ex.getRequestMethod();
		String full = ex.getRequestURI().getRawPath();
		int slash = full.indexOf('/', 1);
		host = slash < 0 ? full.substring(1) : full.substring(1, slash);
		path = slash < 0 ? "/" : URLDecoder.decode(full.substring(slash), "UTF-8");
		parsePairs(ex.getRequestURI().getRawQuery());
		body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parsePairs(new String(body, StandardCharsets.UTF_8));
		}
	}

	String param(String name) {
		return params.get(name);
	}

	String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** The bearer or OAuth 2 token the request carries. */
	String bearer() {
		String auth = header("Authorization");
		if (auth != null && auth.startsWith("Bearer ")) {
			return auth.substring(7);
		}
		return auth != null && auth.startsWith("OAuth2 ") ? auth.substring(7) : param("access_token");
	}

	void send(int status, String contentType, String text) throws IOException {
		send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	public void send(int status, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public void json(int status, Object json) throws IOException {
		send(status, "application/json; charset=utf-8", String.valueOf(json));
	}

	void redirect(String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private void parsePairs(String text) throws IOException {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String[] decoded = { URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8") };
				signed.add(decoded);
				params.put(decoded[0], decoded[1]);
			}
		}
	}

	private void parseMultipart(byte[] boundary) {
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int nameAt = head.indexOf("name=\"") + 6;
			String name = head.substring(nameAt, head.indexOf('"', nameAt));
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			if (head.contains("filename=")) {
				files.put(name, value);
			} else {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
