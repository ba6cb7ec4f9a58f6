package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import dca.com.ctrackplus.utility.Constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectionActivityTest extends AppEnvironment {

    private GridView countryGrid() throws Exception {
        CountrySelectionActivity activity = Robolectric.buildActivity(CountrySelectionActivity.class,
                new Intent(app, CountrySelectionActivity.class)).setup().get();
        // The grid may be absent until the data arrives, so both the view and its adapter are
        // awaited.
        waitFor(() -> activity.findViewById(R.id.gridView) != null
                && ((GridView) activity.findViewById(R.id.gridView)).getAdapter() != null);
        ExpandableListView drawer = activity.findViewById(R.id.list_slidermenu);
        assertEquals(6, drawer.getExpandableListAdapter().getGroupCount());
        return activity.findViewById(R.id.gridView);
    }

    @Test
    public void tokenRegisteredOnceThenSubscribedCountryOpensMain() throws Exception {
        register("active@example.com");
        GridView grid = countryGrid();
        SharedPreferences prefs = app.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        // This preference records that the token was sent, and it is what stops a second
        // registration later.
        assertTrue(prefs.getBoolean("IsFCMTokenRegistered", false));
        ListAdapter countries = grid.getAdapter();
        assertEquals(5, countries.getCount());
        // The fifth country has no click listener, so tapping it opens nothing.
        assertFalse(countries.getView(4, null, grid).hasOnClickListeners());
        // The second cell must start MainActivity with Id 1, the name UAE and the whole country
        // reply passed as JSON_Country.
        countries.getView(1, null, grid).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("Id", -1));
        assertEquals("UAE", main.getStringExtra("CountryName"));
        assertTrue(main.getStringExtra("JSON_Country").contains("\"CountryList\""));

        // registered once: without a token to send, the grid still comes (no second registration)
        prefs.edit().remove("FCMToken").commit();
        assertEquals(5, countryGrid().getAdapter().getCount());
    }

    @Test
    public void backOfflineAtFirstLaunchCloses() throws Exception {
        loadMessages();
        // tagFragment is static and outlives other tests in the same process, so it is cleared to
        // give the activity a first launch.
        CountrySelectionActivity.tagFragment = null;
        setOnline(false);
        CountrySelectionActivity activity = Robolectric.buildActivity(CountrySelectionActivity.class,
                new Intent(app, CountrySelectionActivity.class)).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back pressed only finishes the activity; no other screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loneChildStaysInItsGroup() throws Exception {
        setOnline(false);
        CountrySelectionActivity activity = Robolectric.buildActivity(CountrySelectionActivity.class).setup().get();
        // Menu groups come before $, separated by &, each as group|children. A group whose lone
        // child has the group's own name keeps no children, while Reports keeps its one
        // differently named child.
        HashMap<String, List<String>> groups = activity.getData("Reports|Top Advertisers&About Us|About Us$Top Advertisers|0,u&About Us|1,-");
        assertEquals(Arrays.asList("Top Advertisers"), groups.get("Reports"));
        assertTrue(groups.get("About Us").isEmpty());
    }
}
