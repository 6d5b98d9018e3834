/*
 * Exercises the Evernote platform under Robolectric through a Host built on PlatformServices,
 * checking each asynchronous outcome with host.expect by callback kind and action code. Every test
 * starts with a platform set to sandbox hosting with ShareByAppClient "false"; shareThroughTheApp
 * replaces it with one that has app sharing on. Authorization goes either through host.authorize
 * or through openAuthorizePage followed by signIn, whose boolean selects a refused sign-in. The
 * services are stopped after each test.
 */
package cn.sharesdk.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import com.mob.tools.FakeActivityHost;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class EvernoteTest {
    private Host host;
    private Platform evernote;

    @Before
    public void setUp() throws Exception {
        // Reset before the Host and platform are built, so this test does not start from an
        // EvernoteClient singleton left by an earlier test.
        Host.resetSingleton(EvernoteClient.class);
        host = new Host(new PlatformServices());
        // ShareByAppClient "false" keeps shares on the note-store path; only shareThroughTheApp
        // turns it on.
        evernote = platform("false");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    /**
     * Keys and values alternate: ConsumerKey, ConsumerSecret, HostType and ShareByAppClient, each
     * followed by its setting, and byApp is passed as a string.
     */
    private Platform platform(String byApp) {
        return host.platform("Evernote", "ConsumerKey", "evernote-key", "ConsumerSecret", "evernote-secret",
                "HostType", "sandbox", "ShareByAppClient", byApp);
    }

    /**
     * Only for shares that should succeed; failures are checked with host.expect directly, as for
     * the untitled note.
     */
    private HashMap<String, Object> share(Evernote.ShareParams sp) throws Exception {
        evernote.share(sp);
        return host.expect("complete", Platform.ACTION_SHARE).res;
    }

    @Test
    public void authorizeStoresTokenAndNoteStore() throws Exception {
        host.authorize(evernote);
        assertTrue(evernote.getDb().getToken().length() > 0);
        // The user id and note-store URL are stored by authorization itself, before any showUser
        // call.
        assertEquals("4001", evernote.getDb().getUserId());
        assertEquals("https://sandbox.evernote.com/shard/s1/notestore", evernote.getDb().get("notestoreUrl"));
    }

    @Test
    public void refusedSignInIsACancel() throws Exception {
        evernote.authorize();
        // true makes signIn refuse; Evernote reports that refusal as a cancel, while KaiXin
        // reports the same refusal as an error.
        host.signIn(host.openAuthorizePage(), true);
        host.expect("cancel", Platform.ACTION_AUTHORIZING);
    }

    @Test
    public void ownAndPublicUserInfo() throws Exception {
        host.authorize(evernote);
        // null means the signed-in user; this call also stores the nickname in the Db, which the
        // next assertion reads.
        evernote.showUser(null);
        assertEquals("Evernote Demo", host.expect("complete", Platform.ACTION_USER_INFOR).res.get("name"));
        assertEquals("en_demo", evernote.getDb().get("nickname"));
        evernote.showUser("en_demo");
        assertEquals("en_demo", host.expect("complete", Platform.ACTION_USER_INFOR).res.get("username"));
        // An unknown name reaches the error callback, and the message carries the EDAM exception
        // code.
        evernote.showUser("nobody");
        assertTrue(host.expect("error", Platform.ACTION_USER_INFOR).error.getMessage().contains("EDAM exception 1"));
    }

    @Test
    public void shareNotesWithTextImageAndNotebooks() throws Exception {
        // sharing before signing in signs in first, then writes the note to the note store
        Evernote.ShareParams text = new Evernote.ShareParams();
        text.setTitle("Plain");
        text.setText("just text");
        evernote.share(text);
        // The share waits on this sign-in, which is why its result is expected only after it.
        host.signIn(host.openAuthorizePage(), false);
        HashMap<String, Object> note = host.expect("complete", Platform.ACTION_SHARE).res;
        // No notebook was set, so the note lands in nb-1; the share record's a field holds the new
        // note's guid.
        assertEquals("nb-1", note.get("notebookGuid"));
        assertEquals(note.get("guid"), evernote.getShareRecord().a);

        File image = new File(host.app.getFilesDir(), "e.png");
        Files.write(image.toPath(), new byte[] { 1, 2, 3, 4, 5 });
        Evernote.ShareParams withImage = new Evernote.ShareParams();
        withImage.setTitle("Picture");
        withImage.setText("with an image");
        withImage.setImagePath(image.getPath());
        // Naming the existing First Notebook resolves to the same nb-1, and the tags come back as
        // a tagNames list in the order given.
        withImage.setNotebook("First Notebook");
        withImage.setTags(new String[] { "trip", "photo" });
        HashMap<String, Object> pictured = share(withImage);
        assertEquals("nb-1", pictured.get("notebookGuid"));
        assertEquals(java.util.Arrays.asList("trip", "photo"), pictured.get("tagNames"));

        Evernote.ShareParams inNew = new Evernote.ShareParams();
        inNew.setTitle("Elsewhere");
        inNew.setText("a new notebook");
        // An unknown notebook name gets a newly created notebook, nb-2.
        inNew.setNotebook("Travel");
        assertEquals("nb-2", share(inNew).get("notebookGuid"));

        Evernote.ShareParams untitled = new Evernote.ShareParams();
        untitled.setText("no title");
        // Without a title the note is rejected, and the error message names Note.title.
        evernote.share(untitled);
        assertTrue(host.expect("error", Platform.ACTION_SHARE).error.getMessage().contains("Note.title"));
    }

    /** Installs the Evernote app, shares through it, and answers as the app would. */
    private Intent shareThroughTheApp(int answer) throws Exception {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.evernote";
        app.activityInfo.name = "com.evernote.NewNoteActivity";
        // Registers an activity for the CREATE_NEW_NOTE action so the package manager can resolve
        // it, which is what lets the platform find the Evernote app.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent("com.evernote.action.CREATE_NEW_NOTE"), app);
        // Rebuilt after the app is registered and with ShareByAppClient on; the field is replaced,
        // so later calls in the test use this instance.
        evernote = platform("true");
        Evernote.ShareParams sp = new Evernote.ShareParams();
        sp.setTitle("By the app");
        sp.setText("handed to Evernote");
        sp.setTags(new String[] { "app" });
        evernote.share(sp);
        // The platform starts its own page; building a FakeActivityHost from that started intent
        // runs the page, so its startActivityForResult request can be captured.
        Activity page = Robolectric.buildActivity(FakeActivityHost.class, host.nextStarted()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The answer goes back as the result code with no data: RESULT_OK is a success, and
        // RESULT_FIRST_USER is the app failing.
        shadowOf(page).receiveResult(request.intent, answer, null);
        return request.intent;
    }

    @Test
    public void shareThroughTheEvernoteApp() throws Exception {
        Intent sent = shareThroughTheApp(Activity.RESULT_OK);
        assertEquals("com.evernote.action.CREATE_NEW_NOTE", sent.getAction());
        assertEquals("By the app", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("handed to Evernote", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("app", sent.getStringArrayListExtra("TAG_NAME_LIST").get(0));
        // On success through the app, the result map carries the original ShareParams rather than
        // a note.
        assertTrue(host.expect("complete", Platform.ACTION_SHARE).res.containsKey("ShareParams"));
    }

    @Test
    public void theAppsErrorFallsBackToTheWebShare() throws Exception {
        // Signed in first, because after the app fails the note is written through the web note
        // store.
        host.authorize(evernote);
        shareThroughTheApp(Activity.RESULT_FIRST_USER);
        // The fallback result is a note whose title is the one that was handed to the app.
        assertEquals("By the app", host.expect("complete", Platform.ACTION_SHARE).res.get("title"));
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        host.authorize(evernote);
        evernote.followFriend("someone");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        evernote.listFriend(10, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        evernote.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        // A custom request is also turned down with a cancel, reported under the caller's action
        // code 700.
        evernote.customerProtocol("https://sandbox.evernote.com/edam/note", "POST", 700, null, null);
        host.expect("cancel", 700);
        // getFriendship returns its result directly rather than through a callback, and here that
        // result is null.
        assertNull(evernote.getFriendship(2, 10, 0, null));
    }
}
