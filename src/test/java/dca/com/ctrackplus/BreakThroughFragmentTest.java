package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dca.com.ctrackplus.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BreakThroughFragmentTest extends AppEnvironment {

    /**
     * Clicking the label must show a DatePickerDialog as the latest dialog; the positive button
     * applies the date as a user tap would. Months are zero-based, so 4 is May.
     */
    private void pick(View dateLabel, int year, int month, int day) {
        dateLabel.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** MainActivity of a device signed up with the e-mail, showing the fragment with its country extras. */
    private View host(String email) throws Exception {
        register(email);
        // The country fields are read only after the first fragment appears, once MainActivity's
        // start-up has run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main) != null);

        Bundle args = new Bundle();
        args.putString("CountryName", MainActivity.strCountry);
        args.putInt("Id", MainActivity.id);
        args.putString("JSON_Country", main.strResponseCountry);
        BreakThroughFragment fragment = new BreakThroughFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView below is not null; idle then runs
        // what its start posted.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void breakthroughsOfTheChosenDatesAndCountry() throws Exception {
        View view = host("active@example.com");
        ViewGroup strip = view.findViewById(R.id.l1);
        // Three countries in the strip; each entry holds a flag at child 0 and a label at child 1.
        // An alpha of 1.0 marks the selected flag and 0.2 the others, so the first country starts
        // selected.
        assertEquals(3, strip.getChildCount());
        assertEquals("Kenya", ((TextView) ((ViewGroup) strip.getChildAt(2)).getChildAt(1)).getText().toString());
        assertEquals(1.0f, ((ViewGroup) strip.getChildAt(0)).getChildAt(0).getAlpha(), 0);
        assertEquals(0.2f, ((ViewGroup) strip.getChildAt(1)).getChildAt(0).getAlpha(), 0);

        pick(view.findViewById(R.id.from_date), 2024, 4, 1);
        pick(view.findViewById(R.id.to_date), 2024, 4, 20);
        // Month index 4 shows as 05: the label is the picked date as yyyy-MM-dd.
        assertEquals("2024-05-20", ((TextView) view.findViewById(R.id.to_date)).getText().toString());
        ListView list = view.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Five rows, fields joined by ^: four entries, then a total row whose last field is 11.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("2^Green Valley Tea^Colors TV^2024-05-03^3", list.getAdapter().getItem(2));
        assertEquals("^Total^^^11", list.getAdapter().getItem(4));
        // Row 0's view is passed back as convertView, so a recycled view must be rebound to row
        // 2's text and end with no background.
        ViewGroup cells = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list).findViewById(R.id.linearLayout);
        assertEquals("Green Valley Tea", ((TextView) cells.getChildAt(1)).getText().toString());
        assertNull(cells.getBackground());

        // The to-date is set first, then a later from-date of 4 May narrows the range; the list
        // refetches down to three rows.
        pick(view.findViewById(R.id.to_date), 2024, 4, 20);
        pick(view.findViewById(R.id.from_date), 2024, 4, 4);
        waitFor(() -> list.getAdapter().getCount() == 3);

        ((ViewGroup) strip.getChildAt(2)).getChildAt(0).performClick();
        // Tapping the third flag selects Kenya. With no rows, the no-data label shows, the list is
        // hidden and that flag becomes fully opaque.
        waitFor(() -> view.findViewById(R.id.no_data_available).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(1.0f, ((ViewGroup) strip.getChildAt(2)).getChildAt(0).getAlpha(), 0);
    }

    @Test
    public void aFailedFetchIsShownOnceAndNotRepeated() throws Exception {
        View view = host("active@example.com");
        int shown = ShadowDialog.getShownDialogs().size();
        service.stop();
        pick(view.findViewById(R.id.from_date), 2024, 4, 1);
        pick(view.findViewById(R.id.to_date), 2024, 4, 20);
        assertEquals(Constant.msgListHashMap.get("msg_something_went_wrong"), dialogMessage());
        // Exactly one progress dialog follows the failure, so the fetch was not tried again.
        assertEquals(1, ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())
                .stream().filter(d -> d instanceof ProgressDialog).count());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void flagsOnADensityBetweenBucketsTakeTheNearestSize() throws Exception {
        // 420dpi lies between the xhdpi (320) and xxhdpi (480) buckets and is 60 from the upper
        // one, so the flag must get that bucket's width of 150.
        ViewGroup strip = host("active@example.com").findViewById(R.id.l1);
        assertEquals(150, ((ViewGroup) strip.getChildAt(0)).getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void defaultCountryAfterUnsubscribedOnesIsSelected() throws Exception {
        View view = host("asia@example.com");
        ViewGroup strip = view.findViewById(R.id.l1);
        // The strip keeps a single country, which is selected, and the list below comes from its
        // data.
        assertEquals(1, strip.getChildCount());
        assertEquals(1.0f, ((ViewGroup) strip.getChildAt(0)).getChildAt(0).getAlpha(), 0);
        pick(view.findViewById(R.id.from_date), 2024, 4, 1);
        pick(view.findViewById(R.id.to_date), 2024, 4, 20);
        ListView list = view.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("1^Island Telecom^Sirasa TV^2024-05-06^5", list.getAdapter().getItem(1));
    }
}
