/*
 * Shows a ranked list of channel and advertiser rows, built from a JSON reply passed in through
 * the fragment arguments. onCreateView reads the arguments, empties the list, calls parseJSON to
 * fill it, and then shows either the header and footer or the no-data panel, depending on whether
 * any rows came back. It then binds the list to an adapter. parseJSON adds rows only when
 * IsSuccess is "1", and a parse failure shows an alert instead.
 */
package dca.com.ctrackplus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dca.com.ctrackplus.adapters.TopAdvertiserChannelAdapter;
import dca.com.ctrackplus.bean.TopAdvertiserChannel;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTopAdvertiserChannel extends Fragment
{
    private Context context;
    /**
     * Appended to by parseJSON, so it is emptied before each view parses the reply.
     */
    private ArrayList<TopAdvertiserChannel> topAdvertiserChannelList = new ArrayList<>();
    private LinearLayout titleLayout;
    private View footerView;
    private FrameLayout noData;
    private TextView tvNoData;

    /**
     * These values come from the arguments bundle and stay null when no bundle was supplied.
     */
    String strResponse;
    String country;
    String date;
    String strSelectedDate;
    private ListView listView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The context is taken before parseJSON runs because the catch block in parseJSON needs it
        // to show its alert.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_top_advertiser_channel, container, false);

        listView = view.findViewById(R.id.list);
        titleLayout = view.findViewById(R.id.title_layout);
        footerView = view.findViewById(R.id.footer_view);
        noData = view.findViewById(R.id.no_data_available);
        tvNoData = view.findViewById(R.id.textViewNoData);

        Bundle args = this.getArguments();
        if(args != null)
        {
            strResponse = args.getString("JSON");
            country = args.getString("SelectedCountry");
            date = args.getString("SelectedDate");
            strSelectedDate = args.getString("SelectedDate");
        }

        topAdvertiserChannelList.clear();
        parseJSON(strResponse);
        if(topAdvertiserChannelList.size() > 0)
        {
            titleLayout.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the space that the header and footer take in the layout, whereas
            // GONE would let the list move up.
            titleLayout.setVisibility(View.INVISIBLE);
            footerView.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);

            // The message is set only when both arguments are present; otherwise textViewNoData
            // keeps its layout text. date and strSelectedDate are read from the same key.
            if(Utility.isNotNull(country) && Utility.isNotNull(date))
            {
                String strNoDataAvailable = country + " data for " + strSelectedDate + " is not released yet.";
                tvNoData.setText(strNoDataAvailable);
            }
        }
        // The adapter is set even when the list is empty, so the ListView never keeps rows from an
        // earlier state.
        listView.setAdapter(new TopAdvertiserChannelAdapter(context, topAdvertiserChannelList));

        return view;
    }

    public void parseJSON(String strResponse)
    {
        try
        {
            // A null or empty reply is skipped without an alert, so the view shows only the
            // no-data panel.
            if(strResponse != null && !strResponse.equals(""))
            {
                JSONObject jsonObject = new JSONObject(strResponse);
                String status = jsonObject.getString("IsSuccess");

                // For example, "1" passes and "0" leaves the list empty, while a missing IsSuccess
                // key throws and reaches the alert.
                if(status.equalsIgnoreCase("1"))
                {
                    JSONArray topChannelAdvertiserJsonArray = jsonObject.getJSONArray("TopChannelAdvertiser");

                    // Each row must carry all five keys with the expected types, or the JSON
                    // reader throws. Rows added before the failing row stay in the list, so a
                    // partial list can still be shown.
                    for (int i = 0; i < topChannelAdvertiserJsonArray.length(); i++)
                    {
                        JSONObject singleRow = topChannelAdvertiserJsonArray.getJSONObject(i);

                        TopAdvertiserChannel topAdvertiserChannel = new TopAdvertiserChannel();
                        topAdvertiserChannel.setSrNo(singleRow.getInt("SrNo"));
                        topAdvertiserChannel.setChannelName(singleRow.getString("ChannelName"));
                        topAdvertiserChannel.setAdvertiser(singleRow.getString("Advertiser"));
                        topAdvertiserChannel.setSpots(singleRow.getInt("Spots"));
                        topAdvertiserChannel.setTotalDuration(singleRow.getInt("TotalDuration"));
                        topAdvertiserChannelList.add(topAdvertiserChannel);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The message text is looked up by key in the shared message map.
            Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
        }
    }
}
