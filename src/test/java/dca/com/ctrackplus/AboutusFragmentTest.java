/*
 * Checks the About screen's six links from its two host screens. openLinks registers the device,
 * clears both hosts' static fragment tags, starts a host with "From" set to "FeedBack", and waits
 * until the AboutusFragment is attached. It then fires each link's web view client and pairs every
 * started intent with the expected screen by index. The two tests check the extras each host adds
 * and the tag the fragment leaves behind.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusFragmentTest extends AppEnvironment {

    /**
     * LINKS and SCREENS are matched by index: the link at position i must open the screen at
     * position i.
     */
    private static final int[] LINKS = {R.id.wb_contact_sales, R.id.wb_customization, R.id.wb_feedback,
            R.id.wb_about_privacy_policy, R.id.wb_share, R.id.wb_suggest};
    /**
     * Share and suggest both open RecommendationActivity. The two are told apart only by the
     * "flag" extra, which is checked as 0 for index 4 and 1 for index 5.
     */
    private static final Class<?>[] SCREENS = {ContactSalesActivity.class, CutomizationDetailsActivity.class,
            FeedbackActivity.class, PrivacyPolicyActivityNew.class, RecommendationActivity.class,
            RecommendationActivity.class};

    /** Opens the host with "From" FeedBack (drawer position 1) and returns the About screen's link intents. */
    private Intent[] openLinks(Class<? extends FragmentActivity> host) throws Exception {
        register("active@example.com");
        // Cleared first because the fields are static and survive between tests, so the final
        // assertEquals can only pass if opening the About screen sets the tag.
        MainActivity.tagFragment = CountrySelectionActivity.tagFragment = "";
        FragmentActivity activity = Robolectric.buildActivity(host,
                new Intent(app, host).putExtra("From", "FeedBack")).setup().get();
        // The fragment is added asynchronously, so its link views may not exist until it is found
        // by its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AboutusFragment") != null);
        Intent[] started = new Intent[LINKS.length];
        for (int i = 0; i < LINKS.length; i++) {
            WebView link = activity.findViewById(LINKS[i]);
            // A true return means the app handled the URL itself instead of loading it. The
            // handling is seen in the started activity read next.
            assertTrue(shadowOf(link).getWebViewClient().shouldOverrideUrlLoading(link, "sample://second_activity"));
            // getNextStartedActivity removes each intent it returns, so every link's intent is
            // read once and in order.
            started[i] = shadowOf((Activity) activity).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), started[i].getComponent().getClassName());
        }
        assertEquals(0, started[4].getIntExtra("flag", -1));
        assertEquals(1, started[5].getIntExtra("flag", -1));
        return started;
    }

    @Test
    public void linksFromMainScreenCarryCountryExtras() throws Exception {
        // From MainActivity each link carries the selected country's Id, CountryName and
        // JSON_Country, and no FromCountry marker.
        for (Intent intent : openLinks(MainActivity.class)) {
            assertNull(intent.getStringExtra("FromCountry"));
            assertTrue(intent.hasExtra("Id") && intent.hasExtra("CountryName") && intent.hasExtra("JSON_Country"));
        }
        assertEquals("About", MainActivity.tagFragment);
    }

    @Test
    public void linksFromCountrySelectionCarryMarker() throws Exception {
        // From CountrySelectionActivity no country has been chosen yet. The links carry only the
        // "CountrySelection" marker and no Id.
        for (Intent intent : openLinks(CountrySelectionActivity.class)) {
            assertEquals("CountrySelection", intent.getStringExtra("FromCountry"));
            assertFalse(intent.hasExtra("Id"));
        }
        assertEquals("About", CountrySelectionActivity.tagFragment);
    }
}
