/*
 * Drives the Reply screen under Robolectric against a local GameServer. Each test has
 * SDKManager.OpenReply start the screen, builds it from the started intent, fills the message and
 * presses post. It then checks what the server stored and the RefreshFloor message recorded for
 * Unity. For the upload tests, a second HTTP server holds the image answer until a latch is
 * counted down, so the back key, cancel and a second post can be tried mid-upload.
 */
package com.Zalvovel.WOOOH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Zalvovel.WOOOH.server.GameServer;
import com.Zalvovel.WOOOH.tools.UploadFile;
import com.Zalvovel.WOOOH.tools.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The reply screen as Unity opens it and a user uses it. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    private SDKManager manager;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        manager = TestSupport.startSDKManager(server);
        // Registers NewTopicTest.Gallery under the authority test.gallery, so content URIs under
        // that authority resolve to it.
        Robolectric.setupContentProvider(NewTopicTest.Gallery.class, "test.gallery");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * An empty floorId also sends an empty floor user id, while any other floor sends u3, which
     * the floor test later finds as fuId. The screen is taken through setup, so it is resumed on
     * return.
     */
    private Reply open(int type, String floorId, String packet) {
        manager.OpenReply("u2", "1", "u1", floorId, floorId.isEmpty() ? "" : "u3", type, "dev2", "cid2", packet);
        return Robolectric.buildActivity(Reply.class, shadowOf(manager).getNextStartedActivity()).setup().get();
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, so the test sees its
     * result.
     */
    private static void clickLatestAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typeOneIsShortTextWithoutPictures() throws Exception {
        Reply screen = open(1, "", "");
        assertEquals(View.GONE, screen.findViewById(R.id.ImageLayout).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ReplyBtnImgLoad).getVisibility());
        EditText message = (EditText) screen.findViewById(R.id.EditorNTMessage);
        // Of the 200 characters typed, the field keeps 140.
        message.setText(new String(new char[200]).replace('\0', 'a'));
        assertEquals(140, message.getText().length());

        // Blank text is refused with an alert. It is not sent either, since the first stored reply
        // below is the later nice post.
        message.setText("   ");
        screen.findViewById(R.id.BtnNTPost).performClick();
        assertEquals("请输入内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        message.setText("nice post");
        screen.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> TestSupport.unity("RefreshFloor") != null);
        // Here the third field is 0 and the last is -1, with no picture and an empty packet. The
        // floor test, with one picture and packet 3, gets 1 and 3 in those places.
        assertEquals("1_10_0_-1", TestSupport.unity("RefreshFloor"));
        assertEquals("34", server.replies.get(0).get("ty"));
        assertEquals("nice post", server.replies.get(0).get("text"));
        assertFalse(server.replies.get(0).containsKey("fId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void typeZeroSendsPicturesAndTheFloor() throws Exception {
        // a topic with gold, so that the reply picks a red packet
        server.topics.add(new java.util.HashMap<String, String>(java.util.Collections.singletonMap("gold", "2")));
        Reply screen = open(0, "7", "3");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ReplyBtnImgLoad).getVisibility());
        EditText message = (EditText) screen.findViewById(R.id.EditorNTMessage);
        message.setText(new String(new char[200]).replace('\0', 'a'));
        assertEquals(200, message.getText().length());

        NewTopicTest.assertButtonsFit(screen, R.id.ReplyBtnImgLoad, R.id.ReplyBtnImgTake, R.id.imgBtnImgTips);
        NewTopicTest.pickFromAlbum(screen, R.id.ReplyBtnImgLoad, TestSupport.jpeg(new File(screen.getFilesDir(), "r.jpg"), 640, 480));
        TestSupport.waitFor(() -> ((LinearLayout) screen.findViewById(R.id.ShowImageLinear)).getChildCount() == 1);
        // The text is emptied on purpose: with a picture attached the post still goes through, as
        // the stored reply and the single RefreshFloor below show.
        message.setText("");
        screen.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> TestSupport.unity("RefreshFloor") != null);
        assertEquals("1_10_1_3", TestSupport.unity("RefreshFloor"));
        assertEquals(1, TestSupport.unityCount("RefreshFloor"));
        assertEquals("7", server.replies.get(0).get("fId"));
        assertEquals("u3", server.replies.get(0).get("fuId"));
        assertEquals("3", server.replies.get(0).get("my"));
        assertEquals(1, server.images.size());
    }

    /**
     * Leaves a type 0 reply mid-upload. The image address points at a held server while the post
     * address stays the game server's; a picture is picked and posted, and the method returns once
     * the progress dialog shows. The upload answers only after release counts down.
     */
    private Reply startHeldUpload(CountDownLatch release) throws Exception {
        HttpServer held = TestSupport.heldUpload(release);
        manager.SetUrl("http://127.0.0.1:" + held.getAddress().getPort() + "/", server.postUrl(), "");
        Reply screen = open(0, "", "");
        NewTopicTest.pickFromAlbum(screen, R.id.ReplyBtnImgLoad, TestSupport.jpeg(new File(screen.getFilesDir(), "h.jpg"), 100, 100));
        TestSupport.waitFor(() -> ((LinearLayout) screen.findViewById(R.id.ShowImageLinear)).getChildCount() == 1);
        ((EditText) screen.findViewById(R.id.EditorNTMessage)).setText("held reply");
        screen.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void backKeyDuringUploadAsksAndConfirmingStopsIt() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Reply screen = startHeldUpload(release);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("确定放弃此次上传", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        assertFalse(UploadFile.isUpload);
        release.countDown();
        // The pause gives the held server time to answer, and the upload thread time to react,
        // before the looper runs what was posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.replies.isEmpty());
        assertEquals(null, TestSupport.unity("RefreshFloor"));
    }

    /**
     * Cancelling the progress dialog clears isUpload while the question is open. Declining sets it
     * back, and the released upload then completes the reply.
     */
    @Test
    public void cancelledUploadResumes() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Reply screen = startHeldUpload(release);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定放弃此次发布吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(UploadFile.isUpload);
        clickLatestAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(UploadFile.isUpload);
        release.countDown();
        TestSupport.waitFor(() -> TestSupport.unity("RefreshFloor") != null);
        assertEquals("held reply", server.replies.get(0).get("text"));
        assertTrue(screen.isFinishing());
    }

    /**
     * The second post opens a second request to the same held server. One countDown frees both,
     * since a latch at zero no longer blocks.
     */
    @Test
    public void abandonedUploadLetsTheUserSendAgain() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Reply screen = startHeldUpload(release);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        clickLatestAlert(AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        release.countDown();
        TestSupport.waitFor(() -> TestSupport.unity("RefreshFloor") != null);
        // This leaves time for the abandoned first upload's late answer; the counts below show it
        // adds no second reply or RefreshFloor.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestSupport.unityCount("RefreshFloor"));
        assertEquals(1, server.replies.size());
    }
}
