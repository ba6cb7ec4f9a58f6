/*
 * Feeds a list widget with TopAdvertiserChannel rows, which are the advertiser rows with a channel
 * column added. getCount and getItem read the list handed to the constructor. getView reuses or
 * inflates a row_top_advertiser_channel view and fills its five text views from the row at that
 * position. The list is kept by reference, so changes made to it through other references reach
 * the widget.
 */
package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dca.com.ctrackplus.R;
import dca.com.ctrackplus.bean.TopAdvertiserChannel;

import java.util.ArrayList;

/**
 * @description : Adapter of the top advertiser by channel list: serial number, channel,
 * advertiser, spots and total duration per row, in the columns of the fragment's title row.
 */
public class TopAdvertiserChannelAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TopAdvertiserChannel> topAdvertiserChannels;

    public TopAdvertiserChannelAdapter(Context context, ArrayList<TopAdvertiserChannel> topAdvertiserChannels) {
        this.context = context;
        this.topAdvertiserChannels = topAdvertiserChannels;
    }

    @Override
    public int getCount() {
        return topAdvertiserChannels.size();
    }

    @Override
    public Object getItem(int position) {
        return topAdvertiserChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the ID, so IDs are not stable when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its previous texts, and each of the five is set again below, so no
        // text from an earlier row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_top_advertiser_channel, parent, false);
        }
        // Serial number, spots and total duration go through String.valueOf, because setText with
        // an int would be read as a string resource ID. Channel and advertiser names are already
        // text.
        TopAdvertiserChannel row = topAdvertiserChannels.get(position);
        ((TextView) convertView.findViewById(R.id.tv_sr_no)).setText(String.valueOf(row.getSrNo()));
        ((TextView) convertView.findViewById(R.id.tv_channel_name)).setText(row.getChannelName());
        ((TextView) convertView.findViewById(R.id.tv_advertiser)).setText(row.getAdvertiser());
        ((TextView) convertView.findViewById(R.id.tv_spots)).setText(String.valueOf(row.getSpots()));
        ((TextView) convertView.findViewById(R.id.tv_total_duration)).setText(String.valueOf(row.getTotalDuration()));
        return convertView;
    }
}
