/*
 * Drives the Alipay share plug-in through Host with a fake Alipay app. installAlipay registers the
 * package and a provider that reports an SDK version. send shares and checks the launch URI, and
 * answer plays the app's reply by starting AlipayHandlerActivity with fields copied from the
 * request. setUp resets the API singleton and makes a fresh platform for each test, and tearDown
 * stops the services. The tests cover the client check, each share type, rejected text, reply
 * codes and the actions that only cancel.
 */
package cn.sharesdk.alipay.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    /** The Alipay app's provider of its share SDK version. */
    public static class AlipayVersion extends com.Zalvovel.WOOOH.QueryProvider {
        /**
         * Static so a test can change the reported version after the provider is registered, as
         * clientCheck does. The query ignores its arguments and returns one row.
         */
        static String version = "20150630";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "version" });
            cursor.addRow(new Object[] { version });
            return cursor;
        }
    }

    private Host host;
    private Platform alipay;

    @Before
    public void setUp() throws Exception {
        // Clears the AlipayApi static instance so each test's Application gets its own helper, not
        // one left from an earlier test.
        Host.resetSingleton(AlipayApi.class);
        host = new Host(new PlatformServices());
        alipay = host.platform("Alipay", "AppId", "2015000000000001");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    private void installAlipay(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.eg.android.AlipayGphone";
        shadowOf(host.app.getPackageManager()).installPackage(info);
        AlipayVersion.version = version;
        // Registers the version provider under com.alipay.sharesdk. clientCheck shows
        // isClientValid is false with no package and with version 20140101, and true with
        // 20150630.
        Robolectric.setupContentProvider(AlipayVersion.class, "com.alipay.sharesdk");
    }

    /** Shares, and returns what the plug-in sent to the Alipay app. */
    private Intent send(Alipay.ShareParams sp) throws Exception {
        alipay.share(sp);
        Intent sent = host.nextStarted();
        // Every share type is expected to open this same URI, with the payload carried in the
        // extras.
        assertEquals("alipays://platformapi/startapp?appId=20000167&actionType=outShare", sent.getDataString());
        return sent;
    }

    /** Answers as the Alipay app: it calls AlipayHandlerActivity back with the request's checksum. */
    private void answer(Intent sent, int errCode) {
        Intent reply = new Intent(host.app, AlipayHandlerActivity.class);
        // The reply echoes content, package, transaction, SDK version and checksum taken from the
        // sent intent. The error string is null only for code 0.
        for (String key : new String[] { "alipay_message_content", "alipay_message_appPackage", "alipay_basereq_transaction" }) {
            reply.putExtra(key, sent.getStringExtra(key));
        }
        reply.putExtra("alipay_message_sdkVersion", sent.getIntExtra("alipay_message_sdkVersion", 0));
        reply.putExtra("alipay_message_checksum", sent.getByteArrayExtra("alipay_message_checksum"));
        reply.putExtra("alipay_command_type", 2);
        reply.putExtra("alipay_baseresp_errcode", errCode);
        reply.putExtra("alipay_baseresp_errstr", errCode == 0 ? null : "failed");
        Robolectric.buildActivity(AlipayHandlerActivity.class, reply).setup();
    }

    private static Alipay.ShareParams params(int type) {
        Alipay.ShareParams sp = new Alipay.ShareParams();
        sp.setShareType(type);
        return sp;
    }

    @Test
    public void clientCheck() {
        assertFalse(alipay.isClientValid());
        installAlipay("20140101");
        assertFalse(alipay.isClientValid());
        AlipayVersion.version = "20150630";
        assertTrue(alipay.isClientValid());
    }

    @Test
    public void missingClientIsReportedOnceAndNothingIsSent() throws Exception {
        Alipay.ShareParams sp = params(1);
        sp.setText("hello");
        alipay.share(sp);
        assertTrue(host.expect("error", Platform.ACTION_SHARE).error instanceof AlipayClientNotExistException);
        // Waits so that a late launch would show. With no client, the plug-in reports one error
        // and starts nothing.
        Thread.sleep(200);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void shareTextAndTheAnswers() throws Exception {
        installAlipay("20150630");
        Alipay.ShareParams sp = params(1);
        sp.setText("hello Alipay");
        Intent sent = send(sp);
        assertEquals("hello Alipay", sent.getStringExtra("alipay_textobject_text"));
        assertEquals("APTextObject", sent.getStringExtra("alipay_object_identifier"));
        answer(sent, 0);
        // On success the result map carries the very ShareParams passed in, and the share record's
        // b field holds the text.
        assertEquals(sp, host.expect("complete", Platform.ACTION_SHARE).res.get("ShareParams"));
        assertEquals("hello Alipay", alipay.getShareRecord().b);

        // Reply codes map to outcomes: -2 gives a cancel, and -3 gives an error whose message
        // holds the code as JSON.
        answer(send(sp), -2);
        host.expect("cancel", Platform.ACTION_SHARE);
        answer(send(sp), -3);
        assertTrue(host.expect("error", Platform.ACTION_SHARE).error.getMessage().contains("\"errCode\":-3"));
    }

    @Test
    public void shareImagesByUrlPathAndBitmap() throws Exception {
        installAlipay("20150630");
        Alipay.ShareParams byUrl = params(2);
        byUrl.setImageUrl("http://example.org/a.jpg");
        assertEquals("http://example.org/a.jpg", send(byUrl).getStringExtra("alipay_imageobject_imageUrl"));

        File file = new File(host.app.getFilesDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Alipay.ShareParams byPath = params(2);
        byPath.setImagePath(file.getPath());
        // Type 2 is an image. A file path is passed through as is and also yields thumbnail bytes.
        Intent sent = send(byPath);
        assertEquals(file.getPath(), sent.getStringExtra("alipay_imageobject_imagePath"));
        assertNotNull(sent.getByteArrayExtra("alipay_object_thumb_data"));

        Alipay.ShareParams byBitmap = params(2);
        Bitmap callers = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        byBitmap.setImageData(callers);
        sent = send(byBitmap);
        assertNotNull(sent.getByteArrayExtra("alipay_imageobject_imageData"));
        // The thumbnail made from a bitmap must fit in 32768 bytes.
        assertTrue(sent.getByteArrayExtra("alipay_object_thumb_data").length <= 32768);
        // the caller's bitmap stays usable
        assertFalse(callers.isRecycled());
    }

    @Test
    public void shareAWebPage() throws Exception {
        installAlipay("20150630");
        // Type 4 is a web page; the URL and the thumbnail URL go in their own extras.
        Alipay.ShareParams page = params(4);
        page.setTitle("A page");
        page.setText("about it");
        page.setUrl("http://example.org/page");
        page.setImageUrl("http://example.org/thumb.jpg");
        Intent sent = send(page);
        assertEquals("APWebPageObject", sent.getStringExtra("alipay_object_identifier"));
        assertEquals("http://example.org/page", sent.getStringExtra("alipay_webpageobject_webpageUrl"));
        assertEquals("http://example.org/thumb.jpg", sent.getStringExtra("alipay_object_thumb_url"));
    }

    @Test
    public void emptyOrTooLongTextIsRefused() throws Exception {
        installAlipay("20150630");
        alipay.share(params(1));
        assertEquals("The params of text is empty !", host.expect("error", Platform.ACTION_SHARE).error.getMessage());
        Alipay.ShareParams tooLong = params(1);
        // A zeroed char array of 10241 with every char replaced gives 10241 'x' characters. Like
        // empty text, it is refused through onError with its own message.
        tooLong.setText(new String(new char[10241]).replace('\0', 'x'));
        alipay.share(tooLong);
        assertEquals("The params of text is too long !", host.expect("error", Platform.ACTION_SHARE).error.getMessage());
    }

    @Test
    public void authorizeAndUnsupportedActions() throws Exception {
        // Authorizing needs no page and completes. Follow, user info, timeline, friend list and
        // custom calls each come back as a cancel under their own action, and getFriendship
        // returns null.
        alipay.authorize();
        host.expect("complete", Platform.ACTION_AUTHORIZING);
        alipay.followFriend("x");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        alipay.showUser(null);
        host.expect("cancel", Platform.ACTION_USER_INFOR);
        alipay.getTimeLine(1, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        alipay.listFriend(1, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        alipay.customerProtocol("http://example.org", "GET", 700, null, null);
        host.expect("cancel", 700);
        assertNull(alipay.getFriendship(2, 1, 0, null));
    }
}
