package com.Zalvovel.WOOOH;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Zalvovel.WOOOH.server.GameServer;
import com.Zalvovel.WOOOH.tools.Util;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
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
