package com.Zalvovel.WOOOH;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Zalvovel.WOOOH.server.GameServer;
import com.Zalvovel.WOOOH.tools.Util;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/** Helpers shared by the app's tests: waiting on worker threads, test images, Unity's messages. */
final class TestSupport {
    private TestSupport() {
    }

    /** SDKManager as Unity starts it, pointed at the game server's stand-in, with no images left. */
    static SDKManager startSDKManager(GameServer server) {
        UnityPlayer.messages.clear();
        Util.imageUrls.clear();
        Util.thumbnailurls.clear();
        Util.imageH.clear();
        Util.imageW.clear();
        SDKManager manager = Robolectric.buildActivity(SDKManager.class).setup().get();
        manager.SetUrl(server.imageUrl(), server.postUrl(), "http://127.0.0.1/notify");
        return manager;
    }

    /** Runs the main looper until the condition holds (worker threads post back to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** How many messages Unity got for this method. */
    static int unityCount(String method) {
        synchronized (UnityPlayer.messages) {
            return (int) UnityPlayer.messages.stream().filter(m -> m[1].equals(method)).count();
        }
    }

    /** An image address whose answer waits until the test lets it go. */
    static HttpServer heldUpload(CountDownLatch release) throws Exception {
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = "{\"cd\":\"0\",\"data\":{\"url\":\"http://127.0.0.1/held.jpg\"}}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        held.start();
        return held;
    }

    /** The last message Unity got for this method, or null. */
    static String unity(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                if (m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }
}
