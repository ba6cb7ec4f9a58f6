/*
 * Builds the About screen: it reads the fragment arguments, adjusts the host activity's toolbar
 * and static tag, then fills six WebViews with one-link pages through showLink. Every link gets
 * its own WebViewClient, built with the context, a target activity class and the argument values
 * read earlier. The arguments must be read before the clients are built, because each constructor
 * takes the values as they are at that moment. When FromCountry is present, strCountry, id and
 * strResponseCountry are never read, so the clients get null, 0 and null.
 */
package dca.com.ctrackplus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import dca.com.ctrackplus.customview.MyWebViewClientContactSales;
import dca.com.ctrackplus.customview.MyWebViewClientCutomDetailActivity;
import dca.com.ctrackplus.customview.MyWebViewClientFeedBackActivity;
import dca.com.ctrackplus.customview.MyWebViewClientPrivacyPolicyActivity;
import dca.com.ctrackplus.customview.MyWebViewClientRecommendation;

/**
 * @description : The About screen of the drawer (position 1), hosted by MainActivity or
 * CountrySelectionActivity. Each WebView shows one link (sample://second_activity) whose client
 * opens contact sales, profile, feedback, privacy policy, share (flag 0) or suggest (flag 1), with
 * the FromCountry marker or the country arguments this fragment received.
 */
public class AboutusFragment extends Fragment {

    /**
     * All six pages use this same href; what a tap on it does is up to the client set in showLink.
     */
    private static final String LINK = "sample://second_activity";

    private Context context;
    private String strFromCountry, strCountry, strResponseCountry;
    private Button btnSelectPeriod;
    /**
     * Stays 0 when there are no arguments or on the FromCountry path; Bundle.getInt also gives 0
     * for a missing "Id" key.
     */
    int id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This activity context is the one handed to every client below.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_aboutus, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            strFromCountry = arguments.getString("FromCountry");
        }

        // The toolbar is looked up in the host activity's layout, not in this fragment's view, so
        // the host must contain my_awesome_toolbar, and the cast requires an AppCompatActivity.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // A FromCountry argument means CountrySelectionActivity hosts this screen; otherwise it is
        // MainActivity, whose period button has nothing to do here.
        if (strFromCountry != null) {
            CountrySelectionActivity.tagFragment = "About";
        } else {
            // The button is searched inside the toolbar only; the null check covers a toolbar
            // without it.
            btnSelectPeriod = (Button) toolbar.findViewById(R.id.btn_select_period);
            if (btnSelectPeriod != null && btnSelectPeriod.getVisibility() == View.VISIBLE) {
                // INVISIBLE hides the button but keeps its space in the toolbar.
                btnSelectPeriod.setVisibility(View.INVISIBLE);
            }
            if (arguments != null) {
                strCountry = arguments.getString("CountryName");
                id = arguments.getInt("Id");
                strResponseCountry = arguments.getString("JSON_Country");
            }
            MainActivity.tagFragment = "About";
        }

        // Each client gets its target activity plus the same four values: the FromCountry marker,
        // the list position, the country name and the country reply.
        showLink((WebView) view.findViewById(R.id.wb_contact_sales), getString(R.string.about_contact_sales),
                new MyWebViewClientContactSales(context, ContactSalesActivity.class,
                        strFromCountry, id, strCountry, strResponseCountry));
        showLink((WebView) view.findViewById(R.id.wb_customization), getString(R.string.about_customization),
                new MyWebViewClientCutomDetailActivity(context, CutomizationDetailsActivity.class,
                        strFromCountry, id, strCountry, strResponseCountry));
        showLink((WebView) view.findViewById(R.id.wb_feedback), getString(R.string.about_feedback),
                new MyWebViewClientFeedBackActivity(context, FeedbackActivity.class,
                        strFromCountry, id, strCountry, strResponseCountry));
        showLink((WebView) view.findViewById(R.id.wb_about_privacy_policy), getString(R.string.about_privacy_policy),
                new MyWebViewClientPrivacyPolicyActivity(context, PrivacyPolicyActivityNew.class,
                        strFromCountry, id, strCountry, strResponseCountry));
        // Same client class and target activity as the suggest link; only the trailing flag
        // differs.
        showLink((WebView) view.findViewById(R.id.wb_share), getString(R.string.about_share),
                new MyWebViewClientRecommendation(context, RecommendationActivity.class,
                        strFromCountry, id, strCountry, strResponseCountry, 0));
        showLink((WebView) view.findViewById(R.id.wb_suggest), getString(R.string.about_suggest),
                new MyWebViewClientRecommendation(context, RecommendationActivity.class,
                        strFromCountry, id, strCountry, strResponseCountry, 1));
        return view;
    }

    /**
     * Loads a one-link page into the WebView; the client handles the tap on the link.
     */
    private void showLink(WebView webView, String text, WebViewClient client) {
        // The page holds a single link, so a scrollbar has nothing to show.
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(client);
        // The resource text goes into the markup as it stands, so any HTML in the string is
        // rendered rather than shown literally.
        webView.loadData("<html><body><a href=\"" + LINK + "\">" + text + "</a></body></html>",
                "text/html", "UTF-8");
    }
}
