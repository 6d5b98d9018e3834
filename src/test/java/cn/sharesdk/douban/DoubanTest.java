/*
 * Runs the Douban plug-in through Host against the local services. Each test resets the API
 * singleton and makes the platform with key, secret and redirect URI, and most tests then
 * authorize through the login page. Results arrive either through the listener, read with
 * host.expect, or as the return value of getFriendship. One test starts its own HTTP server so
 * that the followers request fails. The rest cover user info, sharing with and without images,
 * custom calls and the actions that only cancel.
 */
package cn.sharesdk.douban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class DoubanTest {
    private Host host;
    private Platform douban;

    @Before
    public void setUp() throws Exception {
        Host.resetSingleton(DoubanApi.class);
        host = new Host(new PlatformServices());
        douban = host.platform("Douban", "ApiKey", "douban-key", "Secret", "douban-secret",
                "RedirectUri", "http://redirect.example/douban");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    /**
     * Friend pages hold their entries under "list"; the cast is unchecked.
     */
    private static ArrayList<HashMap<String, Object>> list(HashMap<String, Object> page) {
        return (ArrayList<HashMap<String, Object>>) page.get("list");
    }

    @Test
    public void authorizeStoresTokenAndUser() throws Exception {
        host.authorize(douban);
        // After authorizing, the platform's db holds the token, the signed-in user's id and the
        // refresh token.
        assertTrue(douban.getDb().getToken().length() > 0);
        assertEquals("2001", douban.getDb().getUserId());
        assertTrue(douban.getDb().get("refresh_token").length() > 0);
    }

    @Test
    public void refusedSignInIsACancel() throws Exception {
        douban.authorize();
        // Refusing at the page is reported as a cancel, not an error.
        host.signIn(host.openAuthorizePage(), true);
        host.expect("cancel", Platform.ACTION_AUTHORIZING);
    }

    @Test
    public void ownUserInfoIsStored() throws Exception {
        host.authorize(douban);
        douban.showUser(null);
        // showUser(null) reads the signed-in user. It also copies name, avatar, description and
        // registration time into the db, the time as the string of R.strToDate's result.
        assertEquals("Dou Demo", host.expect("complete", Platform.ACTION_USER_INFOR).res.get("name"));
        assertEquals("Dou Demo", douban.getDb().get("nickname"));
        assertEquals("https://img.douban.com/icon/ul2001.jpg", douban.getDb().get("icon"));
        assertEquals("Dou Demo writes here", douban.getDb().get("resume"));
        assertEquals(String.valueOf(R.strToDate("2010-5-4 10:20:30")), douban.getDb().get("snsregat"));
    }

    @Test
    public void unknownUserIsAnError() throws Exception {
        host.authorize(douban);
        // An unknown user id comes back as an error whose message carries the service's error
        // text.
        douban.showUser("https://api.douban.com/v2/user/9999");
        assertTrue(host.expect("error", Platform.ACTION_USER_INFOR).error.getMessage().contains("user_not_found"));
    }

    @Test
    public void shareTextAndShareWithAnImage() throws Exception {
        host.authorize(douban);
        Douban.ShareParams sp = new Douban.ShareParams();
        sp.setText("Hello Douban");
        douban.share(sp);
        assertEquals("Hello Douban", host.expect("complete", Platform.ACTION_SHARE).res.get("text"));
        // A plain-text share leaves record field a at "1". With an image path the file is
        // uploaded, and field d lists the image URL.
        assertEquals("1", douban.getShareRecord().a);

        File image = new File(host.app.getFilesDir(), "d.jpg");
        Files.write(image.toPath(), new byte[] { 4, 5, 6 });
        Douban.ShareParams withImage = new Douban.ShareParams();
        withImage.setText("With a picture");
        withImage.setImagePath(image.getPath());
        douban.share(withImage);
        host.expect("complete", Platform.ACTION_SHARE);
        assertEquals("https://api.douban.com/img/1", douban.getShareRecord().d.get(0));

        // an image given by URL is downloaded first
        Douban.ShareParams byUrl = new Douban.ShareParams();
        byUrl.setText("Again");
        byUrl.setImageUrl("https://api.douban.com/img/1");
        douban.share(byUrl);
        host.expect("complete", Platform.ACTION_SHARE);
        assertEquals("https://api.douban.com/img/2", douban.getShareRecord().d.get(0));
    }

    @Test
    public void followingsFollowersAndFriends() throws Exception {
        host.authorize(douban);
        // getFriendship's first argument picks the kind, each tagged in "type": 2 for followings,
        // 11 for followers, 10 for mutual friends. The page also carries nextCursor "0_true".
        HashMap<String, Object> followings = douban.getFriendship(2, 20, 0, null);
        assertEquals("FOLLOWING", followings.get("type"));
        assertEquals("2002", list(followings).get(0).get("snsuid"));
        assertEquals(2, list(followings).size());
        assertEquals("0_true", followings.get("nextCursor"));
        HashMap<String, Object> followers = douban.getFriendship(11, 20, 0, null);
        assertEquals("FOLLOWERS", followers.get("type"));
        assertEquals(2, list(followers).size());
        HashMap<String, Object> friends = douban.getFriendship(10, 20, 0, null);
        assertEquals("FRIENDS", friends.get("type"));
        assertEquals(1, list(friends).size());
        assertEquals("Dou Three", list(friends).get(0).get("nickname"));
        assertEquals(String.valueOf(R.strToDate("2012-6-7 08:09:10")), list(friends).get(0).get("snsregat"));
        // A non-null last argument gives null here rather than a page.
        assertNull(douban.getFriendship(2, 20, 0, "2002"));
    }

    @Test
    public void mutualFriendsAreAFailureWhenTheFollowersRequestFails() throws Exception {
        host.authorize(douban);
        // the followings come back, the followers request is refused
        HttpServer limited = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        limited.createContext("/", ex -> {
            boolean followers = ex.getRequestURI().getPath().endsWith("/followers");
            byte[] body = (followers ? "{\"code\":1998,\"msg\":\"rate_limit_exceeded\"}"
                    : "[{\"id\":\"2002\",\"name\":\"Dou Two\"}]").getBytes("UTF-8");
            ex.sendResponseHeaders(followers ? 400 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        limited.start();
        // From here the calls reach this server, as the followings list shows: it has one entry,
        // not the two seen earlier.
        System.setProperty("sharesdk.services", "http://127.0.0.1:" + limited.getAddress().getPort());
        try {
            assertEquals(1, list(douban.getFriendship(2, 20, 0, null)).size());
            // Mutual friends need the followers as well, so the refused followers request makes
            // the whole result null.
            assertNull(douban.getFriendship(10, 20, 0, null));
        } finally {
            limited.stop(0);
        }
    }

    @Test
    public void customCallAndItsError() throws Exception {
        host.authorize(douban);
        douban.customerProtocol("https://api.douban.com/v2/user/2002", "GET", 700, null, null);
        assertEquals("Dou Two", host.expect("complete", 700).res.get("name"));
        // A POST with no parameters is answered with an error naming the empty text, reported
        // under the caller's action 701.
        douban.customerProtocol("https://api.douban.com/shuo/v2/statuses/", "POST", 701, new HashMap<String, Object>(), null);
        assertTrue(host.expect("error", 701).error.getMessage().contains("text is empty"));
        // a failure in the call itself is reported under the caller's action
        douban.customerProtocol("http://127.0.0.1:1/closed", "GET", 702, null, null);
        host.expect("error", 702);
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        host.authorize(douban);
        // Friend list, follow and timeline are not supported here, and each reports a cancel under
        // its own action.
        douban.listFriend(10, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        douban.followFriend("2002");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        douban.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
    }
}
