/*
 * Hosts AlertTabAdapter in a bare activity's ViewPager with a bundle holding the notifications
 * JSON and a "For" type. The tests read each tab's RecyclerView rows. They cover the popup that
 * "For" opens, sharing and deleting from a row, rebuilding the tab views, empty types and swipe
 * deletes. host must run before tab, rows or shownAlert, since those read the activity it sets.
 * Deletes go to the test service, whose later replies show what it still holds.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import dca.com.ctrackplus.adapters.AlertTabAdapter;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.webservice.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class AlertTabsTest extends AppEnvironment {

    private AppCompatActivity activity;

    @Before
    public void registerDevice() {
        register("active@example.com");
    }

    /** A caller's screen: a ViewPager with the alert tabs over the bundle "JSON" and "For". */
    private void host(String json, String forType) {
        // Replaces the field on each call, so a loop of host calls always checks the newest
        // screen.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        // A limit of 2 keeps the pages either side of the current one alive, so the three tab
        // fragments are all created and tab can find each one.
        pager.setOffscreenPageLimit(2);
        activity.setContentView(pager);
        Bundle bundle = new Bundle();
        bundle.putString("JSON", json);
        bundle.putString("For", forType);
        pager.setAdapter(new AlertTabAdapter(activity, activity.getSupportFragmentManager(), bundle));
        // Runs the pager's pending fragment transactions so the tabs' views and rows exist before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the type, or fails the test when none is attached.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private RecyclerView rows(Class<? extends Fragment> type) {
        return tab(type).getView().findViewById(R.id.rv);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String shownAlert() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_title);
    }

    @Test
    public void tabsListAlertsShowShareAndDelete() throws Exception {
        // "For" = "1" opens the popup for the breakthrough alert as soon as the tabs load, so its
        // title is the one shown.
        host(new WebService().getNotifications(deviceId, 30, 0, Constant.applicationName), "1");
        assertEquals("Breakthrough", shownAlert());
        RecyclerView alerts = rows(FragmentAlert.class);
        assertEquals(2, alerts.getChildCount());
        assertEquals("Spot delayed", text(alerts.getChildAt(1), R.id.alert_title));
        assertEquals("Breakthrough", text(rows(FragmentBreakThroughs.class).getChildAt(0), R.id.alert_title));
        assertEquals("New business signed", text(rows(FragmentNewBusinessSigned.class).getChildAt(0), R.id.alert_title));

        alerts.getChildAt(1).performClick();
        assertEquals("Spot delayed", shownAlert());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        // The share goes through a chooser, so the text is inside the intent stored under
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "Subject : Spot delayed\nDescription : The 20:00 spot of Sunrise Foods aired at 20:07."));

        // Row 0 is alert 101. After the delete the server no longer lists it, and the row left is
        // "Spot delayed".
        alerts.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        // The delete is asynchronous, so the test waits for the adapter to drop to one row.
        waitFor(() -> alerts.getAdapter().getItemCount() == 1);
        assertEquals("Spot delayed", text(alerts.getChildAt(0), R.id.alert_title));
        assertFalse(new WebService().getNotifications(deviceId, 30, 0, "").contains("\"ID\":101"));
    }

    @Test
    public void recreatedTabViewsListEachAlertOnce() throws Exception {
        // A null "For" opens no popup. Only the lists are under test here.
        host(new WebService().getNotifications(deviceId, 30, 0, Constant.applicationName), null);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Copied to an array because detaching and attaching changes the manager's fragment list
        // during the loop.
        for (Fragment fragment : fragments.getFragments().toArray(new Fragment[0])) {
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
        }
        // The counts match the first load, so rebuilding a view does not add the alerts a second
        // time.
        assertEquals(2, rows(FragmentAlert.class).getAdapter().getItemCount());
        assertEquals(1, rows(FragmentBreakThroughs.class).getAdapter().getItemCount());
        assertEquals(1, rows(FragmentNewBusinessSigned.class).getAdapter().getItemCount());
    }

    @Test
    public void forOfATypeWithNoAlertsOpensNoPopup() {
        // Each type gets an empty OLDAlerts list, so none has an alert for "For" to open.
        for (String forType : new String[]{"0", "1", "2"}) {
            host("{\"IsSuccess\":\"1\",\"OLDAlerts\":[]}", forType);
            assertEquals(0, rows(FragmentAlert.class).getAdapter().getItemCount());
        }
        // One check after all three loads: no popup was shown for any of them.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void swipeDeletesOnlyAnAlertTheServerStillHolds() throws Exception {
        // %s fills both the header suffix and the ID. The list below holds rows 201, 101 and 101.
        String row = "{\"AlertType\":0,\"SendDate\":\"d\",\"Header\":\"h%s\",\"Text\":\"t\",\"ID\":%s}";
        host("{\"IsSuccess\":\"1\",\"OLDAlerts\":[" + String.format(row, 201, 201) + ","
                + String.format(row, 101, 101) + "," + String.format(row, 101, 101) + "]}", null);
        FragmentAlert tab = tab(FragmentAlert.class);
        RecyclerView alerts = rows(FragmentAlert.class);

        // Swiping position 1 deletes the first alert 101, which the server holds, so the count
        // goes from 3 to 2.
        tab.simpleItemTouchCallback.onSwiped(alerts.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        waitFor(() -> alerts.getAdapter().getItemCount() == 2);

        // Position 0 is alert 201, which the server never held. Position 1 is now the second 101,
        // already deleted. Each swipe fails with the error message, and both rows stay.
        for (int foreignOrDeleted : new int[]{0, 1}) {
            tab.simpleItemTouchCallback.onSwiped(alerts.findViewHolderForAdapterPosition(foreignOrDeleted), ItemTouchHelper.LEFT);
            assertEquals(Constant.msgListHashMap.get("msg_something_went_wrong"), dialogMessage());
            assertEquals(2, alerts.getAdapter().getItemCount());
            // Dismissed so the next pass reads the dialog that pass opens, not this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
