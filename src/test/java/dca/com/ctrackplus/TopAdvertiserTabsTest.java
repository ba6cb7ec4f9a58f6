/*
 * Checks TopAdvertiserTabAdapter and its two tab fragments apart from the app's screens. host
 * builds a bare activity whose only content is a ViewPager and gives the adapter a bundle with the
 * report JSON, the country and dates. It then idles the looper so both tab fragments create their
 * views. The first tab lists the TopAdvertiser rows above a strip of ChannelList logos, and the
 * second lists the TopChannelAdvertiser rows. Empty arrays show the not-released text instead.
 * recreated detaches and reattaches a fragment to check that its view is rebuilt from the bundle
 * without duplicated content.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import dca.com.ctrackplus.adapters.TopAdvertiserTabAdapter;
import dca.com.ctrackplus.webservice.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopAdvertiserTabsTest extends AppEnvironment {

    /** A caller's screen: a ViewPager with the two tabs over the bundle; returns their views. */
    private View[] host(String json) {
        loadMessages();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A ViewPager that hosts fragments needs an id, which the fragment manager uses as the
        // pages' container; generateViewId supplies a unique one.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Bundle bundle = new Bundle();
        bundle.putString("JSON", json);
        // SelectedCountry and SelectedDate appear in the no-data text, for example "India data for
        // 2024-05-01".
        bundle.putString("SelectedCountry", "India");
        bundle.putString("ReleaseDate", "2024-05-02");
        bundle.putString("SelectedDate", "2024-05-01");
        TopAdvertiserTabAdapter tabs = new TopAdvertiserTabAdapter(activity, activity.getSupportFragmentManager(), bundle);
        pager.setAdapter(tabs);
        // Idling lets the pager's transaction create the fragments. The ViewPager also keeps the
        // neighbouring page, so tab 1 gets its view as well.
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter's title for position 1 names the channel tab.
        assertEquals("Top Advertisers of Channel", tabs.getPageTitle(1));
        View[] views = new View[2];
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The FragmentTopAdvertiser fills slot 0 and the other fragment slot 1, whatever order
            // the manager returns them in.
            views[fragment instanceof FragmentTopAdvertiser ? 0 : 1] = fragment.getView();
        }
        return views;
    }

    private static String cell(View tab, int row, int id) {
        ListView list = tab.findViewById(R.id.list);
        // Builds the row view from the adapter instead of reading the list's laid-out children;
        // row and id pick the cell.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The tab's view as its fragment builds it again, e.g. back from the back stack. */
    private static View recreated(View tab) {
        Fragment fragment = FragmentManager.findFragment(tab);
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view
        // synchronously, as coming back from the back stack does. getView then returns the new
        // view.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void tabsListRowsAndChannelLogos() throws Exception {
        // Takes real image data from the service's country list, so the logo check uses data the
        // app can load.
        String logo = new JSONObject(new WebService().getCountryDetails("", "")).getJSONArray("CountryList")
                .getJSONObject(0).getString("Image");
        View[] tabs = host("{\"IsSuccess\":\"1\","
                + "\"TopAdvertiser\":[{\"SrNo\":1,\"Advertiser\":\"Sunrise Foods Ltd\",\"Spots\":14,\"TotalDuration\":420},"
                + "{\"SrNo\":2,\"Advertiser\":\"Metro Cement\",\"Spots\":2,\"TotalDuration\":60}],"
                + "\"ChannelList\":[{\"ChannelID\":7,\"ChannelName\":\"Star Plus\",\"Image\":\"" + logo + "\"}],"
                + "\"TopChannelAdvertiser\":[{\"SrNo\":1,\"ChannelName\":\"Zee TV\",\"Advertiser\":\"Metro Cement\","
                + "\"Spots\":2,\"TotalDuration\":60}]}");
        assertEquals(2, ((ListView) tabs[0].findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Metro Cement", cell(tabs[0], 1, R.id.tv_advertiser));
        // TotalDuration is shown as given: 420 for the first row.
        assertEquals("420", cell(tabs[0], 0, R.id.tv_total_duration));
        // Each ChannelList entry becomes a child of l1 that holds the logo image first and the
        // channel name second.
        ViewGroup channel = (ViewGroup) ((ViewGroup) tabs[0].findViewById(R.id.l1)).getChildAt(0);
        assertNotNull(((ImageView) channel.getChildAt(0)).getDrawable());
        assertEquals("Star Plus", ((TextView) channel.getChildAt(1)).getText().toString());

        assertEquals(1, ((ListView) tabs[1].findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Zee TV", cell(tabs[1], 0, R.id.tv_channel_name));
        assertEquals(View.GONE, tabs[1].findViewById(R.id.no_data_available).getVisibility());

        // After the rebuild the list still has both rows and the strip has one channel, not two,
        // so the strip is not filled a second time.
        View advertisers = recreated(tabs[0]);
        assertEquals(2, ((ListView) advertisers.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) advertisers.findViewById(R.id.l1)).getChildCount());
        assertEquals(1, ((ListView) recreated(tabs[1]).findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void noRowsShowTheNoDataView() {
        // With all three arrays empty, both tabs make the title row INVISIBLE, which keeps its
        // space, and show the no-data text.
        for (View tab : host("{\"IsSuccess\":\"1\",\"TopAdvertiser\":[],\"ChannelList\":[],\"TopChannelAdvertiser\":[]}")) {
            assertEquals(View.VISIBLE, tab.findViewById(R.id.no_data_available).getVisibility());
            assertEquals(View.INVISIBLE, tab.findViewById(R.id.title_layout).getVisibility());
            assertEquals("India data for 2024-05-01 is not released yet.",
                    ((TextView) tab.findViewById(R.id.textViewNoData)).getText().toString());
        }
    }
}
