/*
 * Hands a note to the Evernote app: starts its create-note screen with the title, the texts, the
 * files as stream Uris, the notebook and the tags, and reports what the app answers: saved,
 * discarded (a cancel), or failed (an error, after which the share goes through the web API).
 */
package cn.sharesdk.evernote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class CreateNoteDialog extends FakeActivity {
	private static final int REQUEST_CREATE_NOTE = 1;
	private Platform platform;
	private PlatformActionListener listener;
	private String notebookGuid;
	private String title;
	private ArrayList<NoteContent<?>> contents;
	private String[] tags;

	void init(Platform platform, PlatformActionListener listener) {
		this.platform = platform;
		this.listener = listener;
	}

	void setParams(String notebookGuid, String title, ArrayList<NoteContent<?>> contents, String[] tags) {
		this.notebookGuid = notebookGuid;
		this.title = title;
		this.contents = contents;
		this.tags = tags;
	}

	@Override
	public void onCreate() {
		Intent intent = new Intent("com.evernote.action.CREATE_NEW_NOTE");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		StringBuilder text = new StringBuilder();
		ArrayList<Uri> files = new ArrayList<Uri>();
		for (NoteContent<?> content : contents) {
			if (content.value instanceof File) {
				files.add(R.pathToContentUri(activity, ((File) content.value).getAbsolutePath()));
			} else if (content.value != null) {
				text.append(text.length() > 0 ? "\n" : "").append(content.value);
			}
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		intent.putExtra("NOTEBOOK_GUID", notebookGuid);
		if (tags != null) {
			intent.putStringArrayListExtra("TAG_NAME_LIST", new ArrayList<String>(Arrays.asList(tags)));
		}
		try {
			startActivityForResult(intent, REQUEST_CREATE_NOTE);
		} catch (Throwable t) {
			finish();
			listener.onError(platform, Platform.ACTION_SHARE, t);
		}
	}

	/** Reports off the UI thread: an error makes the listener share through the web API. */
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		finish();
		new Thread() {
			public void run() {
				if (resultCode == Activity.RESULT_OK) {
					listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
				} else if (resultCode == Activity.RESULT_CANCELED) {
					listener.onCancel(platform, Platform.ACTION_SHARE);
				} else {
					listener.onError(platform, Platform.ACTION_SHARE, new Throwable("the Evernote app could not save the note"));
				}
			}
		}.start();
	}
}
