/*
 * Feeds a list widget with TopAdvertiser rows. getCount and getItem read the list handed to the
 * constructor, and getView reuses or inflates a row_top_advertiser view and fills its four text
 * views from the row at that position. The list is kept by reference, so rows added to it later
 * show once the widget redraws.
 */
package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dca.com.ctrackplus.R;
import dca.com.ctrackplus.bean.TopAdvertiser;

import java.util.ArrayList;

/**
 * @description : Adapter of the top advertiser list: serial number, advertiser, spots and total
 * duration per row, in the columns of the fragment's title row.
 */
public class TopAdvertiserAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TopAdvertiser> topAdvertisers;

    public TopAdvertiserAdapter(Context context, ArrayList<TopAdvertiser> topAdvertisers) {
        this.context = context;
        this.topAdvertisers = topAdvertisers;
    }

    @Override
    public int getCount() {
        return topAdvertisers.size();
    }

    @Override
    public Object getItem(int position) {
        return topAdvertisers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the ID, so a row's ID changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old texts, but all four are overwritten below, so nothing from
        // its previous position is left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_top_advertiser, parent, false);
        }
        // Numbers go through String.valueOf because setText with an int would look the int up as a
        // string resource ID.
        TopAdvertiser topAdvertiser = topAdvertisers.get(position);
        ((TextView) convertView.findViewById(R.id.tv_sr_no)).setText(String.valueOf(topAdvertiser.getSrNo()));
        ((TextView) convertView.findViewById(R.id.tv_advertiser)).setText(topAdvertiser.getAdvertiser());
        ((TextView) convertView.findViewById(R.id.tv_spots)).setText(String.valueOf(topAdvertiser.getSpots()));
        ((TextView) convertView.findViewById(R.id.tv_total_duration)).setText(String.valueOf(topAdvertiser.getTotalDuration()));
        return convertView;
    }
}
