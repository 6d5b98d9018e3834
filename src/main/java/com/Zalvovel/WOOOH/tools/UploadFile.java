/*
 * The setters fill static state (image paths and sizes, thumbnails, post fields and URL) that
 * UpLoadImages then reads, so they must run before it, and UpLoadImages must run on a worker
 * thread because each request blocks. Each call takes a new generation number, and an older call
 * stops at its next pause check once a newer one has started. Image URLs returned by the server
 * are gathered in order into JSON arrays added to a copy of the post fields, and each stage is
 * reported to the current screen through report.
 */
package com.Zalvovel.WOOOH.tools;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.Zalvovel.WOOOH.NewTopic;
import com.Zalvovel.WOOOH.Reply;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传帖子图片，再把帖子（发帖 ty=33 或回复 ty=34）连同图片地址提交到服务器。
 * 进度和结果通过界面的 NetType 和 handler 通知：Util.MSAVESTATE 为 0 时是 NewTopic，为 1 时是 Reply。
 */
public class UploadFile {
	/** 为 false 时上传暂停，直到重新置为 true */
	public static boolean isUpload = true;

	/**
	 * Paths to upload, in order; widths and heights are keyed by the same path, so a path missing
	 * from them sends empty w and h fields.
	 */
	private static ArrayList<String> images = new ArrayList<String>();
	private static HashMap<String, String> heights = new HashMap<String, String>();
	private static HashMap<String, String> widths = new HashMap<String, String>();
	private static ArrayList<String> thumbs = new ArrayList<String>();
	private static String imageUploadUrl = "";
	private static HashMap<String, String> postInfo = new HashMap<String, String>();
	private static String postUrl = "";
	/**
	 * Numbers the UpLoadImages calls; only the latest one passes waitWhilePaused.
	 */
	private static int generation = 0;

	public static void SetNewTopicImageUrl(ArrayList<String> imageUrls, HashMap<String, String> imageH,
			HashMap<String, String> imageW, String uploadUrl) {
		// The arguments are copied, so later changes by the caller do not reach an upload; a null
		// argument throws here.
		images = new ArrayList<String>(imageUrls);
		heights = new HashMap<String, String>(imageH);
		widths = new HashMap<String, String>(imageW);
		imageUploadUrl = uploadUrl;
	}

	public static void SetthumInfo(ArrayList<String> thumbnailUrls) {
		thumbs = new ArrayList<String>(thumbnailUrls);
	}

	/**
	 * This setter and SetRePly write the same two fields, so whichever ran last decides what is
	 * posted, whatever MSAVESTATE says.
	 */
	public static void SetNewTopic(HashMap<String, String> info, String url) {
		postInfo = new HashMap<String, String>(info);
		postUrl = url;
	}

	public static void SetRePly(HashMap<String, String> info, String url) {
		postInfo = new HashMap<String, String>(info);
		postUrl = url;
	}

	/** 继续被暂停的上传（在界面线程调用，只放开等待中的上传线程） */
	public static void ReUpLoad() {
		isUpload = true;
	}

	/** 在工作线程里依次上传图片，再提交帖子 */
	public static void UpLoadImages() {
		int myGeneration;
		synchronized (UploadFile.class) {
			myGeneration = ++generation;
		}
		// The target screen is decided once at the start; changing MSAVESTATE during an upload
		// does not switch it.
		boolean topic = Util.MSAVESTATE == 0;
		Activity screen = topic ? NewTopic.instance : Reply.instance;
		// Set back to false when the post finishes or fails; the early returns from
		// waitWhilePaused leave it true.
		Util.isSendOver = true;
		// Cleared so that a pause left over from an earlier upload does not hold this one.
		isUpload = true;
		try {
			JSONArray imgUrls = new JSONArray();
			JSONArray imgW = new JSONArray();
			JSONArray imgH = new JSONArray();
			JSONArray thumbUrls = new JSONArray();
			for (int i = 0; i < images.size(); i++) {
				if (!waitWhilePaused(screen, myGeneration)) {
					return;
				}
				// The shown number counts from 1: the third image (i = 2) is shown as "3".
				setImgNum(topic, String.valueOf(i + 1));
				report(topic, "NET");
				String path = images.get(i);
				HashMap<String, String> fields = new HashMap<String, String>();
				fields.put("w", widths.get(path));
				fields.put("h", heights.get(path));
				imgUrls.put(uploadImage(path, fields));
				imgW.put(widths.get(path));
				imgH.put(heights.get(path));
				// Thumbnails are matched to images by index and only for a new topic; thumbnails
				// beyond the number of images are never uploaded.
				if (topic && i < thumbs.size()) {
					thumbUrls.put(uploadImage(thumbs.get(i), new HashMap<String, String>()));
				}
			}
			// One more check before the post, so a pause after the last image also holds back the
			// post.
			if (!waitWhilePaused(screen, myGeneration)) {
				return;
			}
			HashMap<String, String> info = new HashMap<String, String>(postInfo);
			// The lists go as JSON array text, for example img=["u1","u2"], in the same order as
			// imgW and imgH.
			info.put("img", imgUrls.toString());
			info.put("imgW", imgW.toString());
			info.put("imgH", imgH.toString());
			if (topic) {
				info.put("thumb", thumbUrls.toString());
			}
			JSONObject data = dataOf(post(postUrl, info, null, null));
			if (!topic) {
				// A key missing from the reply keeps the earlier value of that field.
				Reply.postState = data.optString("state", Reply.postState);
				Reply.postTotal = data.optString("total", Reply.postTotal);
				Reply.repaketNum = data.optString("packets", Reply.repaketNum);
			}
			Util.isSendOver = false;
			report(topic, "NetFinish");
		} catch (SocketTimeoutException e) {
			Util.isSendOver = false;
			report(topic, "TimeOut");
		} catch (Exception e) {
			// Every other failure, a server refusal from dataOf, a missing url or an interrupted
			// wait included, is reported as NetError.
			Log.e("UploadFile", "upload failed", e);
			Util.isSendOver = false;
			report(topic, "NetError");
		}
	}

