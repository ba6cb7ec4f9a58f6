/*
 * Tests MainActivity: the drawer built from the served menu, the screen each row opens, the extras
 * that choose the first screen and the menu string parser. It also covers the offline dialog with
 * its retry and the network watch ending once the screen is destroyed. The static helpers take the
 * activity or environment as arguments, so other tests can reuse them. start waits for the first
 * fragment because the start-up requests run in the background. tap and clickRetry idle the main
 * looper so fragment changes are done before anything is read. connectivityChange only sends the
 * broadcast, while setOnline decides what the network really is.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dca.com.ctrackplus.utility.Constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppEnvironment {

    /** FileProvider keeps the storage roots of its first use, and each test has its own storage. */
    static void forgetFileProviderRoots() {
        // sCache is static and keyed across tests, so clearing it makes the next FileProvider
        // lookup build roots from the current test's storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    static MainActivity start(AppEnvironment env, Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        env.waitFor(() -> shown(activity) != null);
        return activity;
    }

    /** Taps the drawer row of the packed position (a group, or a child of an expanded group). */
    static Fragment tap(FragmentActivity activity, long packed) {
        ExpandableListView list = activity.findViewById(R.id.list_slidermenu);
        // The flat position is turned into an index among the visible rows, so the row must be on
        // screen, which for a child means its group is expanded.
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, flat);
        // Idling commits the fragment transaction the click started.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity);
    }

    static void connectivityChange(AppEnvironment env) {
        // The broadcast only wakes the receiver; the state it finds is whatever setOnline set.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        env.app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRetry() {
        // The retry button sits in the custom no-internet dialog, the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_no_internet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerBuiltFromMenuOpensEachScreen() throws Exception {
        register("active@example.com");
        MainActivity activity = start(this, new Intent(app, MainActivity.class));
        ExpandableListAdapter drawer = ((ExpandableListView) activity.findViewById(R.id.list_slidermenu)).getExpandableListAdapter();
        // Six groups run from Reports to Exit; Reports has three children and group 1 has none.
        assertEquals(6, drawer.getGroupCount());
        assertEquals("Reports", drawer.getGroup(0));
        assertEquals("Exit", drawer.getGroup(5));
        assertEquals(Arrays.asList("Top Advertisers", "Top Advertisers of Channel", "Definitions"),
                Arrays.asList(drawer.getChild(0, 0), drawer.getChild(0, 1), drawer.getChild(0, 2)));
        assertEquals(0, drawer.getChildrenCount(1));
        // first screen: the first report, for the account's default country, with the country reply
        Fragment first = shown(activity);
        assertTrue(first instanceof TopAdvertiserFragment);
        // The report URL is the service address plus the report path, opened for India, the
        // account's default country.
        assertEquals(service.address() + "/report?Reportname=TopAdvertisers", first.getArguments().getString("URL"));
        assertEquals("India", first.getArguments().getString("CountryName"));
        assertTrue(first.getArguments().getString("JSON_Country").contains("CountryList"));

        assertTrue(tap(activity, ExpandableListView.getPackedPositionForGroup(1)) instanceof AboutusFragment);
        Fragment alerts = tap(activity, ExpandableListView.getPackedPositionForGroup(2));
        assertEquals(service.address() + "/alerts", alerts.getArguments().getString("URL"));
        assertTrue(tap(activity, ExpandableListView.getPackedPositionForGroup(3)) instanceof QRCodeFragment);
        assertTrue(tap(activity, ExpandableListView.getPackedPositionForGroup(4)) instanceof ReportsFragment);
        // Tapping group 0 expands it, so its children are visible for the next tap.
        tap(activity, ExpandableListView.getPackedPositionForGroup(0));
        Fragment definitions = tap(activity, ExpandableListView.getPackedPositionForChild(0, 2));
        assertEquals("Definitions", definitions.getArguments().getString("ReportName"));
        tap(activity, ExpandableListView.getPackedPositionForGroup(5));
        // The Exit row finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasChooseTheFirstScreen() throws Exception {
        register("active@example.com");
        // A For extra opens the alert screen and is passed through unchanged; a From extra of
        // QRCode or FeedBack picks those screens.
        Fragment alert = shown(start(this, new Intent(app, MainActivity.class).putExtra("For", "0,101")));
        assertTrue(alert instanceof AlertFragment);
        assertEquals("0,101", alert.getArguments().getString("For"));
        assertTrue(shown(start(this, new Intent(app, MainActivity.class).putExtra("From", "QRCode"))) instanceof QRCodeFragment);
        assertTrue(shown(start(this, new Intent(app, MainActivity.class).putExtra("From", "FeedBack"))) instanceof AboutusFragment);
    }

    @Test
    public void menuStringParsing() throws Exception {
        register("active@example.com");
        MainActivity activity = start(this, new Intent(app, MainActivity.class));
        // Groups keep their order, and "x , y" is split on commas and trimmed. After the $, &
        // separates entries, so a URL with ? but no & stays whole. navigationMap maps each name to
        // index,URL.
        HashMap<String, List<String>> groups = activity.getData("Z|x , y&A|A&B|B&C|w$x|0,http://h/r?a=1&y|0,u2&A|1,-&B|2,http://h/al&w|0,u3");
        assertEquals(Arrays.asList("Z", "A", "B", "C"), Arrays.asList(groups.keySet().toArray()));
        assertEquals(Arrays.asList("x", "y"), groups.get("Z"));
        assertTrue(groups.get("A").isEmpty());
        assertEquals(Arrays.asList("w"), groups.get("C"));
        assertEquals("0,http://h/r?a=1", activity.navigationMap.get("x"));
        assertEquals("2,http://h/al", activity.navigationMap.get("B"));
    }

    @Test
    public void offlineDialogRetriesWhereTheChainStopped() throws Exception {
        register("active@example.com");
        // no answer from the service: the dialog, and retry resumes the chain once it answers
        Constant.webServiceAddress = "http://127.0.0.1:1";
        MainActivity noAnswer = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.retry_no_internet) != null);
        // The address is restored before retry, so the chain picks up and reaches the first
        // report.
        Constant.webServiceAddress = service.address();
        clickRetry();
        waitFor(() -> shown(noAnswer) instanceof TopAdvertiserFragment);

        // offline at the start: nothing fetched; the dialog comes with the network change, retry
        // offline shows it again, retry online starts the screen anew
        setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Started offline, nothing is fetched; the dialog appears only once the network change
        // arrives.
        connectivityChange(this);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickRetry();
        // Retry while still offline shows the dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        setOnline(true);
        clickRetry();
        // Retry online starts a new MainActivity and finishes this one.
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());

        // the network lost on a screen: retry reopens that screen
        MainActivity activity = start(this, new Intent(app, MainActivity.class).putExtra("From", "QRCode"));
        // Groups 3, 4 and 1 are top-level screens and 0 stands for its child 1. The QR screen is
        // already showing, so it is not tapped.
        for (int group : new int[]{3, 4, 1, 0}) {
            if (group == 0) {
                tap(activity, ExpandableListView.getPackedPositionForGroup(0));
            }
            Fragment before = group == 0 ? tap(activity, ExpandableListView.getPackedPositionForChild(0, 1))
                    : group == 3 ? shown(activity) : tap(activity, ExpandableListView.getPackedPositionForGroup(group));
            setOnline(false);
            connectivityChange(this);
            setOnline(true);
            clickRetry();
            Fragment after = shown(activity);
            // Retry must replace the screen with a new instance of the same class.
            assertTrue(after != before);
            assertEquals(before.getClass(), after.getClass());
        }
        // The loop ends on child 1 of Reports, which retry must have reopened with its report
        // name.
        assertEquals("Top Advertisers of Channel", shown(activity).getArguments().getString("ReportName"));
    }

    @Test
    public void reportOfAChildlessGroupOpensAndRetries() throws Exception {
        register("active@example.com");
        String menu = ReflectionHelpers.getField(service, "menu");
        String url = service.address() + "/report?Reportname=Definitions";
        ReflectionHelpers.setField(service, "menu", "Latest|Latest&" + menu.replace("$", "$Latest|0," + url + "&"));
        // the first group, childless, is the first screen
        assertEquals(url, shown(start(this, new Intent(app, MainActivity.class))).getArguments().getString("URL"));
        // opened from the drawer, and reopened by retry once the network came back
        MainActivity activity = start(this, new Intent(app, MainActivity.class).putExtra("From", "QRCode"));
        Fragment before = tap(activity, ExpandableListView.getPackedPositionForGroup(0));
        assertEquals("Latest", before.getArguments().getString("ReportName"));
        setOnline(false);
        connectivityChange(this);
        setOnline(true);
        clickRetry();
        // Retry opens a new instance that still carries the Latest report URL.
        assertTrue(shown(activity) != before);
        assertEquals(url, shown(activity).getArguments().getString("URL"));
    }

    @Test
    public void closedMainScreenNoLongerWatchesTheNetwork() throws Exception {
        register("active@example.com");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        waitFor(() -> shown(screen.get()) != null);
        screen.pause().stop().destroy();
        setOnline(false);
        connectivityChange(this);
        // A change after destroy must not raise the connection dialog, so the receiver is no
        // longer registered.
        assertFalse(screen.get().dialogConnection.isShowing());
    }
}
