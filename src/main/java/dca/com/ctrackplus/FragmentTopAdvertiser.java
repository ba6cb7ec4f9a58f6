/*
 * Shows a ranked list of advertisers with a row of channel logos above it, both parsed from a JSON
 * reply passed in the fragment arguments. onCreateView reads the arguments, empties and refills
 * both lists through parseJSON, and then either shows the title, footer and logo row or hides them
 * and shows a no-data panel whose text names the country and selected date. setChannelImage builds
 * the logo row in code from the decoded image bytes, sizing logos and captions by screen density.
 */
package dca.com.ctrackplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dca.com.ctrackplus.adapters.TopAdvertiserAdapter;
import dca.com.ctrackplus.bean.Channel;
import dca.com.ctrackplus.bean.TopAdvertiser;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTopAdvertiser extends Fragment {
    private ListView listView;
    private Context context;
    private FrameLayout noData;
    private LinearLayout linearLayout,titleLayout;
    private TextView tvNoData;
    private View footerView;
    /**
     * Kept so setChannelImage can find the logo container inside the current view.
     */
    View view;
    public ArrayList<TopAdvertiser> topAdvertisersList = new ArrayList<>();
    public ArrayList<Channel> channelArray = new ArrayList<>();
    /**
     * date is only checked for presence; the no-data message prints strSelectedDate instead.
     */
    String strResponse,country,date,strSelectedDate;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            context = getActivity();
            view = inflater.inflate(R.layout.fragment_top_advertiser, container, false);
            listView = (ListView) view.findViewById(R.id.list);
            titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
            footerView = view.findViewById(R.id.footer_view);
            noData = (FrameLayout) view.findViewById(R.id.no_data_available);
            tvNoData = (TextView) view.findViewById(R.id.textViewNoData);


            Bundle bundle = this.getArguments();
            if (bundle != null) {
                strResponse = bundle.getString("JSON");
                country = bundle.getString("SelectedCountry");
                date = bundle.getString("ReleaseDate");
                strSelectedDate = bundle.getString("SelectedDate");
            }

            // Must run before the visibility checks, which depend on the parsed list size. The
            // lists are emptied first, as a recreated view parses the same reply again.
            topAdvertisersList.clear();
            channelArray.clear();
            parseJSON(strResponse);

            // Title, footer and logos appear only when at least one advertiser was parsed;
            // channels alone never show the logo row.
            if(topAdvertisersList.size() > 0){
                titleLayout.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                setChannelImage();
            }
            else{
                // INVISIBLE hides the title and footer but keeps their space in the layout.
                titleLayout.setVisibility(View.INVISIBLE);
                footerView.setVisibility(View.INVISIBLE);
                noData.setVisibility(View.VISIBLE);
                // The message is set only when both SelectedCountry and ReleaseDate were given;
                // otherwise the panel keeps its layout text.
                if(Utility.isNotNull(country) && Utility.isNotNull(date)) {
                    tvNoData.setText(country + " data for " + strSelectedDate + " is not released yet.");
                }
            }

            // The adapter is set in both branches, so an empty reply gives an empty list under the
            // no-data panel.
            listView.setAdapter(new TopAdvertiserAdapter(context,topAdvertisersList));
            return view;
    }

    /**
     * Proceeds only when IsSuccess equals "1" ignoring case, reading TopAdvertiser and then
     * ChannelList, with each Image Base64-decoded to bytes. Any failure, including bad Base64,
     * jumps to the catch, which shows a generic dialog and keeps what was already added: a missing
     * ChannelList still leaves the advertisers listed, but with no logos.
     */
    public void parseJSON(String strJson) {
        try {
            if (strJson != null && !strJson.equals("")) {
                JSONObject jsonObject = new JSONObject(strJson);
                TopAdvertiser topAdvertiser;

                if (jsonObject.getString("IsSuccess").equalsIgnoreCase("1")) {

                    JSONArray topAdvertisers = jsonObject.getJSONArray("TopAdvertiser");
                    for (int index = 0; index < topAdvertisers.length(); index++) {
                        JSONObject jsonObjectTemp = topAdvertisers.getJSONObject(index);
                        topAdvertiser = new TopAdvertiser();

                        topAdvertiser.setSrNo(jsonObjectTemp.getInt("SrNo"));
                        topAdvertiser.setAdvertiser(jsonObjectTemp.getString("Advertiser"));
                        topAdvertiser.setSpots(jsonObjectTemp.getInt("Spots"));
                        topAdvertiser.setTotalDuration(jsonObjectTemp.getInt("TotalDuration"));
                        topAdvertisersList.add(topAdvertiser);
                    }

                    JSONArray arrayImage = jsonObject.getJSONArray("ChannelList");
                    for (int j = 0; j < arrayImage.length(); j++) {
                        JSONObject jsonObjectChannel = arrayImage.getJSONObject(j);
                        Channel channel = new Channel();
                        channel.setChannelId(jsonObjectChannel.getInt("ChannelID"));
                        channel.setChannelName(jsonObjectChannel.getString("ChannelName"));
                        String strImage = jsonObjectChannel.getString("Image");
                        byte[] decodedString = Base64.decode(strImage, Base64.DEFAULT);
                        channel.setImage(decodedString);
                        channelArray.add(channel);
                    }
                }
            }
        } catch (Exception e) {
            Utility.showAlertDialogWithNoAction(context,Constant.msgListHashMap.get("msg_something_went_wrong"));
        }
    }

    /**
     * Appends one vertical column per channel, logo above name, to the l1 container in list order.
     * The container comes from the current view, so a recreated view starts from the layout's own
     * contents.
     */
    public void setChannelImage() {
        linearLayout = (LinearLayout) view.findViewById(R.id.l1);

        for (int i = 0; i < channelArray.size(); i++) {
            LinearLayout linearLayoutVertical = new LinearLayout(context);
            LinearLayout.LayoutParams linearLayoutHorizontallayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // getPixelsToDP returns pixels, so the 10dp gap scales with screen density.
            linearLayoutHorizontallayoutParam.rightMargin = getPixelsToDP(10);
            linearLayoutVertical.setOrientation(LinearLayout.VERTICAL);
            linearLayoutVertical.setLayoutParams(linearLayoutHorizontallayoutParam);


            ImageView img = new ImageView(context);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams params;
            int density = getResources().getDisplayMetrics().densityDpi;
            float textSize = 14;

            // Only exact density buckets match; values between them, such as 420dpi, fall to the
            // default of 90px and 14. Logo sizes are raw pixels, and setTextSize(float) treats the
            // number as sp. XHIGH keeps the initial text size of 14.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    params = new LinearLayout.LayoutParams(30, 30);
                    textSize = 8;
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    params = new LinearLayout.LayoutParams(50, 50);
                    textSize = 10;
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    params = new LinearLayout.LayoutParams(70, 70);
                    textSize = 12;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    params = new LinearLayout.LayoutParams(90, 90);
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    params = new LinearLayout.LayoutParams(110, 110);
                    textSize = 16;
                    break;

                case DisplayMetrics.DENSITY_XXXHIGH:
                    params = new LinearLayout.LayoutParams(130, 130);
                    textSize = 18;
                    break;

                default:
                    params = new LinearLayout.LayoutParams(90, 90);
                    break;
            }

            //  Getting Image
            byte[] outImage = channelArray.get(i).getImage();
            // decodeByteArray returns null for bytes that are not an image, and
            // setImageBitmap(null) then shows nothing in that slot.
            Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);

            //  Setting Image
            img.setImageBitmap(theImage);

            params.gravity = Gravity.CENTER_HORIZONTAL;
            img.setLayoutParams(params);
            img.setId(i);

            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(channelArray.get(i).getChannelName());
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setSingleLine(false);
            // Two fixed lines give every caption the same height, so the columns line up whether
            // names are short or long.
            textView.setLines(2);

            linearLayoutVertical.addView(img);
            linearLayoutVertical.addView(textView);
            linearLayout.addView(linearLayoutVertical);
        }
    }

    /**
     * Converts a dp value to pixels.
     */
    private int getPixelsToDP(int dimensionDP) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.5, truncated to 15, and at 2.625 gives 26.75, truncated to 26.
        return (int) (dimensionDP * scale + 0.5f);
    }
}
