/*
 * Drives the NewTopic post screen under Robolectric, with a local GameServer and the Gallery
 * provider registered under two authorities. Tests open the screen through SDKManager.OpenNewTopic
 * and check what it shows, what it posts to the server and the Unity messages TestSupport records.
 * Helpers open the screen for a forum id, a draft JSON and a gold balance, play an album pick, and
 * read alerts and previews. Pictures are tracked in Util's static lists and maps, which the tests
 * read directly; picture work runs off the main thread, so tests poll with TestSupport.waitFor.
 */
package com.Zalvovel.WOOOH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Zalvovel.WOOOH.server.GameServer;
import com.Zalvovel.WOOOH.tools.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The new-post screen as Unity opens it and a user uses it. */
@RunWith(RobolectricTestRunner.class)
public class NewTopicTest {
    /**
     * The device's media provider: answers the picked image's file path, and takes the camera's
     * output file when the system turns it into a content Uri.
     */
    public static class Gallery extends QueryProvider {
        /**
         * File path the query hands back for any picked image; set before each pick.
         */
        static String path;
        /**
         * The arg of the last call, which the camera flow uses as the path of its output file.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path passed in; the returned Uri is the same for every call.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query answers one row, the current path under the DATA column, whatever Uri is
            // asked.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }
    }

    private SDKManager manager;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        // Manager bound to this server; open reads the activities it starts.
        manager = TestSupport.startSDKManager(server);
        // One class under both test.gallery, the authority of the picked Uri, and the MediaStore
        // authority, so both picks and camera output resolve through it.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NewTopic open(String fid, String history, String gold) {
        // Tests vary only fid, the draft JSON in history and the gold balance; the fixed ids such
        // as u1, dev1 and cid1 reappear in the posted topic.
        manager.OpenNewTopic("1", "u1", "s1", "img1", fid, "dev1", "cid1", history, gold, "");
        // OpenNewTopic only starts an intent; building the activity from it runs the screen's
        // lifecycle up to visible.
        return Robolectric.buildActivity(NewTopic.class, shadowOf(manager).getNextStartedActivity()).setup().get();
    }

    private static String alertMessage() {
        // Reads the latest alert, so each check sees the dialog that the last action raised.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static int previews(Activity screen) {
        // Number of preview frames in the image strip, one per added picture.
        return ((LinearLayout) screen.findViewById(R.id.ShowImageLinear)).getChildCount();
    }

    /** Plays the gallery: the user picks a JPEG from the album. */
    static void pickFromAlbum(Activity screen, int button, File image) throws Exception {
        // Set before the click, since the screen resolves the picked Uri through the Gallery
        // query.
        Gallery.path = image.getPath();
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));
    }

    /** On a phone 320dp wide, each button shows whole, its word unsqueezed, inside the screen. */
    static void assertButtonsFit(Activity screen, int... buttons) {
        for (int id : buttons) {
            View button = screen.findViewById(id);
            // A width equal to the background's intrinsic width means the button was not squeezed;
            // the right-edge check keeps it inside its parent.
            assertEquals(button.getBackground().getIntrinsicWidth(), button.getWidth());
            assertTrue(button.getRight() <= ((View) button.getParent()).getWidth());
        }
    }

    @Test
    public void titleAndTextRules() {
        NewTopic screen = open("1", "", "0");
        assertEquals("发帖", ((TextView) screen.findViewById(R.id.textNTTitle)).getText().toString());
        screen.findViewById(R.id.BtnNTPost).performClick();
        assertEquals("请输入标题", alertMessage());

        // A title of spaces counts as empty.
        type(screen, R.id.EditorNTTitle, "   ");
        screen.findViewById(R.id.BtnNTPost).performClick();
        assertEquals("请输入标题", alertMessage());

        type(screen, R.id.EditorNTTitle, "Title");
        type(screen, R.id.EditorNTMessage, "too short");
        screen.findViewById(R.id.BtnNTPost).performClick();
        // A short message with no picture is refused, and nothing reaches the server.
        assertEquals("请输入15字以上内容或上传图片", alertMessage());
        assertTrue(server.topics.isEmpty());

        // a title over 20 characters is refused and not posted
        type(screen, R.id.EditorNTTitle, "123456789012345678901");
        type(screen, R.id.EditorNTMessage, "a message long enough to be posted");
        // mThread is static; keeping its earlier value shows that the refused post started no new
        // send thread.
        Thread sender = NewTopic.mThread;
        screen.findViewById(R.id.BtnNTPost).performClick();
        assertEquals("标题不可以超过20字", alertMessage());
        assertTrue("no send started", NewTopic.mThread == sender);

        // the title's IME action (no key event) is taken without a crash
        ((EditText) screen.findViewById(R.id.EditorNTTitle)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);

        // emoji are refused as input
        type(screen, R.id.EditorNTMessage, "smile \uD83D\uDE00");
        // Text with an emoji is rejected whole: even the plain part before it is not kept.
        assertEquals("", ((EditText) screen.findViewById(R.id.EditorNTMessage)).getText().toString());
    }

    @Test
    public void addPicturesFromAlbumAndCameraThenDeleteOne() throws Exception {
        NewTopic screen = open("1", "", "0");
        pickFromAlbum(screen, R.id.imgBtnLoadImages, TestSupport.jpeg(new File(screen.getFilesDir(), "a.JPEG"), 800, 600));
        // The picture is processed off the main thread, so the test polls until its preview
        // appears.
        TestSupport.waitFor(() -> previews(screen) == 1);
        assertEquals(1, Util.imageUrls.size());
        // The height is stored as a string, keyed by the picture's entry in imageUrls.
        assertEquals("420", Util.imageH.get(Util.imageUrls.get(0)));

        // the camera writes where the screen asked, and returns no data
        screen.findViewById(R.id.imgBtnLoadCameras).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera's output file came through the provider call, whose arg Gallery recorded; it
        // lies under a WOOOH folder.
        assertTrue(Gallery.scanned.contains("/WOOOH/"));
        // The test writes the JPEG itself, as a camera would, before returning the result.
        TestSupport.jpeg(new File(Gallery.scanned), 300, 200);
        // Null data: the screen must use the file it chose, not the result intent.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> previews(screen) == 2);
        assertEquals(2, Util.imageUrls.size());

        // the delete button of the first preview takes it off the screen and out of the upload
        String second = Util.imageUrls.get(1);
        FrameLayout first = (FrameLayout) ((LinearLayout) screen.findViewById(R.id.ShowImageLinear)).getChildAt(0);
        // Child 1 of a preview frame is its delete button.
        first.getChildAt(1).performClick();
        assertEquals(1, previews(screen));
        assertEquals(1, Util.imageUrls.size());
        // Removal keeps the others in order, so the second picture moves to index 0; the height
        // and thumbnail collections shrink with it.
        assertEquals(second, Util.imageUrls.get(0));
        assertEquals(1, Util.imageH.size());
        assertEquals(1, Util.thumbnailurls.size());
    }

    @Test
    public void tooTallPictureIsRefused() throws Exception {
        NewTopic screen = open("1", "", "0");
        // A height of 4100 is over the 4000 limit, though the width is only 100.
        pickFromAlbum(screen, R.id.imgBtnLoadImages, TestSupport.jpeg(new File(screen.getFilesDir(), "tall.jpg"), 100, 4100));
        // Waits until the progress dialog gives way to the refusal alert.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("图片高度过高，宽高不要超过4000", alertMessage());
        assertEquals(0, previews(screen));
        assertTrue(Util.imageUrls.isEmpty());
    }

    @Test
    public void redPacketChecksTheBalanceAndSendsTheAmountAsGold() throws Exception {
        NewTopic screen = open("1", "", "100");
        screen.findViewById(R.id.imgBtnredpacket).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) dialog.findViewById(R.id.MoneyNumText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editMoneyInput)).setText("12345678901");
        dialog.findViewById(R.id.imgBtnRedPacketEnter).performClick();
        assertEquals("当前余额不足，请修改数额或充值后再来~",
                ((TextView) dialog.findViewById(R.id.redpacketWarnText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editMoneyInput)).setText("500");
        dialog.findViewById(R.id.imgBtnRedPacketEnter).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.redpacketWarnText).getVisibility());
        assertEquals("当前余额不足，请修改数额或充值后再来~",
                ((TextView) dialog.findViewById(R.id.redpacketWarnText)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editMoneyInput)).setText("50");
        dialog.findViewById(R.id.imgBtnRedPacketEnter).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(R.drawable.keyboard_icon_redpacket2_android,
                shadowOf(screen.findViewById(R.id.imgBtnredpacket).getBackground()).getCreatedFromResId());

        type(screen, R.id.EditorNTTitle, "Gift");
        type(screen, R.id.EditorNTMessage, "a post that carries a red packet");
        screen.findViewById(R.id.BtnNTPost).performClick();
        // RefreshCard is the Unity message that a finished post sends.
        TestSupport.waitFor(() -> TestSupport.unity("RefreshCard") != null);
        // The accepted amount is posted as the gold field.
        assertEquals("50", server.topics.get(0).get("gold"));
    }

    @Test
    public void redPacketRefusedWithoutBalanceAndCancelClearsIt() {
        NewTopic screen = open("1", "", "0");
        screen.findViewById(R.id.imgBtnredpacket).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editMoneyInput)).setText("5");
        dialog.findViewById(R.id.imgBtnRedPacketEnter).performClick();
        assertEquals("当前余额不足以发放红包，请充值后再来~",
                ((TextView) dialog.findViewById(R.id.redpacketWarnText)).getText().toString());
        assertEquals(R.drawable.posts_button_go_gray,
                shadowOf(dialog.findViewById(R.id.imgBtnRedPacketEnter).getBackground()).getCreatedFromResId());
        dialog.findViewById(R.id.imgBtnRedPacketCancel).performClick();
        assertTrue(!dialog.isShowing());
        // Cancel clears the chosen amount kept in Util.AddMoneyNum.
        assertEquals("", Util.AddMoneyNum);
    }

    @Test
    public void theFourButtonsFitAPhone() {
        NewTopic screen = open("1", "", "0");
        assertButtonsFit(screen, R.id.imgBtnLoadImages, R.id.imgBtnLoadCameras, R.id.imgBtnImgTips, R.id.imgBtnredpacket);
    }

    @Test
    public void redPacketButtonIsClosedInForumTwo() {
        // Forum id 2 hides the red packet button even with a balance of 100.
        NewTopic screen = open("2", "", "100");
        assertEquals(View.GONE, screen.findViewById(R.id.imgBtnredpacket).getVisibility());
    }

    @Test
    public void tipsButtonShowsTheImageTips() {
        NewTopic screen = open("1", "", "0");
        screen.findViewById(R.id.imgBtnImgTips).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogNewTopicTips);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void draftIsRestoredWithItsPictures() throws Exception {
        File dir = manager.getFilesDir();
        // Draft JSON keys are title, message and ImgUrl, an array of picture file paths.
        JSONObject draft = new JSONObject().put("title", "Old title").put("message", "old message text")
                .put("ImgUrl", new JSONArray().put(TestSupport.jpeg(new File(dir, "d1.jpg"), 200, 100).getPath())
                        .put(TestSupport.jpeg(new File(dir, "d2.jpg"), 100, 300).getPath()));
        NewTopic screen = open("1", draft.toString(), "0");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有上次未发送成功的帖子哦，要恢复吗？", shadowOf(offer).getMessage().toString());
        // The negative button restores the draft; in draftCanBeDeleted the positive one deletes
        // it.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs pending main-thread work so the restore lands before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old title", ((EditText) screen.findViewById(R.id.EditorNTTitle)).getText().toString());
        assertEquals("old message text", ((EditText) screen.findViewById(R.id.EditorNTMessage)).getText().toString());
        TestSupport.waitFor(() -> previews(screen) == 2);
        // each picture of the draft is processed once, and listed under its own paths
        assertTrue(Util.imageH.containsValue("100"));
        assertTrue(Util.imageH.containsValue("300"));
        assertEquals(2, new java.util.HashSet<String>(Util.imageUrls).size());
        assertEquals(2, new java.util.HashSet<String>(Util.thumbnailurls).size());
        java.util.HashSet<String> shown = new java.util.HashSet<String>();
        for (int i = 0; i < previews(screen); i++) {
            FrameLayout preview = (FrameLayout) ((LinearLayout) screen.findViewById(R.id.ShowImageLinear)).getChildAt(i);
            // Child 2 of each preview is a text holding its picture path, which must match the
            // upload list.
            shown.add(((TextView) preview.getChildAt(2)).getText().toString());
        }
        assertEquals(new java.util.HashSet<String>(Util.imageUrls), shown);
    }

    @Test
    public void draftCanBeDeleted() throws Exception {
        JSONObject draft = new JSONObject().put("title", "t").put("message", "m").put("ImgUrl", new JSONArray());
        open("1", draft.toString(), "0");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting sends DeleteSendCardInfo to Unity with an empty payload.
        assertEquals("", TestSupport.unity("DeleteSendCardInfo"));
    }

    @Test
    public void sendUploadsThePicturesAndPostsTheTopic() throws Exception {
        NewTopic screen = open("1", "", "0");
        pickFromAlbum(screen, R.id.imgBtnLoadImages, TestSupport.jpeg(new File(screen.getFilesDir(), "a.jpg"), 400, 300));
        TestSupport.waitFor(() -> previews(screen) == 1);
        String image = Util.imageUrls.get(0);
        type(screen, R.id.EditorNTTitle, "My title");
        type(screen, R.id.EditorNTMessage, "This message is long enough to be sent, and longer than forty characters.");
        screen.findViewById(R.id.BtnNTPost).performClick();
        // RefreshCard with 0 marks a sent post, and it must arrive once.
        TestSupport.waitFor(() -> "0".equals(TestSupport.unity("RefreshCard")));
        assertEquals(1, TestSupport.unityCount("RefreshCard"));

        // The post is saved as a draft through SaveSendCardInfo before it is sent.
        assertEquals("My title", new JSONObject(TestSupport.unity("SaveSendCardInfo")).getString("title"));
        assertEquals(2, server.images.size()); // the picture and its thumbnail
        java.util.Map<String, String> topic = server.topics.get(0);
        // ty 33 and the ids given in open are posted with the topic.
        assertEquals("33", topic.get("ty"));
        assertEquals("u1", topic.get("uId"));
        assertEquals("dev1", topic.get("sjid"));
        assertEquals("cid1", topic.get("cid"));
        assertEquals("0", topic.get("gold"));
        // sText is a prefix of the message, here its first 39 characters, ending at the comma.
        assertEquals("This message is long enough to be sent,", topic.get("sText"));
        // Server file names count up from 0, so the picture, 0.jpg, is uploaded before its
        // thumbnail, 1.jpg.
        assertEquals(server.base() + "/img/0.jpg", new JSONArray(topic.get("img")).getString(0));
        assertEquals(server.base() + "/img/1.jpg", new JSONArray(topic.get("thumb")).getString(0));
        assertTrue(screen.isFinishing());
        // After a successful send, the local picture file is deleted.
        assertTrue(!new File(image).exists());
    }

    @Test
    public void abandonedUploadLetsTheUserSendAgain() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // An upload endpoint that blocks until release counts down, so the first send stays in
        // progress.
        HttpServer held = TestSupport.heldUpload(release);
        // Uploads go to the held server while posts still go to GameServer.
        manager.SetUrl("http://127.0.0.1:" + held.getAddress().getPort() + "/", server.postUrl(), "");
        NewTopic screen = open("1", "", "0");
        pickFromAlbum(screen, R.id.imgBtnLoadImages, TestSupport.jpeg(new File(screen.getFilesDir(), "h.jpg"), 100, 100));
        TestSupport.waitFor(() -> previews(screen) == 1);
        type(screen, R.id.EditorNTTitle, "Held");
        screen.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the progress dialog asks for confirmation before the send is abandoned.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定放弃此次发布吗？", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A second send must be possible after abandoning; releasing the held upload then lets a
        // post finish.
        screen.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        release.countDown();
        TestSupport.waitFor(() -> TestSupport.unity("RefreshCard") != null);
        // The wait and the idle give any late result of the abandoned send time to show, so the
        // counts below would catch a double post.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestSupport.unityCount("RefreshCard"));
        assertEquals(1, server.topics.size());
        held.stop(0);
    }

    @Test
    public void serverFailureShowsTheError() throws Exception {
        NewTopic screen = open("1", "", "0");
        // With the server stopped, the post request fails.
        server.stop();
        type(screen, R.id.EditorNTTitle, "My title");
        type(screen, R.id.EditorNTMessage, "This message is long enough to be sent.");
        screen.findViewById(R.id.BtnNTPost).performClick();
        TestSupport.waitFor(() -> screen.NetType == "NetError");
        // The network-error alert shows, the screen stays open and Util.isSendOver stays false.
        assertEquals("网络错误 ,发送失败", alertMessage());
        assertTrue(!screen.isFinishing());
        assertTrue(!Util.isSendOver);
    }
}
