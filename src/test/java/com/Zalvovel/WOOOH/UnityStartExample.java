package com.Zalvovel.WOOOH;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.Zalvovel.WOOOH.server.GameServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with this example in Unity's place: SDKManager is started, the game server's
 * stand-in runs, and Unity's calls are made with sample values; what Unity gets back is printed.
 * Run: mvn -q test -Dtest=UnityStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStartExample {
    @Test
    public void run() throws Exception {
        GameServer server = new GameServer();
        SDKManager manager = Robolectric.buildActivity(SDKManager.class).setup().get();
        manager.SetUrl(server.imageUrl(), server.postUrl(), server.base() + "/alipay-notify");
        manager.UmengAnyly("demo-channel");
        manager.WXPay("1001", "gold100", "s1", "c1", "6");
        for (Object req : WXAPIFactory.sentRequests) {
            System.out.println("WeChat got pay request " + ((PayReq) req).prepayId + " (answered unpaid)");
        }
        manager.OpenReply("1001", "1", "1000", "", "", 1, "device-1", "back", "");
        Reply reply = Robolectric.buildActivity(Reply.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.EditorNTMessage)).setText("Hello from the example");
        reply.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> TestSupport.unity("RefreshFloor") != null);
        System.out.println("Server stored replies: " + server.replies);
        for (String[] m : UnityPlayer.messages) {
            System.out.println("Unity got " + m[0] + "." + m[1] + "(\"" + m[2] + "\")");
        }
        server.stop();
    }
}
