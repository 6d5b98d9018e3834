/*
 * Exercises the FourSquare platform under Robolectric through a Host on PlatformServices. The
 * tests cover authorization, user info and followings, venue check-ins with and without a photo,
 * parameter checks and unsupported actions. Results of asynchronous calls are read with
 * host.expect, while getFriendship returns its page or null directly. checkin builds share
 * parameters from a venue name and a latitude and longitude given as floats.
 */
package cn.sharesdk.foursquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.Host;
import cn.sharesdk.framework.Platform;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.PlatformServices;

@RunWith(RobolectricTestRunner.class)
public class FourSquareTest {
    private Host host;
    private Platform foursquare;

    @Before
    public void setUp() throws Exception {
        // Reset before the Host is built, so FourSquareApi's singleton does not carry over between
        // tests.
        Host.resetSingleton(FourSquareApi.class);
        host = new Host(new PlatformServices());
        // Only a client id and a redirect URL are configured here; no secret is given.
        foursquare = host.platform("FourSquare", "ClientID", "fs-client", "RedirectUrl", "http://redirect.example/foursquare");
    }

    @After
    public void tearDown() {
        host.services.stop();
    }

    private static FourSquare.ShareParams checkin(String venue, float lat, float lng) {
        FourSquare.ShareParams sp = new FourSquare.ShareParams();
        sp.setText("Checking in");
        sp.setVenueName(venue);
        sp.setLatitude(lat);
        sp.setLongitude(lng);
        return sp;
    }

    @Test
    public void authorizeStoresTheToken() throws Exception {
        host.authorize(foursquare);
        assertTrue(foursquare.getDb().getToken().length() > 0);
    }

    @Test
    public void userInfoAndFollowings() throws Exception {
        host.authorize(foursquare);
        foursquare.showUser(null);
        assertEquals("Four", host.expect("complete", Platform.ACTION_USER_INFOR).res.get("firstName"));
        // Besides the result map, showUser(null) stores the user id, gender as the string 0 and a
        // 100x100 icon URL in the Db.
        assertEquals("5001", foursquare.getDb().getUserId());
        assertEquals("0", foursquare.getDb().get("gender"));
        assertEquals("https://irs.4sqi.net/img/user/100x100/5001.jpg", foursquare.getDb().get("icon"));

        // With account null the page is the signed-in user's followings; nextCursor is compared as
        // the whole string 1_true, and this entry's gender is 1.
        HashMap<String, Object> page = foursquare.getFriendship(2, 1, 0, null);
        assertEquals("1_true", page.get("nextCursor"));
        assertEquals("1", ((ArrayList<HashMap<String, Object>>) page.get("list")).get(0).get("gender"));
        // another user's friends are that user's own; an unknown user has none to give
        ArrayList<HashMap<String, Object>> ofTwo = (ArrayList<HashMap<String, Object>>) foursquare.getFriendship(2, 10, 0, "5002").get("list");
        assertEquals(1, ofTwo.size());
        assertEquals("5001", ofTwo.get(0).get("snsuid"));
        // An unknown user id yields null rather than an empty page.
        assertNull(foursquare.getFriendship(2, 10, 0, "9999"));

        foursquare.showUser("9999");
        // The same unknown id as a showUser target reaches the error callback.
        host.expect("error", Platform.ACTION_USER_INFOR);
    }

    @Test
    public void checkInAtANewThenAKnownVenueWithAPhoto() throws Exception {
        host.authorize(foursquare);
        foursquare.share(checkin("Cafe", 31.2f, 121.4f));
        // The first check-in at this venue reports id c1, which is also kept as the share record's
        // a field.
        HashMap<String, Object> first = host.expect("complete", Platform.ACTION_SHARE).res;
        assertEquals("c1", first.get("id"));
        assertEquals("c1", foursquare.getShareRecord().a);

        // the same venue again is a duplicate: it is found by searching near the point
        File photo = new File(host.app.getFilesDir(), "p.jpg");
        Files.write(photo.toPath(), new byte[] { 7, 7, 7 });
        FourSquare.ShareParams again = checkin("Cafe", 31.2f, 121.4f);
        again.setImagePath(photo.getPath());
        // The result id is the photo's p1, and the share record's d list holds the photo URL; the
        // check-in id c2 sits under response.photo.checkinId.
        foursquare.share(again);
        HashMap<String, Object> withPhoto = host.expect("complete", Platform.ACTION_SHARE).res;
        assertEquals("p1", withPhoto.get("id"));
        assertEquals("https://irs.4sqi.net/img/general/p1.jpg", foursquare.getShareRecord().d.get(0));
        HashMap<String, Object> checkin = (HashMap<String, Object>) ((HashMap<String, Object>) ((HashMap<String, Object>)
                withPhoto.get("response")).get("photo"));
        assertEquals("c2", checkin.get("checkinId"));
    }

    @Test
    public void venueNameAndCoordinatesAreChecked() throws Exception {
        host.authorize(foursquare);
        // An empty venue name fails with this exact message.
        foursquare.share(checkin("", 31.2f, 121.4f));
        assertEquals("venueName or latitude or longtitude is empty or null!",
                host.expect("error", Platform.ACTION_SHARE).error.getMessage());
        // a venue in the west and south is a valid one
        foursquare.share(checkin("Plaza", -34.6f, -58.4f));
        host.expect("complete", Platform.ACTION_SHARE);
    }

    @Test
    public void requestsCarryTheVersionDateInAnyLocale() throws Exception {
        Locale saved = Locale.getDefault();
        // The default locale is changed for the whole request and restored in finally, so later
        // tests run under the saved one.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            host.authorize(foursquare);
            foursquare.showUser(null);
            // Only a complete callback is checked: the request must succeed with this locale in
            // force.
            host.expect("complete", Platform.ACTION_USER_INFOR);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void unsupportedActionsReportACancel() throws Exception {
        host.authorize(foursquare);
        foursquare.listFriend(10, 0, null);
        host.expect("cancel", Platform.ACTION_GETTING_FRIEND_LIST);
        foursquare.getTimeLine(10, 0, null);
        host.expect("cancel", Platform.ACTION_TIMELINE);
        foursquare.followFriend("5002");
        host.expect("cancel", Platform.ACTION_FOLLOWING_USER);
        // Only the first argument differs from the calls that return a page, and both 11 and 10
        // give null.
        assertNull(foursquare.getFriendship(11, 10, 0, null));
        assertNull(foursquare.getFriendship(10, 10, 0, null));
    }
}