	/** 暂停时等待；界面已关闭或开始了新的上传时返回 false */
	private static boolean waitWhilePaused(Activity screen, int myGeneration) throws InterruptedException {
		// Polls every 100 ms while paused. It gives up when a newer upload has started or the
		// screen is gone or destroyed, and after the pause ends it still returns false if a newer
		// upload began meanwhile.
		while (!isUpload) {
			if (myGeneration != generation || screen == null || screen.isDestroyed()) {
				return false;
			}
			Thread.sleep(100);
		}
		return myGeneration == generation;
	}

	private static void setImgNum(boolean topic, String num) {
		if (topic) {
			NewTopic.ImgNum = num;
		} else {
			Reply.imgNum = num;
		}
	}

	/** 在界面线程里先设好 NetType 再交给 handler，每条消息按自己的状态处理 */
	private static void report(final boolean topic, final String type) {
		// The screens are looked up when each report is made, not when the upload began; with no
		// live handler the report is dropped.
		final NewTopic topicScreen = NewTopic.instance;
		final Reply replyScreen = Reply.instance;
		final Handler handler = topic ? (topicScreen == null ? null : topicScreen.handler)
				: (replyScreen == null ? null : replyScreen.handler);
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (topic) {
						topicScreen.NetType = type;
					} else {
						Reply.NetType = type;
					}
					// handleMessage is called directly inside the posted runnable rather than
					// sent, so it runs right after NetType is set for this report.
					handler.handleMessage(handler.obtainMessage(0));
				}
			});
		}
	}

	private static String uploadImage(String path, Map<String, String> fields) throws Exception {
		// The url field of the reply's data is the stored image address; a reply without it throws
		// JSONException.
		return dataOf(post(imageUploadUrl, fields, "file", new File(path))).getString("url");
	}

	/** 服务器应答 {"cd":"0","data":{...}}，其他 cd 为失败 */
	private static JSONObject dataOf(String reply) throws Exception {
		JSONObject json = new JSONObject(reply);
		// optString gives "" for a missing cd, so a reply without cd fails, while a numeric 0
		// passes because it is turned into the text "0".
		if (!"0".equals(json.optString("cd"))) {
			throw new Exception("server refused: " + reply);
		}
		JSONObject data = json.optJSONObject("data");
		// A reply without data gives an empty object, so the optString defaults of the caller
		// apply.
		return data == null ? new JSONObject() : data;
	}

	/** multipart/form-data POST，fileField 为空时只有文本字段 */
	private static String post(String url, Map<String, String> fields, String fileField, File file) throws Exception {
		// The boundary changes with every request.
		String boundary = "----WOOOH" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
						+ "\"\r\n\r\n").getBytes("UTF-8"));
				out.write((field.getValue() == null ? "" : field.getValue()).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			if (file != null) {
				// Every file part is labelled image/jpeg, whatever the file holds.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				try (InputStream in = new FileInputStream(file)) {
					Util.copy(in, out);
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends the body, and the try block closes the stream before the
			// response code is read.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		// Any status other than 200 throws, which UpLoadImages reports as NetError.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		return new String(HttpUtils.readAll(conn.getInputStream()), "UTF-8");
	}
}
