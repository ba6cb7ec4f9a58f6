/*
 * Shows an introductory HTML screen built from a string resource in a WebView, and hands off to
 * the privacy policy screen when the user proceeds. onCreate renders the text once and then
 * applies the WebView settings. proceedToNextScreen starts PrivacyPolicyActivity and closes this
 * screen. The nested client shows a progress bar until a page finishes and replaces any link
 * navigation with another string resource.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen to show opening info of the app
 *
 */
public class OpeningActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView wbInfo,wbAbout,wbShare;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);

        progressBar = findViewById(R.id.progressBar);
        wbInfo = findViewById(R.id.info);
        wbInfo.setVerticalScrollBarEnabled(false);
        wbInfo.setWebViewClient(new AppWebViewClient(this, progressBar));
        // The HTML comes from a string resource, so no network is involved. A null encoding means
        // the data is not treated as base64.
        wbInfo.loadData(getString(R.string.opening_info),"text/html",null);
        wbInfo.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wbInfo.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Hardware layers are used on API 19 and above, and software layers below it.
        if (Build.VERSION.SDK_INT >= 19) {
            wbInfo.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            wbInfo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void proceedToNextScreen(View view){
        startActivity(new Intent(OpeningActivity.this,PrivacyPolicyActivity.class));
        // Finishing removes this screen from the back stack, so Back from the policy screen does
        // not return here.
        finish();
    }

    class AppWebViewClient extends WebViewClient {

        private ProgressBar progressBar;
        private Context context;

        public AppWebViewClient(Context context, ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.context = context;
            // The progress bar becomes visible as soon as the client is built, before any load
            // starts. Only onPageFinished hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A tapped link is never followed. The WebView instead renders the opening_share
            // string as UTF-8 HTML, and returning true tells it the navigation was handled.
            view.loadData(getString(R.string.opening_share),"text/html; charset=utf-8", "utf-8");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
