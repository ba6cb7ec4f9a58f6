/*
 * Fragment form of the privacy policy screen, hosted by either the country-selection activity or
 * the main activity. onCreateView inflates the layout, takes over the host's toolbar as the action
 * bar and records PrivacyPolicy as the current tab tag on that host. It tells the two hosts apart
 * by the FromCountry argument. It then configures the WebView and loads the remote policy. The
 * nested client shows the progress bar until the page finishes and keeps link taps on the policy
 * page.
 */
package dca.com.ctrackplus;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class PrivacyPolicyFragment extends Fragment {

    private WebView wbPrivacyPolicy;
    private Context context;
    private ProgressBar progressBar;
    private Button btnSelectPeriod;
    public String strCountry,strResponseCountry;
    private String strFromCountry;
    View view;
    int id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getActivity() is read during onCreateView, while the fragment is attached, so the
        // context is the hosting activity.
        context = getActivity();

        view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        // get bundle data if coming from Country Selection Activity
        strFromCountry = getArguments().getString("FromCountry");

        // taking support tool bar
        Toolbar toolbarPrivacyPolicy = getActivity().findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbarPrivacyPolicy);

        // condition to check that,
        // if Fragment is called from Country Selection Activity
        // or Main Activity
        if (strFromCountry != null){
            // A non-null FromCountry means CountrySelectionActivity is the host, and only its
            // static tab tag is set.
            CountrySelectionActivity.tagFragment = "PrivacyPolicy";
        }else {
            // hide button
            btnSelectPeriod = toolbarPrivacyPolicy.findViewById(R.id.btn_select_period);
            // The select-period button lives in the host's toolbar. It is made INVISIBLE, which
            // keeps its space, when the main activity hosts this fragment.
            if (btnSelectPeriod.getVisibility() == View.VISIBLE) {
                btnSelectPeriod.setVisibility(View.INVISIBLE);
            }
            // The country name, Id and country JSON are read only for the main-activity host. Id
            // becomes 0 when the key is missing.
            strCountry = getArguments().getString("CountryName");
            id = getArguments().getInt("Id");
            strResponseCountry = getArguments().getString("JSON_Country");
            MainActivity.tagFragment = "PrivacyPolicy";
        }

        // bind
        wbPrivacyPolicy = view.findViewById(R.id.wb_privacy_policy);
        progressBar = view.findViewById(R.id.progressBar);

        // initialize  web view
        wbPrivacyPolicy.setVerticalScrollBarEnabled(false);
        wbPrivacyPolicy.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wbPrivacyPolicy.getSettings().setBuiltInZoomControls(true);
        wbPrivacyPolicy.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 19) {
            wbPrivacyPolicy.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            wbPrivacyPolicy.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The client is set before loadUrl so the first load shows the progress bar and then hides
        // it.
        wbPrivacyPolicy.setWebViewClient(new WebViewClientPP(context,progressBar));
        wbPrivacyPolicy.loadUrl("https://policyhost.example/mobileapplication/privacy_m.htm");
        return view;
    }

    class WebViewClientPP extends WebViewClient {

        private ProgressBar progressBar;
        private Context context;

        public WebViewClientPP(Context context, ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.context = context;
            // The bar turns visible when the client is built, which is just before the first load
            // starts.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Any link tap reloads the policy page instead of following the link. Returning true
            // tells the WebView the navigation was handled.
            view.loadUrl("http://policyhost.example/mobileapplication/privacy_m.htm");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is hidden after the first load and after every reload triggered by
            // a link.
            progressBar.setVisibility(View.GONE);
        }
    }
}
