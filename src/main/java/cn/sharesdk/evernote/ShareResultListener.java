/*
 * Handles the result of an app-client share and keeps the note data, so an app error can fall back
 * to EvernoteClient.createNote. Success and cancel go to the platform's listener, and success
 * carries the share params.
 */
package cn.sharesdk.evernote;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;

class ShareResultListener implements PlatformActionListener {
	final Evernote evernote;
	final EvernoteClient helper;
	final String stack;
	final String notebook;
	final String title;
	final ArrayList resources;
	final String[] tags;
	final boolean isPublic;
	final Platform.ShareParams shareParams;

	ShareResultListener(Evernote evernote, EvernoteClient helper, String stack,
			String notebook, String title, ArrayList resources, String[] tags,
			boolean isPublic, Platform.ShareParams shareParams) {
		this.evernote = evernote;
		this.helper = helper;
		this.stack = stack;
		this.notebook = notebook;
		this.title = title;
		this.resources = resources;
		this.tags = tags;
		this.isPublic = isPublic;
		this.shareParams = shareParams;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (evernote.listener != null) {
			evernote.listener.onCancel(platform, action);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// res must not be null, because the share params are added to it before it is forwarded.
		res.put("ShareParams", shareParams);
		if (evernote.listener != null) {
			evernote.listener.onComplete(platform, action, res);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 上传失败的情况下，重新切换为WebAPI方式上传
		try {
			// The app's error t is dropped and the note is created from the stored data. Both
			// outcomes are reported under action code 9, not under the incoming action.
			HashMap<String, Object> result = helper.createNote(
					evernote.getContext(), stack, notebook, title, resources,
					tags, isPublic);
			result.put("ShareParams", shareParams);
			if (evernote.listener != null) {
				evernote.listener.onComplete(platform, Platform.ACTION_SHARE,
						result);
			}
		} catch (Throwable t1) {
			if (evernote.listener != null) {
				evernote.listener.onError(platform, Platform.ACTION_SHARE, t1);
			}
		}
	}
}
