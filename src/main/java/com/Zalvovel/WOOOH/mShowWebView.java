/*
 * Loads the intent's "url" extra into the video_webview WebView of activity_webviewshow with
 * JavaScript enabled.
 */
package com.Zalvovel.WOOOH;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在 WebView 里显示 Unity 传来的 "url"
 */
public class mShowWebView extends Activity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewshow);
        WebView webView = (WebView) findViewById(R.id.video_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links open inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
