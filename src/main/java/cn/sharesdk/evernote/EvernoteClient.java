/*
 * Wraps Evernote's OAuth 1.0 handshake and a few Thrift-over-HTTP calls for the sharing platform.
 * Authorization runs in three steps: getAuthorizeUrl gets a request token and keeps it in
 * oauthHelper, EvernoteWebviewClient catches the redirect, and AuthVerifierThread exchanges the
 * verifier through getAccessToken. getUser posts to the base URL set by initOauthConfig. The
 * notebook and note calls post to noteStoreUrl, so saveNoteStoreUrl must run before them. Each
 * call encodes a Thrift binary message and posts it with a callback that decodes the reply into a
 * map. The method reads that map once the request returns, and an empty map gives null.
 */
package cn.sharesdk.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.mob.tools.network.ByteArrayPart;
import com.mob.tools.network.FilePart;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.MultiPart;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 印象笔记客户端，负责对印象笔记官方API封装
 */
public class EvernoteClient extends cn.sharesdk.framework.e {
	/**
	 * The one shared instance, created by the first getInstance call.
	 */
	private static EvernoteClient client;

	/** OAuth认证中鉴权URL地址 */
	private EvernoteHost oauthConfig;

	/** OAuth认证辅助对象 */
	private cn.sharesdk.framework.utils.a oauthHelper;

	/** EDAM服务端地址 */
	private String noteStoreUrl;

	/**
	 * Private, so instances come only from getInstance; the OAuth helper is created once here and
	 * kept for the client's lifetime.
	 */
	private EvernoteClient(Platform platform) {
		super(platform);
		oauthHelper = new cn.sharesdk.framework.utils.a();
	}

	/** 获取印象笔记客户端实例 */
	public static EvernoteClient getInstance(Platform platform) {
		// Lazy and unsynchronized, so later calls return the first instance whatever platform they
		// pass.
		if (client == null) {
			client = new EvernoteClient(platform);
		}
		return client;
	}

	/** 获取OAuth认证授权地址 */
	@Override
	public String getAuthorizeUrl() {
		// Any failure while fetching the request token is logged and turned into a null URL rather
		// than thrown.
		HashMap<String, String> urlToken = null;
		try {
			urlToken = getRequestToken();
		} catch(Throwable t) {
			cn.sharesdk.framework.utils.d.a().d(t);
		}
		if (urlToken == null) {
			return null;
		}

		String token = urlToken.get("oauth_token");
		if (TextUtils.isEmpty(token)) {
			return null;
		}

		// Stores the request token and secret so getAccessToken can send oauth_token and sign with
		// the secret.
		oauthHelper.a(token, urlToken.get("oauth_token_secret"));
		return oauthConfig.getAuthorizeUrl(token);
	}

	/** 获取OAuth认证页面回调客户端 */
	@Override
	public cn.sharesdk.framework.authorize.b getAuthorizeWebviewClient(cn.sharesdk.framework.authorize.g webPage) {
		return new EvernoteWebviewClient(webPage);
	}

	/** 获取回调地址 */
	@Override
	public String getRedirectUri() {
		return oauthHelper.a().e;
	}

	/** 保存EDAM服务端地址 */
	public void saveNoteStoreUrl(PlatformDb db) {
		// String.valueOf turns a missing entry into the text "null", not a null reference.
		noteStoreUrl = String.valueOf(db.get("notestoreUrl"));
	}

	/** 开始一个OAuth认证流程 */
	public void startAuthorize(AuthorizeListener listener) {
		b(listener);
	}

	/** 初始化OAuth认证信息 */
	public void initOauthConfig(String host) {
		oauthConfig = new EvernoteHost(host);
	}

	/** 设置OAuth认证辅助对象的Token信息 */
	public void setOauthToken(String token, String tokenSecret) {
		oauthHelper.a(token, tokenSecret, "en-oauth://callback");
	}

