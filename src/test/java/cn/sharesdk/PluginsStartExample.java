package cn.sharesdk;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

/**
 * The plug-ins' start, with this example in the host app's place: the services' stand-in runs,
 * each platform is made through the share framework's stand-in with sample dev info, the user
 * signs in at its login page, and the example authorizes, shares and reads user info, printing
 * what the listener gets. Run: mvn -q test -Dtest=PluginsStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsStartExample {
    @Test
    public void run() throws Exception {
        Host host = new Host(new PlatformServices());

        Platform pocket = host.platform("Pocket", "ConsumerKey", "sample-consumer-key");
        host.authorize(pocket);
        print(pocket, "authorized as " + pocket.getDb().get("nickname"));
        Platform.ShareParams bookmark = new Platform.ShareParams();
        bookmark.setTitle("An article");
        bookmark.setUrl("http://example.org/article");
        pocket.share(bookmark);
        print(pocket, host.next());

        Platform kaixin = host.platform("KaiXin", "AppKey", "sample-app-key", "RedirectUri", "http://redirect.example/kaixin");
        host.authorize(kaixin);
        print(kaixin, "authorized, token " + kaixin.getDb().getToken());
        Platform.ShareParams record = new Platform.ShareParams();
        record.setText("Hello from the example");
        kaixin.share(record);
        print(kaixin, host.next());
        kaixin.showUser(null);
        print(kaixin, host.next());

        Platform youdao = host.platform("YouDao", "ConsumerKey", "youdao-key", "ConsumerSecret", "youdao-secret",
                "RedirectUri", "http://redirect.example/youdao");
        host.authorize(youdao);
        print(youdao, "authorized, token " + youdao.getDb().getToken());
        Platform.ShareParams note = new Platform.ShareParams();
        note.setTitle("A note");
        note.setText("Written by the example");
        youdao.share(note);
        print(youdao, host.next());
        youdao.showUser(null);
        print(youdao, host.next());

        host.services.stop();
    }

    private static void print(Platform platform, Object what) {
        if (what instanceof Host.Event) {
            Host.Event event = (Host.Event) what;
            what = event.kind + " action " + event.action + ": " + (event.error != null ? event.error : event.res);
        }
        System.out.println(platform.getName() + " listener got " + what);
    }
}
