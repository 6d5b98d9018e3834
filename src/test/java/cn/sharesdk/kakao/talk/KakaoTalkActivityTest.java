/*
 * Drives the KakaoTalk bridge under Robolectric. Each test builds a bridge with a null platform
 * and the Host as its listener, shows it for an action with extras, and launches the page it
 * handed over. It then feeds that page a result for the intent it asked to start, and checks the
 * Host event that follows. For auth, a redirect URL, a NotSupportError type, another error type or
 * a cancelled result become complete, LoggedOut, an error message or a cancel. Share sends the uri
 * as the data of an ACTION_SEND intent, and it reports an error when no uri is given.
 */
package cn.sharesdk.kakao.talk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import com.mob.tools.FakeActivityHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class KakaoTalkActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A fresh Host per test, so events queued by one test cannot reach the next; tearDown
        // stops its services.
        host = new Host(new PlatformServices());
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    /** Shows the bridge as the host does, and returns its page and what it asked KakaoTalk. */
    private Activity show(String action, Intent extras) throws Exception {
        KakaoTalkActivity bridge = new KakaoTalkActivity();
        // The platform is null here; the Host is the listener, so the bridge's results arrive as
        // Host events.
        bridge.setPlatformAndListener(null, host);
        bridge.setAction(action);
        bridge.show(host.app, extras);
        // The intent the bridge handed to the host is replayed into a FakeActivityHost and run
        // through setup, so the bridge gets a live page to start KakaoTalk from.
        return Robolectric.buildActivity(FakeActivityHost.class, host.nextStarted()).setup().get();
    }

    /** Plays KakaoTalk's answer to an auth request. */
    private Host.Event auth(int resultCode, Intent answer) throws Exception {
        Intent login = new Intent("com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY");
        // The login intent rides in the "intent" extra; the assertion below checks that the page
        // forwards that same action.
        Activity page = show("auth", new Intent().putExtra("intent", login));
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(login.getAction(), asked.intent.getAction());
        // Delivers resultCode and answer to the page as KakaoTalk's reply, which is what makes the
        // bridge report an event.
        shadowOf(page).receiveResult(asked.intent, resultCode, answer);
        return host.next();
    }

    @Test
    public void authAnswers() throws Exception {
        Host.Event ok = auth(Activity.RESULT_OK, new Intent().putExtra("com.kakao.sdk.talk.redirectUrl", "kakao://oauth?code=c1"));
        assertEquals("complete", ok.kind);
        assertEquals("kakao://oauth?code=c1", ok.res.get("com.kakao.sdk.talk.redirectUrl"));
        // NotSupportError is not an error event: the redirect URL field carries LoggedOut instead.
        Host.Event loggedOut = auth(Activity.RESULT_OK, new Intent().putExtra("com.kakao.sdk.talk.error.type", "NotSupportError"));
        assertEquals("LoggedOut", loggedOut.res.get("com.kakao.sdk.talk.redirectUrl"));
        // Any other error type becomes an error whose message joins type and description as
        // type;msg=description, here Denied;msg=no.
        Host.Event error = auth(Activity.RESULT_OK, new Intent().putExtra("com.kakao.sdk.talk.error.type", "Denied")
                .putExtra("com.kakao.sdk.talk.error.description", "no"));
        assertEquals("Denied;msg=no", error.error.getMessage());
        // A cancelled result with null data maps to a cancel tagged with the authorizing action.
        Host.Event cancelled = auth(Activity.RESULT_CANCELED, null);
        assertEquals("cancel", cancelled.kind);
        assertEquals(Platform.ACTION_AUTHORIZING, cancelled.action);
    }

    @Test
    public void shareSendsTheUriAndReportsWhatComesBack() throws Exception {
        Activity page = show("share", new Intent().putExtra("uri", "kakaolink://send?msg=hi"));
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, asked.intent.getAction());
        assertEquals(Uri.parse("kakaolink://send?msg=hi"), asked.intent.getData());
        // For share, even RESULT_CANCELED counts as completion, and the returned extras become the
        // result map.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_CANCELED, new Intent().putExtra("sent", "yes"));
        assertEquals("yes", host.expect("complete", Platform.ACTION_SHARE).res.get("sent"));

        // With no uri extra, the bridge reports Missing parameters without any result being fed.
        show("share", new Intent());
        assertEquals("Missing parameters", host.expect("error", Platform.ACTION_SHARE).error.getMessage());
    }
}
