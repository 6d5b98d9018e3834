/*
 * Part of the services' stand-in (see PlatformServices): Evernote's OAuth 1.0a (request token,
 * sign-in page with a verifier, access token with the edam_* fields) for the sample app, and its
 * Thrift binary endpoints: the user store (getUser, getPublicUserInfo) and the note store
 * (listNotebooks, createNotebook, createNote with resources), kept per user as they are made.
 */
package services;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EvernoteService extends Service {
	static final String CONSUMER_KEY = "evernote-key";
	static final String CONSUMER_SECRET = "evernote-secret";
	static final String USER = "4001";
	static final String USERNAME = "en_demo";
	/** request token → {secret, verifier} */
	private final HashMap<String, String[]> requests = new HashMap<String, String[]>();
	/** notebook guid → {name, stack} */
	final HashMap<String, String[]> notebooks = new HashMap<String, String[]>();
	final ArrayList<Map<Integer, Object>> notes = new ArrayList<Map<Integer, Object>>();

	EvernoteService() {
		notebooks.put("nb-1", new String[] { "First Notebook", null });
	}

	String[] hosts() {
		return new String[] { "sandbox.evernote.com", "www.evernote.com", "app.yinxiang.com" };
	}

	void handle(Exchange ex) throws Exception {
		String base = "https://" + ex.host;
		if (ex.path.equals("/oauth")) {
			oauth(ex, base);
		} else if (ex.path.equals("/OAuth.action")) {
			String token = ex.param("oauth_token");
			String[] request = requests.get(token);
			if (request == null) {
				ex.send(400, "text/plain", "unknown request token");
				return;
			}
			if (ex.param("deny") != null) {
				ex.redirect(request[2] + "?oauth_token=" + token);
			} else {
				request[1] = fresh();
				ex.redirect(request[2] + "?oauth_token=" + token + "&oauth_verifier=" + request[1] + "&sandbox_lnb=false");
			}
		} else if (ex.path.equals("/edam/user") || ex.path.equals("/shard/s1/notestore")) {
			Thrift.Call call = Thrift.readCall(new DataInputStream(new ByteArrayInputStream(ex.body)));
			ex.send(200, "application/x-thrift", thrift(call, base));
		} else {
			ex.send(404, "text/plain", "unknown endpoint");
		}
	}

	private void oauth(Exchange ex, String base) throws Exception {
		Map<String, String> oauth = oauthHeader(ex);
		String requestToken = ex.param("oauth_token");
		String[] request = requestToken == null ? null : requests.get(requestToken);
		if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))
				|| !signatureValid(ex, base + "/oauth", CONSUMER_SECRET, request == null ? null : request[0])) {
			ex.send(401, "text/plain", "invalid signature");
		} else if (requestToken == null) {
			String token = "rt" + fresh();
			requests.put(token, new String[] { fresh(), null, String.valueOf(ex.param("oauth_callback")) });
			ex.send(200, "application/x-www-form-urlencoded",
					"oauth_token=" + token + "&oauth_token_secret=" + requests.get(token)[0] + "&oauth_callback_confirmed=true");
		} else if (request == null || request[1] == null || !request[1].equals(ex.param("oauth_verifier"))) {
			ex.send(401, "text/plain", "invalid verifier");
		} else {
			requests.remove(requestToken);
			ex.send(200, "application/x-www-form-urlencoded", "oauth_token=" + issueToken(USER) + "&oauth_token_secret="
					+ "&edam_shard=s1&edam_userId=" + USER + "&edam_expires=" + (System.currentTimeMillis() + 365L * 86400000)
					+ "&edam_noteStoreUrl=" + URLEncoder.encode(base + "/shard/s1/notestore", "UTF-8")
					+ "&edam_webApiUrlPrefix=" + URLEncoder.encode(base + "/shard/s1/", "UTF-8"));
		}
	}

	private byte[] thrift(Thrift.Call call, String base) throws Exception {
		Thrift.Writer result = new Thrift.Writer();
		String arg = Thrift.text(call.args.get(1));
		if (call.name.equals("getPublicUserInfo")) {
			if (!USERNAME.equals(arg)) {
				result.struct(1, new Thrift.Writer().str(1, "username").str(2, arg));
			} else {
				result.struct(0, new Thrift.Writer().i32(1, Integer.parseInt(USER)).i32(3, 1).str(4, USERNAME)
						.str(5, base + "/shard/s1/notestore").str(6, base + "/shard/s1/"));
			}
			return Thrift.reply(call, 2, result);
		}
		List<String> known = Arrays.asList("getUser", "listNotebooks", "createNotebook", "createNote");
		if (!known.contains(call.name)) {
			return Thrift.reply(call, 3, new Thrift.Writer().str(1, "Invalid method name: '" + call.name + "'").i32(2, 1));
		}
		if (!USER.equals(userOf(arg))) {
			// EDAMUserException: INVALID_AUTH on the token
			result.struct(1, new Thrift.Writer().i32(1, 9).str(2, "authenticationToken"));
			return Thrift.reply(call, 2, result);
		}
		if (call.name.equals("getUser")) {
			result.struct(0, new Thrift.Writer().i32(1, Integer.parseInt(USER)).str(2, USERNAME).str(3, "en_demo@example.org")
					.str(4, "Evernote Demo"));
		} else if (call.name.equals("listNotebooks")) {
			ArrayList<Thrift.Writer> list = new ArrayList<Thrift.Writer>();
			for (Map.Entry<String, String[]> nb : notebooks.entrySet()) {
				list.add(new Thrift.Writer().str(1, nb.getKey()).str(2, nb.getValue()[0]).str(12, nb.getValue()[1]));
			}
			result.structs(0, list);
		} else if (call.name.equals("createNotebook")) {
			Map<Integer, Object> notebook = (Map<Integer, Object>) call.args.get(2);
			String name = Thrift.text(notebook.get(2));
			for (String[] existing : notebooks.values()) {
				if (existing[0].equalsIgnoreCase(name)) {
					// EDAMUserException: DATA_CONFLICT on the name
					return Thrift.reply(call, 2, result.struct(1, new Thrift.Writer().i32(1, 10).str(2, "Notebook.name")));
				}
			}
			String guid = "nb-" + (notebooks.size() + 1);
			notebooks.put(guid, new String[] { name, Thrift.text(notebook.get(12)) });
			result.struct(0, new Thrift.Writer().str(1, guid).str(2, name).str(12, Thrift.text(notebook.get(12))));
		} else {
			return createNote(call, result);
		}
		return Thrift.reply(call, 2, result);
	}

	private byte[] createNote(Thrift.Call call, Thrift.Writer result) throws Exception {
		Map<Integer, Object> note = (Map<Integer, Object>) call.args.get(2);
		String title = Thrift.text(note.get(2));
		String content = Thrift.text(note.get(3));
		// Evernote puts a note with no notebookGuid (field 11) in the user's default notebook;
		// this stub always uses nb-1, the notebook it seeds at start, even after other notebooks
		// are created.
		String notebook = note.containsKey(11) ? Thrift.text(note.get(11)) : "nb-1";
		if (title == null || content == null || !content.contains("<en-note>")) {
			return Thrift.reply(call, 2, result.struct(1, new Thrift.Writer().i32(1, 5).str(2, title == null ? "Note.title" : "Note.content")));
		}
		if (!notebooks.containsKey(notebook)) {
			return Thrift.reply(call, 2, result.struct(2, new Thrift.Writer().str(1, "Note.notebookGuid").str(2, notebook)));
		}
		String guid = "note-" + (notes.size() + 1);
		ArrayList<Thrift.Writer> resources = new ArrayList<Thrift.Writer>();
		List<Object> given = note.containsKey(13) ? (List<Object>) note.get(13) : new ArrayList<Object>();
		for (Object item : given) {
			Map<Integer, Object> data = (Map<Integer, Object>) ((Map<Integer, Object>) item).get(3);
			byte[] body = (byte[]) data.get(3);
			byte[] hash = MessageDigest.getInstance("MD5").digest(body);
			if (!Arrays.equals(hash, (byte[]) data.get(1)) || body.length != (Integer) data.get(2)) {
				return Thrift.reply(call, 2, result.struct(1, new Thrift.Writer().i32(1, 5).str(2, "Resource.data")));
			}
			resources.add(new Thrift.Writer().str(1, guid + "-r" + (resources.size() + 1)).str(2, guid)
					.str(4, Thrift.text(((Map<Integer, Object>) item).get(4))));
		}
		notes.add(note);
		List<String> tags = new ArrayList<String>();
		if (note.containsKey(15)) {
			for (Object tag : (List<Object>) note.get(15)) {
				tags.add(Thrift.text(tag));
			}
		}
		result.struct(0, new Thrift.Writer().str(1, guid).str(2, title).i32(4, content.length())
				.i64(6, System.currentTimeMillis()).str(11, notebook).structs(13, resources).strings(15, tags));
		return Thrift.reply(call, 2, result);
	}
}
