/*
 * Drives the alerts web page shown in MainActivity. Tapping drawer group 2 loads a page whose URL
 * carries AlertType=2. The first test shares a PDF through the page's "Android" script bridge,
 * checks that storage permission is asked first, and opens the page for one alert by the "For"
 * extra. The second test follows an in-page link, reports a load error, calls the bridge's dialog
 * from another thread, and makes the PDF write fail. hasShare drains the activity's started
 * intents to look for a send.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import dca.com.ctrackplus.utility.Constant;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertFragmentTest extends AppEnvironment {

    @Test
    public void alertsPageByTypeAndSharedPdfAfterPermission() throws Exception {
        register("active@example.com");
        MainActivity activity = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        // Packed position for group 2 of the drawer's expandable list. Tapping it puts the alerts
        // page into the no-country web view.
        WebView web = MainActivityTest.tap(activity, ExpandableListView.getPackedPositionForGroup(2)).getView()
                .findViewById(R.id.wb_no_country_selection);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("AlertType=2"));
        assertTrue(TopAdvertiserFragmentTest.page(web).contains("Green Valley Tea signed with Colors TV."));

        // the page's share: storage permission asked first, the PDF written and shared once granted
        MainActivityTest.forgetFileProviderRoots();
        // The test's own bytes, sent Base64-encoded as the page's script would send them. They are
        // compared byte for byte with the saved file below.
        byte[] pdf = "%PDF-1.4 alerts".getBytes(StandardCharsets.UTF_8);
        ((AlertFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android"))
                .shareReportPDF(Base64.encodeToString(pdf, Base64.DEFAULT));
        // The write is held back until permission is granted. The request is captured so its code
        // can be fed back through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Nothing is shared while the permission request is still open.
        assertFalse(hasShare(activity));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets work posted to the main thread after the grant finish before the share is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasShare(activity));
        // The file is named after the page and country, under cTrackPlus on external storage.
        assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "cTrackPlus/New Breakthroughs (India).pdf").toPath()));

        // opened for one alert ("For" = type,id)
        WebView one = MainActivityTest.shown(MainActivityTest.start(this, new Intent(app, MainActivity.class)
                .putExtra("For", "0,101"))).getView().findViewById(R.id.wb_no_country_selection);
        // "For" = "0,101" is split into AlertType=0 and AlertID=101, placed between the device's
        // UUID and os=1.
        assertEquals(service.address() + "/alerts?UUID=" + deviceId + "&AppName=cTrack&AlertType=0&AlertID=101&os=1",
                shadowOf(one).getLastLoadedUrl());
        String page = TopAdvertiserFragmentTest.page(one);
        // Only alert 101 is on the page. "Spot delayed" belongs to another alert of the same type
        // and must be absent.
        assertTrue(page, page.contains("Spot missed") && !page.contains("Spot delayed"));
    }

    @Test
    public void linksLoadErrorPageScriptAndFailedWrite() throws Exception {
        register("active@example.com");
        MainActivity activity = MainActivityTest.start(this, new Intent(app, MainActivity.class));
        // Dialogs already shown before this point are skipped by the subList below, so only the
        // alerts page's own dialogs are checked.
        int before = ShadowDialog.getShownDialogs().size();
        WebView web = MainActivityTest.tap(activity, ExpandableListView.getPackedPositionForGroup(2)).getView()
                .findViewById(R.id.wb_no_country_selection);
        // a link in the page opens the page it names
        String one = service.address() + "/alerts?UUID=" + deviceId + "&AppName=cTrack&AlertType=0&AlertID=101&os=1";
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(one));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(one, shadowOf(web).getLastLoadedUrl());

        // a page that fails to load leaves no progress dialog up
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", one);
        // The dismissal may be posted, so the looper is run before the dialogs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> alertsDialogs = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
        // At least one progress dialog must have been shown, and none may still be showing after
        // the error.
        assertTrue(!alertsDialogs.isEmpty() && alertsDialogs.stream().noneMatch(Dialog::isShowing));

        // the page's script asks for its dialog from the bridge's thread
        AlertFragment.WebAppInterface script = (AlertFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        TopAdvertiserFragmentTest.fromScript(script::showDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // storage that cannot take the file: a message, and nothing shared
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file named cTrackPlus takes the folder's path, so the PDF's folder cannot be
        // created and the write fails.
        new File(Environment.getExternalStorageDirectory(), "cTrackPlus").createNewFile();
        script.shareReportPDF(Base64.encodeToString("%PDF-1.4".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        assertEquals(Constant.msgListHashMap.get("msg_something_went_wrong"), dialogMessage());
        assertFalse(hasShare(activity));
    }

    private static boolean hasShare(MainActivity activity) {
        // Reads and discards started intents until a send is found or none are left, so each call
        // sees only intents started since the previous call.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_SEND.equals(started.getAction())) {
                return true;
            }
        }
        return false;
    }
}
