/*
 * Exercises the Renren platform against PlatformServices. Authorizing stores user id 3001 and
 * keeps the token under oauth_token as well, while a denied login counts as a cancel. showUser
 * fills the local db with nickname, gender, icon, birthday and education, and friend lists and
 * following pages map each friend's fields. Share picks a feed, link, photo or status call from
 * the params that are set; the share helper waits for each complete event and returns its response
 * map. A token without its user id makes the friend list fail.
 */
package cn.sharesdk.renren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import com.mob.tools.utils.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class RenrenTest {
    private Host host;
    private Platform renren;

    @Before
    public void setUp() throws Exception {
        // Clears the RenrenApi instance kept by the class so tokens from an earlier test do not
        // leak in.
        Host.resetSingleton(RenrenApi.class);
        host = new Host(new PlatformServices());
        // Renren needs both ApiKey and SecretKey, passed as key/value pairs after the name.
        renren = host.platform("Renren", "ApiKey", "renren-key", "SecretKey", "renren-secret");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    private HashMap<String, Object> share(Renren.ShareParams sp) throws Exception {
        renren.share(sp);
        // Expects completion; a failing share would make expect fail here, so the error case at
        // the end calls renren.share directly.
        return (HashMap<String, Object>) host.expect("complete", Platform.ACTION_SHARE).res.get("response");
    }

    @Test
    public void authorizeStoresTokenAndUser() throws Exception {
        // The client check is false in this setup, before any authorization.
        assertFalse(renren.isClientValid());
        host.authorize(renren);
        assertEquals("3001", renren.getDb().getUserId());
        assertEquals(renren.getDb().getToken(), renren.getDb().get("oauth_token"));
    }

    @Test
    public void deniedLoginIsACancel() throws Exception {
        renren.authorize();
        // Unlike Pocket and YouDao, where a refused sign-in is an error, Renren reports it as a
        // cancel.
        host.signIn(host.openAuthorizePage(), true);
        host.expect("cancel", Platform.ACTION_AUTHORIZING);
        assertNull(renren.getDb().getToken());
    }

    @Test
    public void userInfo() throws Exception {
        host.authorize(renren);
        renren.showUser(null);
        assertEquals("Ren Demo", host.expect("complete", Platform.ACTION_USER_INFOR).res.get("name"));
        assertEquals("Ren Demo", renren.getDb().get("nickname"));
        // Gender is stored as a code string: 0 for user 3001, and 1 for 3002 in the friend test.
        assertEquals("0", renren.getDb().get("gender"));
        assertEquals("http://hdn.xnimg.cn/l3001.jpg", renren.getDb().get("icon"));
        // The expected birthday is String.valueOf of R.strToDate on the date at midnight, so the
        // stored text must match that exactly.
        assertEquals(String.valueOf(R.strToDate("1988-7-9 00:00:00")), renren.getDb().get("birthday"));
        // Education is stored as JSON array text; background in its first entry stays the number
        // 4.
        assertEquals(4, new JSONArray(renren.getDb().get("educationJSONArrayStr")).getJSONObject(0).get("background"));

        // An id fetches that user instead of the signed-in one; the unknown id 9999 gives an error
        // event.
        renren.showUser("3002");
        assertEquals("Ren Two", host.expect("complete", Platform.ACTION_USER_INFOR).res.get("name"));
        renren.showUser("9999");
        host.expect("error", Platform.ACTION_USER_INFOR);
    }

    @Test
    public void friendListAndFollowingsPage() throws Throwable {
        host.authorize(renren);
        renren.listFriend(2, 0, null);
        // Count 2 limits the list to two friends.
        assertEquals(2, ((ArrayList<?>) host.expect("complete", Platform.ACTION_GETTING_FRIEND_LIST).res.get("response")).size());

        // Type 2 yields a page of type FOLLOWING, with the same count and page arguments as
        // listFriend.
        HashMap<String, Object> page = renren.getFriendship(2, 2, 0, null);
        assertEquals("FOLLOWING", page.get("type"));
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) page.get("list");
        assertEquals("3002", list.get(0).get("snsuid"));
        assertEquals("1", list.get(0).get("gender"));
        // "90后5月20日": born 1990, on May 20
        assertEquals(String.valueOf(R.strToDate("1990-5-20 00:00:00")), list.get(0).get("birthday"));
        // The second friend's birthday comes in a plain date form, so its expected value uses
        // R.dateStrToLong instead.
        assertEquals(String.valueOf(R.dateStrToLong("1991-02-03")), list.get(1).get("birthday"));
        assertEquals("http://hdn.xnimg.cn/l3002.jpg", list.get(0).get("icon"));

        // another user's friends are that user's own; an unknown user is an error
        ArrayList<HashMap<String, Object>> ofTwo = (ArrayList<HashMap<String, Object>>) renren.getFriendship(2, 10, 0, "3002").get("list");
        assertEquals(java.util.Arrays.asList("3001", "3003"), java.util.Arrays.asList(ofTwo.get(0).get("snsuid"), ofTwo.get(1).get("snsuid")));
        assertEquals(2, ofTwo.size());
        // For unknown user 9999, the error message carries the NOT_FOUND.USER code.
        renren.listFriend(10, 0, "9999");
        assertTrue(host.expect("error", Platform.ACTION_GETTING_FRIEND_LIST).error.getMessage().contains("NOT_FOUND.USER"));
    }

    @Test
    public void shareAsFeedLinkLocalImageAndText() throws Exception {
        host.authorize(renren);
        Renren.ShareParams feed = new Renren.ShareParams();
        feed.setText("feed text");
        feed.setComment("my comment");
        feed.setTitle("A title");
        feed.setTitleUrl("http://example.org/t");
        // Title with titleUrl takes the feed/put path, and the share record's first URL is that
        // titleUrl.
        assertEquals("feed/put", share(feed).get("kind"));
        assertEquals("1", renren.getShareRecord().a);
        assertEquals("http://example.org/t", renren.getShareRecord().c.get(0));

        Renren.ShareParams link = new Renren.ShareParams();
        link.setUrl("http://example.org/link");
        // A url alone takes share/url/put.
        assertEquals("share/url/put", share(link).get("kind"));

        File image = new File(host.app.getFilesDir(), "r.jpg");
        // Four bytes written, so a reported bytes value of 4 shows that the whole file was sent.
        Files.write(image.toPath(), new byte[] { 1, 1, 2, 3 });
        Renren.ShareParams photo = new Renren.ShareParams();
        photo.setText("a photo");
        photo.setImagePath(image.getPath());
        // An image path selects photo/upload even with text present.
        HashMap<String, Object> uploaded = share(photo);
        assertEquals("photo/upload", uploaded.get("kind"));
        assertEquals(4, uploaded.get("bytes"));

        Renren.ShareParams status = new Renren.ShareParams();
        status.setText("just text");
        // Text alone falls back to status/put.
        assertEquals("status/put", share(status).get("kind"));

        // Empty params give an error, hence the direct call instead of the helper.
        renren.share(new Renren.ShareParams());
        host.expect("error", Platform.ACTION_SHARE);
    }

    @Test
    public void customCall() throws Exception {
        host.authorize(renren);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", "3003");
        // User 3003 exists, so action 700 completes with a response key.
        renren.customerProtocol("https://api.renren.com/v2/user/get", "GET", 700, params, null);
        assertTrue(host.expect("complete", 700).res.containsKey("response"));
        params.put("userId", "9999");
        // 9999 is unknown, so action 701 ends in an error.
        renren.customerProtocol("https://api.renren.com/v2/user/get", "GET", 701, params, null);
        host.expect("error", 701);
    }

    @Test
    public void missingAccountIsAnError() throws Exception {
        // A token with no user id; the error text is matched exactly as the platform produces it.
        renren.getDb().putToken("a-token-without-its-user");
        renren.listFriend(10, 0, null);
        assertEquals("Doban account id is null", host.expect("error", Platform.ACTION_GETTING_FRIEND_LIST).error.getMessage());
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        host.authorize(renren);
        renren.followFriend("3002");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        renren.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        // Types 10 and 11 are not served and return null, unlike type 2 in the friend test.
        assertNull(renren.getFriendship(11, 10, 0, null));
        assertNull(renren.getFriendship(10, 10, 0, null));
    }
}
