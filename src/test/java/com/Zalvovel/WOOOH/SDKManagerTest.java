package com.Zalvovel.WOOOH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.Zalvovel.WOOOH.Ali.PayActivity;
import com.Zalvovel.WOOOH.server.GameServer;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The methods Unity calls on SDKManager, and the screens they start. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private SDKManager manager;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        manager = TestSupport.startSDKManager(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() {
        manager.CopyText("hello WOOOH");
        Intent started = shadowOf(manager).getNextStartedActivity();
        CopyTextToClipboard screen = Robolectric.buildActivity(CopyTextToClipboard.class, started).setup().get();
        ClipboardManager clipboard = (ClipboardManager) manager.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello WOOOH", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openWebViewLoadsTheUrl() {
        manager.OpenWebView("http://127.0.0.1/page.html");
        Intent started = shadowOf(manager).getNextStartedActivity();
        mShowWebView screen = Robolectric.buildActivity(mShowWebView.class, started).setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.video_webview);
        assertEquals("http://127.0.0.1/page.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void umengRegistersTheDeviceAndTellsUnityItsId() {
        manager.UmengAnyly("channel1");
        String id = TestSupport.unity("SetUmId");
        assertNotNull(id);
        assertFalse(id.isEmpty());
        manager.UmengAnyly("channel1");
        assertEquals(id, TestSupport.unity("SetUmId"));
        manager.UmengEventLabel("post", "label");
    }

    @Test
    public void delMobFileDeletesTheFolderUnderStorage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "cache/mob");
        TestSupport.jpeg(new File(dir, "sub/a.jpg"), 4, 4);
        manager.DelMobFile("/cache/mob");
        assertFalse(dir.exists());
    }

    @Test
    public void saveImageCopiesIntoWOOOHAndCallsUnityBack() throws Exception {
        File src = TestSupport.jpeg(new File(manager.getFilesDir(), "src.jpg"), 8, 8);
        manager.SaveImage(src.getPath(), "saved");
        assertEquals("saved", TestSupport.unity("SaveImgCallBack"));
        File[] copies = new File(Environment.getExternalStorageDirectory(), "WOOOH").listFiles();
        assertEquals(1, copies.length);
        assertEquals(src.length(), copies[0].length());
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                shadowOf(manager.getApplication()).getBroadcastIntents().get(0).getAction());

        UnityPlayer.messages.clear();
        manager.SaveImage(new File(manager.getFilesDir(), "missing.jpg").getPath(), "saved");
        manager.SaveImage(null, "saved");
        assertNull(TestSupport.unity("SaveImgCallBack"));
    }

    @Test
    public void wxPayOrdersFromTheServerAndSendsThePayRequest() {
        WXAPIFactory.sentRequests.clear();
        manager.WXPay("u1", "p9", "s1", "c1", "6");
        assertEquals("u1", server.orders.get(0).get("uid"));
        PayReq req = (PayReq) WXAPIFactory.sentRequests.get(0);
        assertEquals("wxstandin", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertNotNull(req.prepayId);
        assertNotNull(req.sign);
        assertEquals("u1_p9_1", com.Zalvovel.WOOOH.tools.Util.WXpayID);
        assertEquals("6", com.Zalvovel.WOOOH.tools.Util.WXpayPrice);

        // the server refuses an order without a product: nothing is sent
        manager.WXPay("u1", "", "s1", "c1", "6");
        assertEquals(1, WXAPIFactory.sentRequests.size());
    }

    @Test
    public void aliPayHandsTheOrderToAlipayAndShowsTheUnpaidAnswer() throws Exception {
        PayTask.orders.clear();
        manager.AliPay("gold pack", "T100", "0.01");
        Intent started = shadowOf(manager).getNextStartedActivity();
        final PayActivity screen = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        TestSupport.waitFor(screen::isFinishing);
        String order = PayTask.orders.get(0);
        assertTrue(order.contains("out_trade_no=\"T100\""));
        assertTrue(order.contains("total_fee=\"0.01\""));
        assertTrue(order.contains("notify_url=\"http://127.0.0.1/notify\""));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
