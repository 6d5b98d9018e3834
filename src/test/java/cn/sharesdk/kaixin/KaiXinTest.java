/*
 * Exercises the KaiXin platform under Robolectric through a Host on PlatformServices. After
 * host.authorize, the tests read user info, friends and followings pages, share records with and
 * without an image, and make custom GET and POST calls. Results arrive through host.expect, except
 * for getFriendship, which returns directly. User info is checked both in the result map and in
 * what the platform stores in its Db. There, dates are kept as the string form of R.strToDate, and
 * education and work as JSON array strings.
 */
package cn.sharesdk.kaixin;

import static org.junit.Assert.assertEquals;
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
public class KaiXinTest {
    private Host host;
    private Platform kaixin;

    @Before
    public void setUp() throws Exception {
        // Reset before the Host is built, so KaixinApi's singleton does not carry over between
        // tests.
        Host.resetSingleton(KaixinApi.class);
        host = new Host(new PlatformServices());
        kaixin = host.platform("KaiXin", "AppKey", "kaixin-key", "RedirectUri", "http://redirect.example/kaixin");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    /**
     * Text and image path are passed as given; a null path shares text only.
     */
    private HashMap<String, Object> share(String text, String imagePath) throws Exception {
        KaiXin.ShareParams sp = new KaiXin.ShareParams();
        sp.setText(text);
        sp.setImagePath(imagePath);
        kaixin.share(sp);
        return host.expect("complete", Platform.ACTION_SHARE).res;
    }

    @Test
    public void authorizeStoresTokenAndExpiry() throws Exception {
        host.authorize(kaixin);
        assertTrue(kaixin.getDb().getToken().length() > 0);
        assertTrue(kaixin.getDb().get("refresh_token").length() > 0);
        // A token, a refresh_token in the Db and a valid auth state all come from the single
        // authorize.
        assertTrue(kaixin.isAuthValid());
    }

    @Test
    public void refusedSignInIsAnError() throws Exception {
        kaixin.authorize();
        // true makes signIn refuse; KaiXin reports that as an error rather than Evernote's cancel,
        // and no token is stored.
        host.signIn(host.openAuthorizePage(), true);
        host.expect("error", Platform.ACTION_AUTHORIZING);
        assertNull(kaixin.getDb().getToken());
    }

    @Test
    public void ownAndOthersUserInfo() throws Exception {
        host.authorize(kaixin);
        kaixin.showUser(null);
        assertEquals("Kai Demo", host.expect("complete", Platform.ACTION_USER_INFOR).res.get("name"));
        assertEquals("1001", kaixin.getDb().getUserId());
        assertEquals("Kai Demo", kaixin.getDb().get("nickname"));
        // The birthday is stored as the decimal string of R.strToDate for that date, so both sides
        // use the same conversion.
        assertEquals(String.valueOf(R.strToDate("1985-3-12 00:00:00")), kaixin.getDb().get("birthday"));
        assertEquals("Demo University", new JSONArray(kaixin.getDb().get("educationJSONArrayStr")).getJSONObject(0).get("school"));
        // start_date stays the number 201003 inside the stored work JSON.
        assertEquals(201003, new JSONArray(kaixin.getDb().get("workJSONArrayStr")).getJSONObject(0).get("start_date"));

        kaixin.showUser("1002");
        HashMap<String, Object> other = host.expect("complete", Platform.ACTION_USER_INFOR).res;
        assertEquals("Friend One", ((HashMap<String, Object>) ((ArrayList<Object>) other.get("users")).get(0)).get("name"));
        // Fetching another user's info leaves the stored user id at 1001.
        assertEquals("1001", kaixin.getDb().getUserId());
    }

    @Test
    public void friendListAndFollowingsPage() throws Exception {
        host.authorize(kaixin);
        // The arguments are a count and a page: with three friends and two per page, page 1 holds
        // one.
        kaixin.listFriend(2, 1, null);
        HashMap<String, Object> friends = host.expect("complete", Platform.ACTION_GETTING_FRIEND_LIST).res;
        assertEquals(3, friends.get("total"));
        assertEquals(1, ((ArrayList<?>) friends.get("users")).size()); // the second page of two

        // A followings page is typed FOLLOWING, and its nextCursor is compared as a whole string:
        // 3_true here and 2_false for page 0.
        HashMap<String, Object> page = kaixin.getFriendship(2, 2, 1, null);
        assertEquals("FOLLOWING", page.get("type"));
        assertEquals("3_true", page.get("nextCursor"));
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) page.get("list");
        assertEquals("1003", list.get(0).get("snsuid"));
        assertEquals(String.valueOf(R.strToDate("1992-11-2 00:00:00")), list.get(1).get("birthday"));
        assertEquals("2_false", kaixin.getFriendship(2, 2, 0, null).get("nextCursor"));
    }

    @Test
    public void shareARecordWithAndWithoutImage() throws Exception {
        host.authorize(kaixin);
        HashMap<String, Object> text = share("Hello KaiXin", null);
        HashMap<String, Object> latest = (HashMap<String, Object>) ((ArrayList<Object>) text.get("data")).get(0);
        assertEquals("Hello KaiXin", ((HashMap<String, Object>) latest.get("main")).get("content"));
        assertEquals("1", kaixin.getShareRecord().a);
        // A text-only record leaves the share record's d list empty, and the record id goes in a.
        assertTrue(kaixin.getShareRecord().d.isEmpty());

        File image = new File(host.app.getFilesDir(), "k.jpg");
        Files.write(image.toPath(), new byte[] { 1, 2, 3 });
        share("With a picture", image.getPath());
        assertEquals("2", kaixin.getShareRecord().a);
        // With a picture the d list holds its URL, and the record id moves on to 2.
        assertEquals("https://api.kaixin001.com/pic/2.jpg", kaixin.getShareRecord().d.get(0));
    }

    @Test
    public void customGetAndPost() throws Exception {
        host.authorize(kaixin);
        // The lowercase method name get is accepted.
        kaixin.customerProtocol("https://api.kaixin001.com/users/me.json", "get", 700, new HashMap<String, Object>(), null);
        assertEquals("Kai Demo", host.expect("complete", 700).res.get("name"));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("content", "posted by a custom call");
        kaixin.customerProtocol("https://api.kaixin001.com/records/add.json", "POST", 701, params, null);
        // The POST result carries the new record's rid.
        assertEquals("1", host.expect("complete", 701).res.get("rid"));
    }

    @Test
    public void mistakesTheCodeChecks() throws Exception {
        host.authorize(kaixin);
        kaixin.share(new KaiXin.ShareParams());
        assertEquals("Share text should not be empty or null!", host.expect("error", Platform.ACTION_SHARE).error.getMessage());
        // a token the service no longer knows
        kaixin.getDb().putToken("stale");
        kaixin.showUser(null);
        host.expect("error", Platform.ACTION_USER_INFOR);
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        host.authorize(kaixin);
        kaixin.followFriend("1002");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        kaixin.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        // Only the first argument differs from the getFriendship calls that return a page, and
        // both 11 and 10 give null.
        assertNull(kaixin.getFriendship(11, 10, 0, null));
        assertNull(kaixin.getFriendship(10, 10, 0, null));
    }
}
