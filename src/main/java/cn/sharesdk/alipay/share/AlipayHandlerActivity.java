/*
 * Receives the Alipay client's reply on a translucent screen, passes the intent to the shared
 * AlipayApi for checksum checking and dispatch, then closes at once; onNewIntent handles replies
 * that arrive while an instance already exists.
 */
package cn.sharesdk.alipay.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AlipayHandlerActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		// 设置透明
		setTheme(android.R.style.Theme_Translucent);
		super.onCreate(savedInstanceState);

		AlipayApi.getInstance().handleResponseIntent(getIntent());
		finish();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AlipayApi.getInstance().handleResponseIntent(intent);
		finish();
	}
}
