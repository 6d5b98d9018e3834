/*
 * Copies the intent's "text" extra to the primary clip in onCreate and finishes at once, so it
 * never shows a layout.
 */
package com.Zalvovel.WOOOH;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;

/**
 * 把 Unity 传来的 "text" 复制到剪贴板后关闭
 */
public class CopyTextToClipboard extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("text");
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // A missing extra copies an empty string rather than null, and the clip label is always
        // the fixed word text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        finish();
    }
}
