/*
 * Covers the web pages shown inside MainActivity and the privacy policy screens. Sample reports
 * open by tapping group 4 of the navigation list through MainActivityTest helpers; they must load
 * the report page and keep it when a link is followed. The policy activity loads the policy
 * address. After a load error it answers connectivity changes with a retry dialog until the
 * network returns, then reloads with a new WebView client, and it stops reacting once it is
 * destroyed. PrivacyPolicyFragment loads the same policy and answers a link by loading the policy
 * again.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportsAndPolicyTest extends AppEnvironment {

    /**
     * The address both policy screens are expected to load.
     */
    private static final String POLICY = "https://policyhost.example/mobileapplication/privacy_m.htm";

    @Test
    public void sampleReportsPageLoaded() throws Exception {
        register("active@example.com");
        MainActivity activity = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        // The packed position selects group 4 with no child, and the WebView is taken from the
        // view that tap returns.
        WebView web = MainActivityTest.tap(activity, ExpandableListView.getPackedPositionForGroup(4))
                .getView().findViewById(R.id.wb_reports);
        assertEquals("https://sample-host.example/SampleReports.aspx?Report=TopAdvertisers", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sampleReportsKeepLinksOnTheReportBelowApi24() throws Exception {
        register("active@example.com");
        WebView web = MainActivityTest.tap(MainActivityTest.start(this, new Intent(app, MainActivity.class)),
                ExpandableListView.getPackedPositionForGroup(4)).getView().findViewById(R.id.wb_reports);
        // the platform calls only the String overload there
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        // After the link is overridden, the last loaded URL is still the report page.
        assertEquals("https://sample-host.example/SampleReports.aspx?Report=TopAdvertisers", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void policyLoadedAndRetriedAfterOfflineError() throws Exception {
        loadMessages();
        PrivacyPolicyActivityNew screen = Robolectric.buildActivity(PrivacyPolicyActivityNew.class,
                new Intent(app, PrivacyPolicyActivityNew.class).putExtra("CountryName", "India")).setup().get();
        WebView web = screen.findViewById(R.id.wb_privacy_policy);
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
        // Simulates a host-lookup failure through the four-argument error callback, leaving the
        // screen waiting for connectivity.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", POLICY);
        setOnline(false);
        // Going offline and broadcasting the change makes the screen show a retry dialog.
        MainActivityTest.connectivityChange(this);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Retrying while still offline replaces that dialog with a new one that is showing.
        MainActivityTest.clickRetry();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        setOnline(true);
        WebViewClient failed = shadowOf(web).getWebViewClient();
        // With the network back, retry closes the dialog, shows the WebView again and installs a
        // new client before reloading the policy.
        MainActivityTest.clickRetry();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNotSame(failed, shadowOf(web).getWebViewClient());
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void closedPolicyScreenNoLongerWatchesTheNetwork() throws Exception {
        loadMessages();
        ActivityController<PrivacyPolicyActivityNew> screen = Robolectric.buildActivity(PrivacyPolicyActivityNew.class,
                new Intent(app, PrivacyPolicyActivityNew.class).putExtra("CountryName", "India")).setup();
        WebView web = screen.get().findViewById(R.id.wb_privacy_policy);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", POLICY);
        // Running the lifecycle through destroy must stop the network watching, so a later change
        // shows no dialog.
        screen.pause().stop().destroy();
        setOnline(false);
        MainActivityTest.connectivityChange(this);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void policyFragmentLoadsPolicyAndKeepsLinksOnIt() throws Exception {
        register("active@example.com");
        MainActivity activity = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        PrivacyPolicyFragment policy = new PrivacyPolicyFragment();
        // An empty argument bundle is set before commitNow attaches the fragment to the main
        // container.
        policy.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main, policy).commitNow();
        WebView web = policy.getView().findViewById(R.id.wb_privacy_policy);
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
        // The anonymous request implements every abstract WebResourceRequest method and describes
        // a main-frame GET with a user gesture.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://elsewhere.example/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        // The link is answered by loading the policy again, with the scheme switched to http.
        assertEquals(POLICY.replace("https:", "http:"), shadowOf(web).getLastLoadedUrl());
    }
}
