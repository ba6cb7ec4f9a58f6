/*
 * Loads the remote privacy policy page into a WebView and lets the user accept it or cancel.
 * Accepting moves on to SignUpActivity, and cancelling just closes the screen. onCreate configures
 * the WebView, attaches the nested client and then starts the load. The client shows the progress
 * bar until the page finishes and sends every link tap back to the policy page.
 */
package dca.com.ctrackplus;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity{

    private WebView wbPrivacyPolicy;
    private Context context;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        context = this;
        wbPrivacyPolicy = findViewById(R.id.wb_privacy_policy);
        progressBar = findViewById(R.id.progressBar);
        wbPrivacyPolicy.setVerticalScrollBarEnabled(false);
        wbPrivacyPolicy.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wbPrivacyPolicy.getSettings().setBuiltInZoomControls(true);
        wbPrivacyPolicy.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 19) {
            wbPrivacyPolicy.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            wbPrivacyPolicy.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The client must be set before loadUrl so that the progress bar and the link handling
        // also apply to this first load.
        wbPrivacyPolicy.setWebViewClient(new AppWebViewClient(context,progressBar));
        wbPrivacyPolicy.loadUrl("https://www.policyhost.example/mobileapplication/privacy_m.htm");
    }

    public void acceptPolicy(View view) {

        startActivity(new Intent(this,SignUpActivity.class));
        // Finishing keeps Back on the sign-up screen from returning to the policy.
        finish();
    }

    public void cancel(View view) {

        // Cancel only closes this screen. Nothing else is started, so the user lands on whatever
        // lies below it in the back stack.
        finish();
    }

    class AppWebViewClient extends WebViewClient {

        private ProgressBar progressBar;
        private Context context;

        public AppWebViewClient(Context context, ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.context = context;
            // Showing the bar in the constructor means it is visible from the moment the client is
            // attached, before loadUrl runs.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every link tap reloads the policy page itself, here on the host without the www
            // prefix used in onCreate. Returning true keeps the WebView from following the tapped
            // link.
            view.loadUrl("https://policyhost.example/mobileapplication/privacy_m.htm");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden once the page finishes, including after each link-triggered reload.
            progressBar.setVisibility(View.GONE);
        }
    }
}
