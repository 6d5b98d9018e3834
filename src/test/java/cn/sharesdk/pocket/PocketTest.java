/*
 * Exercises the Pocket platform against PlatformServices. Authorizing through the Host's sign-in
 * page stores a token and a nickname, and a refused sign-in leaves no token and reports an error.
 * Sharing without a token opens the sign-in page first, and only then adds the bookmark, whose
 * tags come back comma-joined. Actions Pocket does not offer report a cancel, and getFriendship
 * returns null for each type tried.
 */
package cn.sharesdk.pocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class PocketTest {
    private Host host;
    private Platform pocket;

    @Before
    public void setUp() throws Exception {
        // Clears the PocketApi instance kept by the class, so state from an earlier test cannot
        // carry over.
        Host.resetSingleton(PocketApi.class);
        host = new Host(new PlatformServices());
        // After the name, arguments are key/value pairs of platform settings; Pocket needs only
        // its ConsumerKey.
        pocket = host.platform("Pocket", "ConsumerKey", "pocket-key");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    @Test
    public void authorizeStoresTheTokenAndUserName() throws Exception {
        host.authorize(pocket);
        assertTrue(pocket.getDb().getToken().length() > 0);
        assertEquals("pocket_demo", pocket.getDb().get("nickname"));
        assertTrue(pocket.isAuthValid());
    }

    @Test
    public void refusedSignInIsAnError() throws Exception {
        // Starts authorization without finishing it, so the test itself can refuse on the page;
        // true refuses, as the assertions show.
        pocket.authorize();
        host.signIn(host.openAuthorizePage(), true);
        host.expect("error", Platform.ACTION_AUTHORIZING);
        assertNull(pocket.getDb().getToken());
    }

    @Test
    public void shareAuthorizesFirstThenAddsTheBookmark() throws Exception {
        Pocket.ShareParams sp = new Pocket.ShareParams();
        sp.setTitle("A page");
        sp.setUrl("http://example.org/page");
        sp.setTags(new String[] { "news", "tech" });
        // No token yet, so this share waits on the sign-in page below and completes only after it.
        pocket.share(sp);
        WebView page = host.openAuthorizePage();
        host.signIn(page, false);
        Host.Event shared = host.expect("complete", Platform.ACTION_SHARE);
        // String.valueOf lets status match whether it arrives as a number or as text.
        assertEquals("1", String.valueOf(shared.res.get("status")));
        HashMap<String, Object> item = (HashMap<String, Object>) shared.res.get("item");
        assertEquals("news,tech", item.get("tags"));
        assertEquals("http://example.org/page", item.get("normal_url"));
        assertEquals(sp, shared.res.get("ShareParams"));
        assertEquals("A page", pocket.getShareRecord().b);
        assertEquals("http://example.org/page", pocket.getShareRecord().c.get(0));
    }

    @Test
    public void shareWithoutUrlIsRefused() throws Exception {
        host.authorize(pocket);
        // Authorization is valid but the params have no url, so the share fails with the url
        // message.
        pocket.share(new Pocket.ShareParams());
        assertEquals("The param of url is necessary", host.expect("error", Platform.ACTION_SHARE).error.getMessage());
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        host.authorize(pocket);
        pocket.followFriend("someone");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        pocket.listFriend(10, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        pocket.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        pocket.showUser(null);
        host.expect("cancel", Platform.ACTION_USER_INFOR);
        // A custom call reports under the caller's own action code, so the cancel is awaited on
        // 700.
        pocket.customerProtocol("https://getpocket.com/v3/get", "POST", 700, new HashMap<String, Object>(), null);
        host.expect("cancel", 700);
        // getFriendship returns null for types 2, 11 and 10 rather than raising an event.
        assertNull(pocket.getFriendship(2, 10, 0, null));
        assertNull(pocket.getFriendship(11, 10, 0, null));
        assertNull(pocket.getFriendship(10, 10, 0, null));
    }
}
