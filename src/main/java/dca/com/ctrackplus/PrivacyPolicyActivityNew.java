/*
 * Shows the remote privacy policy in a WebView under a toolbar whose up arrow closes the screen,
 * and recovers from load failures through a network-change receiver and a retry dialog. A load
 * error hides the WebView. From then on, any connectivity broadcast that arrives while the device
 * is offline opens the no-internet dialog. Retry reloads the policy with a fresh client when the
 * device is online, or reopens the dialog otherwise, and Cancel closes the screen. The WebView's
 * visibility is the shared state that links the client, the receiver and the dialog.
 */
package dca.com.ctrackplus;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;

public class PrivacyPolicyActivityNew extends AppCompatActivity {

    private WebView wbPrivacyPolicy;
    private Context context;
    private ProgressBar progressBar;
    private int id;
    private String strCountry,strResponseCountry,strFromCountry;
    private BroadcastReceiver networkChangeReceiver;
    private Dialog dialogConnection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_new);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        // The receiver is registered before the WebView is bound. It runs on the main thread, so
        // it cannot fire until onCreate returns and wbPrivacyPolicy is set.
        checkInternetConnection();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // activity in navigation bar in back button and clicking event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow just closes this activity, the same as Back.
                finish();
            }
        });

        // condition to check from where this activity is called
        Intent intentGetBundle = getIntent();
        strFromCountry = intentGetBundle.getStringExtra("FromCountry");
        // A FromCountry extra marks the country-selection caller. The country name, the Id (0 if
        // missing) and the country JSON are read only when that extra is absent.
        if (strFromCountry == null){
            strCountry = intentGetBundle.getStringExtra("CountryName");
            id = intentGetBundle.getIntExtra("Id", 0);
            strResponseCountry = intentGetBundle.getStringExtra("JSON_Country");
        }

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
        // The client is attached before the load so its progress bar and error handling cover this
        // first request.
        wbPrivacyPolicy.setWebViewClient(new AppWebViewClient(context,progressBar));
        wbPrivacyPolicy.loadUrl("https://policyhost.example/mobileapplication/privacy_m.htm");
        // The WebView is made visible on every start, so the offline dialog stays off until a load
        // error hides it again.
        wbPrivacyPolicy.setVisibility(View.VISIBLE);
        // The shared flag is cleared here and again in onReceivedError.
        Constant.flagPrivacyWebViewVisibility = false;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }

    private void checkInternetConnection() {

        networkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                NetworkInfo networkInfo = intent.getExtras().getParcelable("networkInfo");

                networkInfo.getState();
                Log.e("Refresh in Fun", "+" + Constant.indexRefreshTop);
                // Being offline shows nothing while the policy is still displayed, and the dialog
                // opens on a connectivity change only after onReceivedError has set the WebView
                // to GONE, and only when it is not already showing.
                if (!Utility.isOnline(PrivacyPolicyActivityNew.this) && wbPrivacyPolicy.getVisibility() == View.GONE
                        && (dialogConnection == null || !dialogConnection.isShowing())) {
                    showDialogInternet();
                }
            }
        };

        // to check network connection
        IntentFilter intentFilter = new IntentFilter();
        // This is the platform connectivity action, broadcast on each network change.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    private void showDialogInternet() {

        dialogConnection = new Dialog(this);
        dialogConnection.setContentView(R.layout.no_internet_connection1);

        Window window = dialogConnection.getWindow();
        // The dialog fills the screen, dims what lies behind it to 0.75 and has a transparent
        // background, so its own layout draws the whole panel.
        window.setDimAmount(0.75f);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams wlmp = dialogConnection.getWindow().getAttributes();
        dialogConnection.getWindow().setAttributes(wlmp);
        dialogConnection.show();

        Button retry = dialogConnection.findViewById(R.id.retry_no_internet);
        Button cancel = dialogConnection.findViewById(R.id.exit_no_internet);
        // The exit button's label is set in code, and pressing it closes this activity rather than
        // only the dialog.
        cancel.setText("Cancel");

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. If the device is still offline a new dialog is
                // built, so only one is on screen after each retry.
                dialogConnection.dismiss();

                if (Utility.isOnline(PrivacyPolicyActivityNew.this)) {
                    // A new client is set so that its constructor shows the progress bar again
                    // before the reload, and onPageFinished hides it.
                    wbPrivacyPolicy.setWebViewClient(new AppWebViewClient(context,progressBar));
                    wbPrivacyPolicy.loadUrl("https://policyhost.example/mobileapplication/privacy_m.htm");
                    // Restoring visibility stops the receiver from reopening the dialog while the
                    // reload runs. A failed reload hides the WebView again through
                    // onReceivedError.
                    wbPrivacyPolicy.setVisibility(View.VISIBLE);
                }else {
                    showDialogInternet();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConnection.dismiss();
                finish();
            }
        });
    }

    class AppWebViewClient extends WebViewClient {

        private ProgressBar progressBar;
        private Context context;

        public AppWebViewClient(Context context, ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.context = context;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Link taps always reload the policy page instead of leaving it, and returning true
            // marks the navigation as handled.
            view.loadUrl("https://policyhost.example/mobileapplication/privacy_m.htm");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hiding the WebView is what arms the receiver in checkInternetConnection. This is the
            // four-argument overload of onReceivedError.
            view.setVisibility(View.GONE);
            Constant.flagPrivacyWebViewVisibility = false;
        }
    }
}