	/**
	* 获取一个未经过用户认证的请求令牌
	* @return 返回请求令牌状态码和请求令牌信息
	*/
	public HashMap<String, String> getRequestToken() throws Throwable {
		HashMap<String, String> urlToken = null;
		String oauthUrl = oauthConfig.getOauthUrl();
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		String callbackUri = getRedirectUri();
		params.add(new KVPair<String>("oauth_callback", callbackUri));
		// Clears any earlier token first, because the request-token step is signed without one.
		oauthHelper.a((String) null, (String) null);
		ArrayList<KVPair<String>> signedParams = oauthHelper.a(oauthUrl, params);
		// The signature goes into headers built from the signed list, while the plain params list
		// is what gets posted.
		ArrayList<KVPair<String>> headers = oauthHelper.a(signedParams);
		String res = cn.sharesdk.framework.a.a.a().a(oauthUrl, params, null, headers, "/oauth", c());
		if (res != null) {
			// The reply is form-encoded, and its values are stored as received, without URL
			// decoding.
			String[] kvs = res.split("&");
			urlToken = new HashMap<String, String>();
			for (String kv : kvs) {
				if (kv == null) {
					continue;
				}

				String[] tabs = kv.split("=");
				// A pair such as "oauth_token_secret=" splits to one element because Java drops
				// trailing empty strings, so it is skipped.
				if (tabs.length < 2) {
					continue;
				}

				urlToken.put(tabs[0], tabs[1]);
			}
		}
		return urlToken;
	}

	/**
	* 获取一个经过用户认证的访问令牌
	* @param verifier 认证操作码
	* @return 返回访问令牌状态码和访问令牌信息
	*/
	public HashMap<String, String> getAccessToken(String verifier) throws Throwable {
		// An empty or null verifier is rejected before any network work.
		if (TextUtils.isEmpty(verifier)) {
			throw new NullPointerException("Must provide a valid string as verifier");
		}

		HashMap<String, String> urlToken = null;
		String oauthUrl = oauthConfig.getOauthEndpoint();
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		// Relies on the request token that getAuthorizeUrl stored through oauthHelper.
		params.add(new KVPair<String>("oauth_token", oauthHelper.a().c));
		params.add(new KVPair<String>("oauth_verifier", verifier));
		ArrayList<KVPair<String>> signedParams = oauthHelper.a(oauthUrl, params);
		ArrayList<KVPair<String>> headers = oauthHelper.a(signedParams);
		String res = cn.sharesdk.framework.a.a.a().a(oauthUrl, params, null, headers, "/oauth", c());
		if (res != null) {
			String[] kvs = res.split("&");
			urlToken = new HashMap<String, String>();
			for (String kv : kvs) {
				if (kv == null) {
					continue;
				}

				String[] tabs = kv.split("=");
				if (tabs.length < 2) {
					continue;
				}

				// Unlike getRequestToken, values are URL-decoded here, so "%3A" in the note store
				// URL becomes ":".
				urlToken.put(tabs[0], URLDecoder.decode(tabs[1], "utf-8"));
			}
		}
		return urlToken;
	}

	/** 判断是否安装有印象笔记客户端 */
	public boolean isEvernoteInstalled() {
		// The check succeeds when some installed activity handles this create-note action,
		// whichever app it belongs to.
		Intent evernoteIntent = new Intent("com.evernote.action.CREATE_NEW_NOTE");
		Context context = a_3.getContext();
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = pm.resolveActivity(evernoteIntent, 0);
		return info != null;
	}

