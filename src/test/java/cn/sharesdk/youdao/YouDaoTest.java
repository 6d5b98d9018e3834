/*
 * Exercises the YouDao note platform against PlatformServices. Authorizing exchanges the sign-in
 * for a token, and a refused sign-in is an access_denied error. Sharing creates a note whose path
 * joins its notebook and a number that keeps counting across notebooks. A local image is uploaded
 * first, and its download URL is written into the params and the share record. showUser stores the
 * id, the nickname and a registration time; custom GET and POST calls report under their own
 * action codes, and list, timeline and follow report a cancel.
 */
package cn.sharesdk.youdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class YouDaoTest {
    private Host host;
    private Platform youdao;

    @Before
    public void setUp() throws Exception {
        Host.resetSingleton(YouDaoApi.class);
        host = new Host(new PlatformServices());
        // Besides key and secret, YouDao is given a RedirectUri and a HostType of product.
        youdao = host.platform("YouDao", "ConsumerKey", "youdao-key", "ConsumerSecret", "youdao-secret",
                "RedirectUri", "http://redirect.example/youdao", "HostType", "product");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    @Test
    public void authorizeExchangesTheCodeForAToken() throws Exception {
        host.authorize(youdao);
        assertTrue(youdao.getDb().getToken().length() > 0);
    }

    @Test
    public void refusedSignInIsAnError() throws Exception {
        youdao.authorize();
        host.signIn(host.openAuthorizePage(), true);
        // The error message is the OAuth error code itself.
        assertEquals("access_denied", host.expect("error", Platform.ACTION_AUTHORIZING).error.getMessage());
        assertNull(youdao.getDb().getToken());
    }

    @Test
    public void shareANoteWithTextAndWithALocalImage() throws Exception {
        host.authorize(youdao);
        YouDao.ShareParams sp = new YouDao.ShareParams();
        sp.setTitle("A note");
        sp.setText("note text");
        sp.setAddress("Writer");
        // No notebook is set, so the note lands in default as note 1.
        youdao.share(sp);
        assertEquals("/default/1", host.expect("complete", Platform.ACTION_SHARE).res.get("path"));

        File image = new File(host.app.getFilesDir(), "y.jpg");
        Files.write(image.toPath(), new byte[] { 9, 8, 7 });
        YouDao.ShareParams withImage = new YouDao.ShareParams();
        withImage.setText("with a picture");
        withImage.setImagePath(image.getPath());
        withImage.setNotebook("travel");
        // Notebook travel plus an image path: the image is uploaded before the note, which becomes
        // note 2.
        youdao.share(withImage);
        assertEquals("/travel/2", host.expect("complete", Platform.ACTION_SHARE).res.get("path"));
        String uploaded = "https://note.youdao.com/yws/open/resource/download/1";
        // Share writes the uploaded image's URL back into the same ShareParams object.
        assertEquals(uploaded, withImage.getImageUrl());
        assertEquals(uploaded, youdao.getShareRecord().d.get(0));
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        host.authorize(youdao);
        youdao.share(new YouDao.ShareParams());
        // Empty params have no text, so the share fails before any note is made.
        assertEquals("Share content is null", host.expect("error", Platform.ACTION_SHARE).error.getMessage());
    }

    @Test
    public void ownUserInfoIsStored() throws Exception {
        host.authorize(youdao);
        youdao.showUser(null);
        host.expect("complete", Platform.ACTION_USER_INFOR);
        assertEquals("youdao_demo", youdao.getDb().getUserId());
        assertEquals("Demo Writer", youdao.getDb().get("nickname"));
        // snsregat holds a millisecond timestamp as a string.
        assertEquals("1420070400000", youdao.getDb().get("snsregat"));
    }

    @Test
    public void customGetAndPost() throws Exception {
        host.authorize(youdao);
        // Params may be null for GET; the response map holds the user name under user.
        youdao.customerProtocol("https://note.youdao.com/yws/open/user/get.json", "GET", 700, null, null);
        assertEquals("Demo Writer", host.expect("complete", 700).res.get("user"));
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("title", "custom");
        fields.put("content", "made by a custom call");
        // The POST fields create a note; as the first note of this test its path is /default/1.
        youdao.customerProtocol("https://note.youdao.com/yws/open/note/create.json", "POST", 701, fields, null);
        assertEquals("/default/1", host.expect("complete", 701).res.get("path"));
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        host.authorize(youdao);
        youdao.listFriend(10, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        youdao.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        youdao.followFriend("someone");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        // getFriendship returns null instead of raising an event.
        assertNull(youdao.getFriendship(2, 10, 0, null));
    }
}
