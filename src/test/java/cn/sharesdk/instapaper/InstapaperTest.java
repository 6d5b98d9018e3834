/*
 * Exercises the Instapaper platform under Robolectric, where authorization is a login form loaded
 * into a WebView. submit reads the form's action and hidden field out of the HTML, builds the URL
 * a browser would request, and hands it to the page's WebViewClient. That lets authorize complete
 * with only the Host and an e-mail and password. The remaining tests use the resulting token and
 * secret for a bookmark share, user info, custom requests and unsupported actions, each read
 * through host.expect.
 */
package cn.sharesdk.instapaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class InstapaperTest {
    private Host host;
    private Platform instapaper;

    @Before
    public void setUp() throws Exception {
        Host.resetSingleton(InstapaperApi.class);
        host = new Host(new PlatformServices());
        instapaper = host.platform("Instapaper", "ConsumerKey", "instapaper-key", "ConsumerSecret", "instapaper-secret");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    /** Types the e-mail and password into LoginPage's form and submits it, as the WebView would. */
    private static void submit(WebView page, String html, String email, String password) throws Exception {
        // Only the first form action and the first hidden field are used, and that field's name
        // and value must be word characters.
        Matcher action = Pattern.compile("<form action=\"([^\"]+)\"").matcher(html);
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"(\\w+)\"").matcher(html);
        assertTrue(action.find() && hidden.find());
        // Fails early if the form lacks the u and p inputs that the URL fills in.
        assertTrue(html.contains("name=\"u\"") && html.contains("name=\"p\""));
        String url = action.group(1) + "?" + hidden.group(1) + "=" + hidden.group(2) + "&u="
                + URLEncoder.encode(email, "UTF-8") + "&p=" + URLEncoder.encode(password, "UTF-8");
        // Calling shouldOverrideUrlLoading delivers the submission to the login page's handling,
        // as a navigation would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private void authorize() throws Exception {
        instapaper.authorize();
        WebView page = host.openAuthorizePage();
        // The form HTML is the data last loaded into the WebView.
        submit(page, shadowOf(page).getLastLoadData().data, "reader@example.org", "secret123");
        host.expect("complete", Platform.ACTION_AUTHORIZING);
    }

    @Test
    public void authorizeThroughTheLoginForm() throws Exception {
        authorize();
        assertTrue(instapaper.getDb().getToken().length() > 0);
        // The login yields both a token and a token secret.
        assertTrue(instapaper.getDb().getTokenSecret().length() > 0);
    }

    @Test
    public void wrongPasswordRedrawsTheForm() throws Exception {
        instapaper.authorize();
        WebView page = host.openAuthorizePage();
        String form = shadowOf(page).getLastLoadData().data;
        // The first form comes through loadData and contains Log in.
        assertTrue(form.contains("Log in"));
        submit(page, form, "reader@example.org", "wrong");
        // The redrawn form arrives through loadDataWithBaseURL, so this loop idles the main looper
        // every 20 ms until it appears or 15 seconds pass.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(page).getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String redrawn = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(redrawn.contains("#401: Wrong e-mail or password"));
        // The redrawn form shows the 401 error text and keeps the e-mail typed before.
        assertTrue(redrawn.contains("value=\"reader@example.org\""));
        // a second try with the right password goes through
        submit(page, redrawn, "reader@example.org", "secret123");
        host.expect("complete", Platform.ACTION_AUTHORIZING);
    }

    @Test
    public void shareAddsABookmark() throws Exception {
        authorize();
        Instapaper.ShareParams sp = new Instapaper.ShareParams();
        sp.setUrl("http://example.org/read-later");
        sp.setTitle("Read later");
        sp.setText("worth reading");
        instapaper.share(sp);
        HashMap<String, Object> res = host.expect("complete", Platform.ACTION_SHARE).res;
        // The share result lists bookmarks under fakelist, and the first one is the bookmark just
        // added.
        HashMap<String, Object> bookmark = (HashMap<String, Object>) ((ArrayList<Object>) res.get("fakelist")).get(0);
        assertEquals("worth reading", bookmark.get("description"));
        // The share record's c list holds the bookmarked URL.
        assertEquals("http://example.org/read-later", instapaper.getShareRecord().c.get(0));

        instapaper.share(new Instapaper.ShareParams());
        // With no URL set, the request fails with 400 in the message.
        assertTrue(host.expect("error", Platform.ACTION_SHARE).error.getMessage().contains("400"));
    }

    @Test
    public void userInfoStoresNameAndId() throws Exception {
        authorize();
        instapaper.showUser(null);
        host.expect("complete", Platform.ACTION_USER_INFOR);
        // The nickname stored is the login e-mail, and the user id is the service's 54321.
        assertEquals("reader@example.org", instapaper.getDb().get("nickname"));
        assertEquals("54321", instapaper.getDb().getUserId());
    }

    @Test
    public void customGetAndPost() throws Exception {
        authorize();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", "http://example.org/custom");
        // A custom POST sends its parameters from the map, and its result is reported under action
        // code 700.
        instapaper.customerProtocol("https://www.instapaper.com/api/1/bookmarks/add", "POST", 700, params, null);
        host.expect("complete", 700);
        instapaper.customerProtocol("https://www.instapaper.com/api/1/bookmarks/list", "GET", 701, new HashMap<String, Object>(), null);
        ArrayList<Object> list = (ArrayList<Object>) host.expect("complete", 701).res.get("fakelist");
        // The list GET, made with an empty parameter map, returns the custom bookmark at index 2.
        assertEquals("http://example.org/custom", ((HashMap<String, Object>) list.get(2)).get("url"));
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        authorize();
        instapaper.followFriend("someone");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        instapaper.listFriend(10, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        instapaper.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
    }
}
