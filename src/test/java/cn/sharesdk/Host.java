package cn.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.FakeActivityHost;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import services.PlatformServices;

/**
 * Plays the app and the user for the plug-ins' tests: makes a platform through the host's stand-in,
 * records what its listener gets, and signs in at the authorize page.
 */
public final class Host implements PlatformActionListener {
    /** What the listener got: "complete", "error" or "cancel", the action, and the map or error. */
    public static final class Event {
        public final String kind;
        public final int action;
        public final HashMap<String, Object> res;
        public final Throwable error;

        Event(String kind, int action, HashMap<String, Object> res, Throwable error) {
            this.kind = kind;
            this.action = action;
            this.res = res;
            this.error = error;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final PlatformServices services;
    private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

    public Host(PlatformServices services) {
        this.services = services;
        services.route();
        // the manifest's normal permission, granted at install on a device
        shadowOf(app).grantPermissions("android.permission.INTERNET");
    }

    /** A fresh process: the plug-ins' API helpers are per-process singletons. */
    public static void resetSingleton(Class<?> type) throws Exception {
        for (java.lang.reflect.Field field : type.getDeclaredFields()) {
            if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    public Platform platform(String name, Object... devInfo) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        for (int i = 0; i < devInfo.length; i += 2) {
            info.put((String) devInfo[i], devInfo[i + 1]);
        }
        ShareSDK.setPlatformDevInfo(name, info);
        Platform platform = ShareSDK.getPlatform(app, name);
        platform.setPlatformActionListener(this);
        return platform;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        events.add(new Event("complete", action, res, null));
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        events.add(new Event("error", action, null, t));
    }

    @Override
    public void onCancel(Platform platform, int action) {
        events.add(new Event("cancel", action, null, null));
    }

    /** The next thing the listener gets, running the main looper meanwhile. */
    public Event next() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Event event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("the listener got nothing");
    }

    /** The next event, which must be of this kind and action. */
    public Event expect(String kind, int action) throws InterruptedException {
        Event event = next();
        if (event.error != null && !kind.equals(event.kind)) {
            throw new AssertionError("got " + event.kind + " " + event.action, event.error);
        }
        assertEquals(kind + " " + action, event.kind + " " + event.action);
        return event;
    }

    /** The screen the plug-in or the host started next. */
    public Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** Opens the authorize page that the plug-in started and waits until it has loaded a URL. */
    public WebView openAuthorizePage() throws InterruptedException {
        Activity page = org.robolectric.Robolectric.buildActivity(FakeActivityHost.class, nextStarted()).setup().get();
        WebView webView = find(page.getWindow().getDecorView());
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(webView).getLastLoadedUrl() == null && shadowOf(webView).getLastLoadData() == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return webView;
    }

    /** Signs in (or refuses) at the page and hands the service's redirect to the page's client. */
    public void signIn(WebView page, boolean deny) throws Exception {
        String redirect = services.login(shadowOf(page).getLastLoadedUrl(), deny);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
    }

    /** Authorizes through the page, as a user who signs in. */
    public void authorize(Platform platform) throws Exception {
        platform.authorize();
        signIn(openAuthorizePage(), false);
        expect("complete", Platform.ACTION_AUTHORIZING);
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
