/*
 * Calls the SDKManager methods Unity uses, one per test, against a local GameServer, and checks
 * what each leaves behind. That covers the screen it starts and what that screen does, files on
 * external storage, messages recorded for Unity, the clipboard and broadcasts. It also covers the
 * requests handed to the payment libraries, which land in static lists that the tests clear first.
 */
package com.Zalvovel.WOOOH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.webkit.WebView;

import com.Zalvovel.WOOOH.Ali.PayActivity;
import com.Zalvovel.WOOOH.server.GameServer;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The methods Unity calls on SDKManager, and the screens they start. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private SDKManager manager;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // as on a device, the app is signed: the analytics library reads its certificate
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream cert = getClass().getResourceAsStream("app-cert.der")) {
            // Robolectric reports this mutable package info for the app, so the signature set here
            // is what the package manager returns from then on.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] { new Signature(cert.readAllBytes()) };
        }
        server = new GameServer();
        manager = TestSupport.startSDKManager(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * CopyText only starts CopyTextToClipboard. The copy happens when that screen is built, and
     * the screen finishes itself during setup.
     */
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
    @Config(instrumentedPackages = "com.umeng.analytics") // a sandbox of its own: the library starts with this test's app
    public void umengRegistersTheDeviceTellsUnityItsIdAndRecordsEvents() throws Exception {
        // The first call must send Unity a non-empty id through SetUmId. After a second call with
        // the same channel, the latest SetUmId is still that id.
        manager.UmengAnyly("channel1");
        String id = TestSupport.unity("SetUmId");
        assertNotNull(id);
        assertFalse(id.isEmpty());
        manager.UmengAnyly("channel1");
        assertEquals(id, TestSupport.unity("SetUmId"));

        manager.UmengEventLabel("sendPost", "forum7");
        manager.onPause();
        // the library keeps the event in its cache until it can send it
        TestSupport.waitFor(() -> {
            File[] cached = manager.getFilesDir().listFiles((dir, name) -> name.startsWith("mobclick_agent_cached_"));
            try {
                // ISO-8859-1 maps every byte to one char, so the ASCII labels can be found even
                // among binary data. No cached file yet reads as empty text and the loop keeps
                // polling, as it does after an IOException.
                String text = cached.length == 0 ? "" : new String(Files.readAllBytes(cached[0].toPath()), StandardCharsets.ISO_8859_1);
                return text.contains("sendPost") && text.contains("forum7");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void delMobFileDeletesTheFolderUnderStorage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "cache/mob");
        TestSupport.jpeg(new File(dir, "sub/a.jpg"), 4, 4);
        // The path is given from the storage root with a leading slash. The folder goes together
        // with the nested sub folder and file the jpeg helper created in it.
        manager.DelMobFile("/cache/mob");
        assertFalse(dir.exists());
    }

    @Test
    public void saveImageCopiesIntoWOOOHAndCallsUnityBack() throws Exception {
        File src = TestSupport.jpeg(new File(manager.getFilesDir(), "src.jpg"), 8, 8);
        // The second argument comes back to Unity unchanged in SaveImgCallBack. The single file
        // under WOOOH has the source's byte length, and a media scanner broadcast is sent.
        manager.SaveImage(src.getPath(), "saved");
        assertEquals("saved", TestSupport.unity("SaveImgCallBack"));
        File[] copies = new File(Environment.getExternalStorageDirectory(), "WOOOH").listFiles();
        assertEquals(1, copies.length);
        assertEquals(src.length(), copies[0].length());
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                shadowOf(manager.getApplication()).getBroadcastIntents().get(0).getAction());

        // Clearing Unity's messages makes the null check below see only these two calls: a missing
        // file and a null path both give no callback.
        UnityPlayer.messages.clear();
        manager.SaveImage(new File(manager.getFilesDir(), "missing.jpg").getPath(), "saved");
        manager.SaveImage(null, "saved");
        assertNull(TestSupport.unity("SaveImgCallBack"));
    }

    @Test
    public void wxPayOrdersFromTheServerAndSendsThePayRequest() {
        // sentRequests is static and outlives a test, so it is emptied before counting.
        WXAPIFactory.sentRequests.clear();
        manager.WXPay("u1", "p9", "s1", "c1", "6");
        assertEquals("u1", server.orders.get(0).get("uid"));
        PayReq req = (PayReq) WXAPIFactory.sentRequests.get(0);
        assertEquals("wxstandin", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertNotNull(req.prepayId);
        assertNotNull(req.sign);
        // The pay ID starts with the user and product ids given to WXPay, and the price is kept as
        // the string passed in.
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
        // PayActivity finishes only after work the main looper must run, so waitFor idles it until
        // then.
        TestSupport.waitFor(screen::isFinishing);
        String order = PayTask.orders.get(0);
        assertTrue(order.contains("out_trade_no=\"T100\""));
        assertTrue(order.contains("total_fee=\"0.01\""));
        // The notify_url is the third argument that TestSupport.startSDKManager gives SetUrl, and
        // each value is quoted in the order string.
        assertTrue(order.contains("notify_url=\"http://127.0.0.1/notify\""));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
