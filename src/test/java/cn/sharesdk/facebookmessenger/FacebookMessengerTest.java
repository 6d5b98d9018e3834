/*
 * Exercises the Facebook Messenger platform under Robolectric, where shares are handed to the
 * Messenger app as ACTION_SEND intents. The tests check those intents and the callbacks read
 * through host.expect. The app counts as present only once installMessenger has put a package
 * named com.facebook.orca into the shadow package manager. send runs the page the platform starts
 * and captures the intent that page launches. It checks the fields every share must carry, then
 * returns the intent for type-specific checks.
 */
package cn.sharesdk.facebookmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import com.mob.tools.FakeActivityHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class FacebookMessengerTest {
    private Host host;
    private Platform messenger;

    @Before
    public void setUp() throws Exception {
        // Reset before the Host is built, so the MessengerShareManager singleton does not carry
        // over between tests.
        Host.resetSingleton(MessengerShareManager.class);
        host = new Host(new PlatformServices());
        messenger = host.platform("FacebookMessenger", "AppId", "fb-app-1");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    private void installMessenger() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.orca";
        // With this package installed, authorize completes; without it, isClientValid is false and
        // authorize fails.
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    /** Shares, runs the page the plug-in shows, and returns what it sent to Messenger. */
    private Intent send(FacebookMessenger.ShareParams sp) throws Exception {
        messenger.share(sp);
        // The platform launches a page, and building it with the next started intent runs it; the
        // intent that page starts in turn is the one sent to Messenger.
        Activity page = Robolectric.buildActivity(FakeActivityHost.class, host.nextStarted()).setup().get();
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("fb-app-1", sent.getStringExtra("com.facebook.orca.extra.APPLICATION_ID"));
        // The complete callback returns the ShareParams that were passed in, compared with equals.
        assertEquals(sp, host.expect("complete", Platform.ACTION_SHARE).res.get("ShareParams"));
        return sent;
    }

    private File file(String name) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        return file;
    }

    @Test
    public void authorizeNeedsTheClient() throws Exception {
        // With no Messenger package installed, the client is invalid, authorize fails with
        // FacebookMessengerClientNotExistException, and a share also ends in an error.
        assertTrue(!messenger.isClientValid());
        messenger.authorize();
        assertTrue(host.expect("error", Platform.ACTION_AUTHORIZING).error instanceof FacebookMessengerClientNotExistException);
        messenger.share(new FacebookMessenger.ShareParams());
        host.expect("error", Platform.ACTION_SHARE);
    }

    @Test
    public void shareAnImageFromAPathOrAUrl() throws Exception {
        installMessenger();
        FacebookMessenger.ShareParams local = new FacebookMessenger.ShareParams();
        File image = file("m.jpg");
        local.setImagePath(image.getPath());
        Intent sent = send(local);
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share record's e list keeps the local image path.
        assertEquals(image.getPath(), messenger.getShareRecord().e.get(0));

        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/i.jpg", ex -> {
            // The declared length 3 matches the three bytes written, and the download is later
            // checked for that same size.
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[] { 9, 9, 9 });
            ex.close();
        });
        images.start();
        System.clearProperty("sharesdk.services");
        FacebookMessenger.ShareParams remote = new FacebookMessenger.ShareParams();
        remote.setImageUrl("http://127.0.0.1:" + images.getAddress().getPort() + "/i.jpg");
        // For an image URL the stream is a local file downloaded from the server, not the URL
        // itself.
        Uri downloaded = send(remote).getParcelableExtra(Intent.EXTRA_STREAM);
        images.stop(0);
        assertEquals(3, new File(downloaded.getPath()).length());
    }

    @Test
    public void shareAVideoOrAnAudioFile() throws Exception {
        installMessenger();
        FacebookMessenger.ShareParams video = new FacebookMessenger.ShareParams();
        video.setFilePath(file("v.mp4").getPath());
        video.setShareType(Platform.SHARE_VIDEO);
        assertEquals("video/*", send(video).getType());
        FacebookMessenger.ShareParams audio = new FacebookMessenger.ShareParams();
        audio.setFilePath(file("a.mp3").getPath());
        assertEquals("audio/*", send(audio).getType());
    }

    @Test
    public void authorizeWithTheClientMissingParametersAndUnsupportedActions() throws Exception {
        installMessenger();
        messenger.authorize();
        host.expect("complete", Platform.ACTION_AUTHORIZING);
        // Empty ShareParams have no image and no filePath, which leads to this exact error
        // message.
        messenger.share(new FacebookMessenger.ShareParams());
        assertEquals("The params of image or filePath are missing!", host.expect("error", Platform.ACTION_SHARE).error.getMessage());
        messenger.followFriend("x");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        messenger.listFriend(1, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        messenger.getTimeLine(1, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        messenger.showUser(null);
        host.expect("cancel", Platform.ACTION_USER_INFOR);
        // The custom request is cancelled under its own action code 700, and getFriendship returns
        // null directly.
        messenger.customerProtocol("http://example.org", "GET", 700, null, null);
        host.expect("cancel", 700);
        assertNull(messenger.getFriendship(2, 1, 0, null));
    }
}
