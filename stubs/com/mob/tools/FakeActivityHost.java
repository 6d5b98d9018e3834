/*
 * Stand-in for the share framework's UI tools (not served): the Activity that runs a shown
 * FakeActivity page, forwarding its results and its end.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FakeActivityHost extends Activity {
	private FakeActivity page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = FakeActivity.take(getIntent().getStringExtra(FakeActivity.PAGE));
		if (page == null) {
			finish();
			return;
		}
		page.activity = this;
		page.onCreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (page != null) {
			page.onDestroy();
		}
		super.onDestroy();
	}
}