	/**
	* 获取一个印象笔记用户的信息。如果email不为空，则为获取给定用户的信息；否则直接获取本地用户信息
	* @param context android上下文对象
	* @param email 用户的邮箱地址
	* @return 返回用户信息
	*/
	public HashMap<String, Object> getUser(Context context, String email) throws Throwable {
		// The user service lives under the base host, not under noteStoreUrl.
		String surl = oauthConfig.getBaseUrl() + "/edam/user";
		String path = "/edam/user";

		BinaryProtocolWriter w = new BinaryProtocolWriter();
		int seq = w.nextSeqId();
		ByteArrayPart body = new ByteArrayPart();
		// A null email calls getUser with the auth token as string field 1 (Thrift type 11).
		// Otherwise it calls getPublicUserInfo with the email in that field.
		if (email == null) {
			body.append(w.encodeMessageBegin("getUser", 1));
			body.append(w.encodeByteShort(11, 1));
			body.append(w.encodeString(a_3.getDb().getToken()));
			body.append(w.encodeStop());
		} else {
			body.append(w.encodeMessageBegin("getPublicUserInfo", 1));
			body.append(w.encodeByteShort(11, 1));
			body.append(w.encodeString(email));
			body.append(w.encodeStop());
		}

		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("Content-Type", "application/x-thrift"));
		params.add(new KVPair<String>("Cache-Control", "no-transform"));
		params.add(new KVPair<String>("Accept", "application/x-thrift"));
		params.add(new KVPair<String>("User-Agent", buildUserAgent(context)));
		HashMap<String, Object> result = new HashMap<String, Object>();
		cn.sharesdk.framework.a.a.a().a(surl, params, body, new GetUserCallback(this, seq, result), path, c());
		// GetUserCallback fills "user"; an empty map means no reply was stored.
		return result.size() <= 0 ? null : (HashMap<String, Object>) result.get("user");
	}

	/**
	* 新建一篇笔记到用户的账户中
	* @param context android上下文对象
	* @param notebookGuid 指定笔记本guid
	* @param notebookName 指定笔记本名称
	* @param title 便签标题
	* @param contents 额外内容和评论
	* @param tags 标签
	* @param shared 是否对别人共享
	* @return 返回新建的笔记信息
	*/
	public HashMap<String, Object> createNote(Context context, String notebookGuid,
			String notebookName, String title, ArrayList<NoteContent<?>> contents, String[] tags, boolean shared) 
			throws Throwable {
		// 检查用户是否有递交在同名的笔记本
		HashMap<String, Object> notebook = null;
		// An existing notebook with this exact name is reused, and a new one is created only when
		// none matches.
		if (notebookName != null) {
			notebook = findNotebook(context, notebookName);
			if (notebook == null) {
				// 创建新的笔记本
				notebook = createNotebook(context, notebookName, notebookGuid);
			}
		}

		ArrayList<HashMap<String, Object>> resources = new ArrayList<HashMap<String, Object>>();
		// Fills resources with one entry per File content, which the resource list below needs.
		String noteContent = buildNoteContent(contents, resources);
		String surl = noteStoreUrl;
		String path = noteStoreUrl;

		BinaryProtocolWriter w = new BinaryProtocolWriter();
		int seq = w.nextSeqId();
		MultiPart mtPart = new MultiPart();
		ByteArrayPart body = new ByteArrayPart();
		body.append(w.encodeMessageBegin("createNote", 1));
		body.append(w.encodeByteShort(11, 1));
		body.append(w.encodeString(a_3.getDb().getToken()));
		// Opens the Note struct as argument field 2 (type 12). Title is field 2, content field 3
		// and notebook guid field 11 inside it.
		body.append(w.encodeByteShort(12, 2));
		if (title != null) {
			body.append(w.encodeByteShort(11, 2));
			body.append(w.encodeString(title));
		}

		if (noteContent != null) {
			body.append(w.encodeByteShort(11, 3));
			body.append(w.encodeString(noteContent));
		}

		if (notebook != null) {
			body.append(w.encodeByteShort(11, 11));
			body.append(w.encodeString(String.valueOf(notebook.get("guid"))));
		}

		// Resources are written as list field 13. The encoded bytes so far go into mtPart first,
		// so each file can follow as its own part. body is then replaced so the later fields come
		// after the files.
		if (resources != null && resources.size() > 0) {
			body.append(w.encodeByteShort(15, 13));
			body.append(w.encodeByteInt(12, resources.size()));
			mtPart.append(body);
			for (HashMap<String, Object> r : resources) {
				appendResource(r, mtPart, w);
			}

			body = new ByteArrayPart();
		}

		if (tags != null && tags.length > 0) {
			body.append(w.encodeByteShort(15, 15));
			// Tags go as list field 15, with the string element type 11 and the count before the
			// values.
			body.append(w.encodeByteInt(11, tags.length));
			for (String tag : tags) {
				body.append(w.encodeString(tag));
			}
		}

		// The first stop ends the Note struct and the second ends the argument list.
		body.append(w.encodeStop());
		body.append(w.encodeStop());
		mtPart.append(body);
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("Content-Type", "application/x-thrift"));
		params.add(new KVPair<String>("Cache-Control", "no-transform"));
		params.add(new KVPair<String>("Accept", "application/x-thrift"));
		params.add(new KVPair<String>("User-Agent", buildUserAgent(context)));
		HashMap<String, Object> createNote = new HashMap<String, Object>();
		cn.sharesdk.framework.a.a.a().a(surl, params, mtPart, new CreateNoteCallback(this, seq, createNote), path, c());
		return createNote.size() <= 0 ? null : (HashMap<String, Object>) createNote.get("note");
	}

	/**
	* 通过编辑界面分享印象笔记
	* @param context android上下文对象
	* @param notebookGuid 指定笔记本guid
	* @param notebookName 指定笔记本名称
	* @param title 便签标题
	* @param contents 额外内容和评论
	* @param tags 标签
	* @param shared 是否对别人共享
	*/
	public void shareNote(Context context, PlatformActionListener listener, String notebookGuid,
			String notebookName, String title, ArrayList<NoteContent<?>> contents, String[] tags,
			boolean shared) {
		// Any failure, from the notebook lookup or from the dialog, goes to the listener's onError
		// with action code 9.
		try {
			HashMap<String, Object> notebook = null;
			if (notebookName != null) {
				notebook = findNotebook(context, notebookName);
				if (notebook == null) {
					notebook = createNotebook(context, notebookName, notebookGuid);
				}
			}

			String nb = null;
			// nb stays null when no notebook name was given or the notebook has no guid.
			if (notebook != null) {
				Object object = notebook.get("guid");
				if (object != null) {
					nb = String.valueOf(object);
				}
			}

			CreateNoteDialog dialog = new CreateNoteDialog();
			dialog.init(a_3, listener);
			dialog.setParams(nb, title, contents, tags);
			dialog.show(a_3.getContext(), null);
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(a_3, Platform.ACTION_SHARE, t);
			}
		}
	}

	/**
	* 获取当前用户的笔记本信息
	* @param context android上下文对象
	* @param notebookName 指定笔记本名称
	* @return 返回名称为notebookName的笔记本，如果没有则返回null
	*/
	private HashMap<String, Object> findNotebook(Context context, String notebookName) throws Throwable {
		// 检查用户是否有递交在同名的笔记本
		HashMap<String, Object> notebook = null;
		// Returns null when no name is given, without any network call.
		if (notebookName == null) {
			return notebook;
		}

		String surl = noteStoreUrl;
		String path = noteStoreUrl;
		BinaryProtocolWriter w = new BinaryProtocolWriter();
		int seq = w.nextSeqId();
		ByteArrayPart body = new ByteArrayPart();
		body.append(w.encodeMessageBegin("listNotebooks", 1));
		body.append(w.encodeByteShort(11, 1));
		body.append(w.encodeString(a_3.getDb().getToken()));
		body.append(w.encodeStop());
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("Content-Type", "application/x-thrift"));
		params.add(new KVPair<String>("Cache-Control", "no-transform"));
		params.add(new KVPair<String>("Accept", "application/x-thrift"));
		params.add(new KVPair<String>("User-Agent", buildUserAgent(context)));
		HashMap<String, Object> listNotebooks = new HashMap<String, Object>();
		// ListNotebooksCallback stores only a notebook whose name equals notebookName exactly.
		cn.sharesdk.framework.a.a.a().a(surl, params, body, new ListNotebooksCallback(this, seq, notebookName, listNotebooks), path, c());
		if (listNotebooks.size() <= 0) {
			return null;
		} else if (listNotebooks.containsKey("notebook")) {
			return (HashMap<String, Object>) listNotebooks.get("notebook");
		}
		return null;
	}

	/**
	* 创建在当前用户名下的印象笔记笔记本
	* @param context android上下文对象
	* @param notebookName 指定笔记本名称
	* @param stackName 指定笔记本组名称
	* @return 返回名称为notebookName的笔记本
	*/
	private HashMap<String, Object> createNotebook(Context context, String notebookName,
			String stackName) throws Throwable {
		// 创建新的笔记本
		HashMap<String, Object> notebook = null;
		if (notebookName == null) {
			return notebook;
		}

		String surl = noteStoreUrl;
		String path = noteStoreUrl;
		BinaryProtocolWriter w = new BinaryProtocolWriter();
		int seq = w.nextSeqId();
		ByteArrayPart body = new ByteArrayPart();
		// The notebook struct is argument field 2. Its name is string field 2, and the optional
		// stack is string field 12.
		body.append(w.encodeMessageBegin("createNotebook", 1));
		body.append(w.encodeByteShort(11, 1));
		body.append(w.encodeString(a_3.getDb().getToken()));
		body.append(w.encodeByteShort(12, 2));

		body.append(w.encodeByteShort(11, 2));
		body.append(w.encodeString(notebookName));
		if (stackName != null) {
			body.append(w.encodeByteShort(11, 12));
			body.append(w.encodeString(stackName));
		}

		// Closes the Notebook struct and then the argument list.
		body.append(w.encodeStop());
		body.append(w.encodeStop());
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("Content-Type", "application/x-thrift"));
		params.add(new KVPair<String>("Cache-Control", "no-transform"));
		params.add(new KVPair<String>("Accept", "application/x-thrift"));
		params.add(new KVPair<String>("User-Agent", buildUserAgent(context)));
		HashMap<String, Object> createNotebook = new HashMap<String, Object>();
		cn.sharesdk.framework.a.a.a().a(surl, params, body, new CreateNotebookCallback(this, seq, createNotebook), path, c());
		return createNotebook.size() <= 0 ? null : (HashMap<String, Object>) createNotebook.get("notebook");
	}

	/** 在信息中添加一项资源内容 */
	private void appendResource(HashMap<String, Object> resource, MultiPart mtPart, 
			BinaryProtocolWriter w) throws Throwable {
		ByteArrayPart body = new ByteArrayPart();
		// Each resource is a struct (type 12, field 3) holding a Data struct. Data carries the MD5
		// hash as field 1, the size as i32 field 2, and the file bytes as binary field 3.
		body.append(w.encodeByteShort(12, 3));
		// Data
		body.append(w.encodeByteShort(11, 1));
		byte[] bytes = (byte[]) resource.get("bodyHash");
		body.append(w.encodeBinary(bytes));
		body.append(w.encodeByteShort(8, 2));
		body.append(w.encodeI32(((Integer) resource.get("size")).intValue()));
		body.append(w.encodeByteShort(11, 3));
		// Data body
		mtPart.append(body);
		File file = (File) resource.get("mBodyFile");
		body.append(w.encodeI32((int) file.length()));
		FilePart fp = new FilePart();
		fp.setFile(file);
		// The file is posted as a FilePart, so its bytes are streamed rather than copied into a
		// byte array.
		mtPart.append(fp);
		body = new ByteArrayPart();
		// Closes the Data struct before the MIME type is written as field 4.
		body.append(w.encodeStop());
		// --- Data body end ---
		body.append(w.encodeByteShort(11, 4));
		body.append(w.encodeString(String.valueOf(resource.get("mime"))));
		// Resource attributes
		body.append(w.encodeByteShort(12, 11));
		body.append(w.encodeByteShort(11, 10));
		body.append(w.encodeString(String.valueOf(resource.get("fileName"))));
		body.append(w.encodeStop());
		// --- Resource attributes end ----
		body.append(w.encodeStop());
		mtPart.append(body);
	}

	/** 获取内容中相关属性信息 */
	private String buildNoteContent(ArrayList<NoteContent<?>> contents,
			ArrayList<HashMap<String, Object>> resources) throws IOException,
			NoSuchAlgorithmException {
		// Builds an ENML document in which each content item becomes one <p>. Strings are appended
		// as is, and Files become en-media tags.
		StringBuilder builder = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
						+ "<en-note>");
		if (contents != null) {
			for (NoteContent<?> content : contents) {
				builder.append("<p>");
				if (content.value instanceof String) {
					builder.append(String.valueOf(content.value));
				} else if (content.value instanceof File) {
					// 加入资源
					File file = (File) content.value;
					FileInputStream fin = new FileInputStream(file);
					BufferedInputStream bin = new BufferedInputStream(fin);
					byte[] bytes = NoteContent.md5Digest(bin);
					bin.close();

					HashMap<String, Object> resource = new HashMap<String, Object>();
					resource.put("bodyHash", bytes);
					resource.put("size", Integer.valueOf((int) file.length()));
					resource.put("mBodyFile", file);
					String contentType = URLConnection.getFileNameMap().getContentTypeFor(file.getAbsolutePath());
					// When the file name maps to no known type, the generic binary type is used.
					if (contentType == null || contentType.length() <= 0 ) {
						contentType = "application/octet-stream";
					}

					resource.put("mime", contentType);
					resource.put("fileName", file.getName());
					resources.add(resource);
					builder.append(NoteContent.buildMediaTag(bytes, contentType));
				}
				// A value that is neither String nor File leaves an empty paragraph.
				builder.append("</p>");
			}
		}
		builder.append("</en-note>");
		return builder.toString();
	}

	/** 获取User-Agent字段内容 */
	private String buildUserAgent(Context context) {
		try {
			String pkgname = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgname, 0);
			StringBuilder builder = new StringBuilder();
			builder.append(pkgname);
			builder.append(" Android/");
			builder.append(pi.versionCode);
			Locale locale = Locale.getDefault();
			if (locale == null) {
				builder.append(" (");
				builder.append(Locale.US);
				builder.append(");");
			} else {
				builder.append(" (");
				builder.append(locale.toString());
				builder.append("); ");
			}

			builder.append("Android/");
			builder.append(Build.VERSION.RELEASE);
			builder.append("; ");
			String model = Build.MODEL;
			builder.append(model);
			builder.append('/');
			builder.append(Build.VERSION.SDK_INT);
			builder.append(';');
			return builder.toString();
		} catch(Throwable t) {
			cn.sharesdk.framework.utils.d.a().d(t);
			return null;
		}
	}
}
