/*
 * Stand-in for the share framework's UI tools (not served): a page without an Activity of its own,
 * run inside FakeActivityHost once shown.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class FakeActivity {
	static final String PAGE = "com.mob.tools.page";
	private static final HashMap<String, FakeActivity> shown = new HashMap<String, FakeActivity>();
	private static int nextId;

	protected Activity activity;

	public void onCreate() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The host has closed. */
	public void onDestroy() {
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/** Starts a host Activity that runs this page, with the given Intent's extras. */
	public void show(Context context, Intent intent) {
		String id;
		synchronized (shown) {
			id = String.valueOf(++nextId);
			shown.put(id, this);
		}
		Intent host = new Intent(context, FakeActivityHost.class);
		if (intent != null && intent.getExtras() != null) {
			host.putExtras(intent.getExtras());
		}
		host.putExtra(PAGE, id);
		if (!(context instanceof Activity)) {
			host.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(host);
	}

	static FakeActivity take(String id) {
		synchronized (shown) {
			return shown.remove(id);
		}
	}
}
