/*
 * Shows a report page in a WebView, with a progress bar visible until a page finishes loading. The
 * "FromCountry" argument decides which host's static tagFragment is set:
 * CountrySelectionActivity's when the argument is present, otherwise MainActivity's. In the second
 * case the toolbar's period button is also hidden and the country arguments are read. The nested
 * WebViewClientPP keeps the view on the fixed report address by reloading it for every navigation
 * the page attempts.
 */
package dca.com.ctrackplus;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class ReportsFragment extends Fragment {
    View view;
    private WebView wbReports;
    private String strFromCountry;
    public String strResponseCountry, strCountry;
    private Button btnSelectPeriod;
    private ProgressBar progressBar;
    int id;
    private Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_reports, container, false);

        // getArguments() must be non-null, so the fragment has to be created with a Bundle.
        strFromCountry = getArguments().getString("FromCountry");

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        if (strFromCountry != null) {
            CountrySelectionActivity.tagFragment = "PrivacyPolicy";
        } else {
            btnSelectPeriod = (Button) toolbar.findViewById(R.id.btn_select_period);
            // Uses INVISIBLE rather than GONE, so the button keeps its space in the toolbar.
            if (btnSelectPeriod.getVisibility() == View.VISIBLE) {
                btnSelectPeriod.setVisibility(View.INVISIBLE);
            }
            //Country Selection
            strCountry = getArguments().getString("CountryName");
            id = getArguments().getInt("Id");
            strResponseCountry = getArguments().getString("JSON_Country");
            MainActivity.tagFragment = "PrivacyPolicy";
        }
        wbReports = (WebView) view.findViewById(R.id.wb_reports);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        wbReports.getSettings().setLoadsImagesAutomatically(true);
        wbReports.getSettings().setJavaScriptEnabled(true);
        wbReports.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wbReports.getSettings().setBuiltInZoomControls(true);
        // From API 19 the view draws on a hardware layer; earlier releases use a software layer.
        if (Build.VERSION.SDK_INT >= 19) {
            wbReports.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wbReports.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        wbReports.setWebViewClient(new WebViewClientPP(context,progressBar));
        wbReports.loadUrl("https://sample-host.example/SampleReports.aspx?Report=TopAdvertisers");

        return view;
    }

    class WebViewClientPP extends WebViewClient {
        private ProgressBar progressBar;
        private Context context;
        /**
         * Making the bar visible here ties it to the client being set, which happens before
         * loadUrl starts the first load.
         */
        public WebViewClientPP(Context context, ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.context = context;
            progressBar.setVisibility(View.VISIBLE);
        }
        /**
         * Returning true cancels the requested navigation; the settings are reapplied and the
         * fixed report address is loaded instead, so links inside the page never leave it. The
         * platform calls this WebResourceRequest overload only from API 24 on.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.getSettings().setLoadsImagesAutomatically(true);
            view.getSettings().setJavaScriptEnabled(true);
            view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            if (Build.VERSION.SDK_INT >= 19) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            view.loadUrl("https://sample-host.example/SampleReports.aspx?Report=TopAdvertisers");
            return true;
        }

        /**
         * Below API 24 the platform calls only this overload: it does the same, the request above
         * is not read.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrlLoading(view, (WebResourceRequest) null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar after any page finishes; only building a new client shows it again.
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

}
