/*
 * Exercises the top-advertiser report fragment inside MainActivity. The report is a WebView whose
 * URL carries the app name, device id, country and period, and the tests fetch that URL to see
 * which report the page names. Menu entries are opened through MainActivityTest.tap. Country
 * buttons sit in the l1 strip under small numeric ids, and the period dialog changes the loaded
 * URL. The page's JavaScript bridge, registered as Android, is called directly. fromScript runs
 * each call on a thread of its own, as script calls arrive off the main thread, then idles the
 * main looper so whatever the call posted runs before the assertions.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.webservice.WebService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TopAdvertiserFragmentTest extends AppEnvironment {

    /** The page the WebView was last told to load, as the stand-in serves it. */
    static String page(WebView web) throws Exception {
        // Opens the last loaded URL with java.net.URL, so the text comes from the service itself;
        // Robolectric's WebView does not render pages.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Calls the page's bridge as its script does, from a thread of its own, then runs what it posted. */
    static void fromScript(Runnable call) throws Exception {
        // A one-element array lets the lambda hand the throwable back to the test thread.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // join waits for the call to finish, so everything it posts is queued before the looper is
        // idled.
        bridge.join();
        if (thrown[0] != null) {
            // Rethrown on the test thread so that a failure inside the bridge fails the test
            // instead of ending only the bridge thread.
            throw new AssertionError(thrown[0]);
        }
        // Runs the work the bridge posted to the main thread, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click applies the reload or dialog it triggers before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportFollowsCountryAndPeriodAndSharesPdf() throws Exception {
        register("active@example.com");
        MainActivity activity = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        // back from About (which hides the period button) to the first report
        MainActivityTest.tap(activity, ExpandableListView.getPackedPositionForGroup(1));
        MainActivityTest.tap(activity, ExpandableListView.getPackedPositionForGroup(0));
        // Child 0 of group 0 opens the Top Advertisers report; tap returns the fragment it shows.
        TopAdvertiserFragment report = (TopAdvertiserFragment) MainActivityTest.tap(activity,
                ExpandableListView.getPackedPositionForChild(0, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_select_period).getVisibility());
        WebView web = report.getView().findViewById(R.id.wb_country_selection);
        String url = shadowOf(web).getLastLoadedUrl();
        // The first load uses country id 1, which the page names India, with period YESTERDAY.
        assertTrue(url, url.contains("AppName=cTrack&UUID=" + deviceId + "&CountryID=1&"));
        assertTrue(page(web).contains("Report TopAdvertisers for India, period YESTERDAY"));

        click(activity.findViewById(R.id.btn_select_period));
        // Choosing last week in the period dialog reloads with period LASTWEEK and keeps the
        // country.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_last_week));
        assertTrue(page(web).contains("for India, period LASTWEEK"));
        // The strip's view with id 1 switches the country to UAE while the chosen period stays.
        click(report.getView().findViewById(R.id.l1).findViewById(1));
        assertTrue(page(web).contains("for UAE, period LASTWEEK"));

        MainActivityTest.forgetFileProviderRoots();
        // The storage permission lets the fragment write the PDF under external storage before
        // sharing it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The bridge takes the PDF as Base64, as page script passes it, and the file written must
        // hold exactly the decoded bytes.
        byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        ((TopAdvertiserFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android"))
                .shareReportPDF(Base64.encodeToString(pdf, Base64.DEFAULT));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared URI uses the app's FileProvider authority, and the file name follows the
        // country last selected, UAE.
        assertEquals("dca.com.ctrackplus.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "cTrackPlus/Top Advertisers (UAE).pdf").toPath()));
    }

    @Test
    public void pageScriptDialogsAndLinksKeepTheReport() throws Exception {
        register("active@example.com");
        MainActivity activity = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        WebView web = MainActivityTest.shown(activity).getView().findViewById(R.id.wb_country_selection);
        TopAdvertiserFragment.WebAppInterface script =
                (TopAdvertiserFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The dialog count is taken before the call, so the check below sees exactly one new
        // dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        fromScript(script::showDialog);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The message argument becomes the alert's message.
        fromScript(() -> script.showDialogFromJavaScript(2, "Report not available", ""));
        assertEquals("Report not available", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // below API 24 the platform asks the String overload: a link keeps the report too
        String report = shadowOf(web).getLastLoadedUrl();
        // Returning true means the WebView does not follow the link, so the last loaded URL is
        // still the report.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        assertEquals(report, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unsubscribedCountriesDimmedAndNoneRefused() throws Exception {
        register("asia@example.com");
        MainActivity activity = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        // Child 2 of group 0 opens the Definitions report for the account's first country, Sri
        // Lanka.
        TopAdvertiserFragment report = (TopAdvertiserFragment) MainActivityTest.tap(activity,
                ExpandableListView.getPackedPositionForChild(0, 2));
        View strip = report.getView().findViewById(R.id.l1);
        // A subscribed country keeps full alpha. The one with id 4 is dimmed to 0.1 and disabled,
        // so it cannot be picked.
        assertEquals(1f, strip.findViewById(3).getAlpha(), 0);
        assertEquals(0.1f, strip.findViewById(4).getAlpha(), 0);
        assertFalse(strip.findViewById(4).isEnabled());
        WebView web = report.getView().findViewById(R.id.wb_country_selection);
        assertTrue(page(web).contains("Report Definitions for Sri Lanka"));

        // the account moved to another device: this one subscribes to nothing
        WebService ws = new WebService();
        ws.validateEmailAndroid("other" + deviceId, Constant.applicationName, "asia@example.com", 1);
        ws.submitUserDetail("other" + deviceId, Constant.applicationName, "1", "asia@example.com", "t");
        // The same account was submitted from another device id, and MainActivity is then started
        // again on this one.
        MainActivity moved = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        MainActivityTest.tap(moved, ExpandableListView.getPackedPositionForChild(0, 2));
        // The refusal is searched for among all shown dialogs, since other dialogs may have opened
        // after it. Its text must equal the loaded msg_not_subsribe message.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && Constant.msgListHashMap.get("msg_not_subsribe").equals(shadowOf((AlertDialog) d).getMessage())));
    }
}
