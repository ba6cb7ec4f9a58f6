package dca.com.ctrackplus.customview;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dca.com.ctrackplus.PrivacyPolicyActivityNew;

/**
 * @description  : In this class define own implementation of WebViewClient so that we can receive notifications of events.
 */
public class MyWebViewClientPrivacyPolicyActivity extends WebViewClient {

    private Context context;
    Class<PrivacyPolicyActivityNew> privacyPolicyActivityNewClass;
    int id;
    private String strCountry;
    private String strResponseCountry;
    private String strFromCountry;

    public MyWebViewClientPrivacyPolicyActivity(Context context, Class<PrivacyPolicyActivityNew> cls, String fromCountry, int id, String name, String json_country) {
        this.context = context;
        this.privacyPolicyActivityNewClass = cls;
        this.strFromCountry = fromCountry;
        this.id = id;
        this.strCountry = name;
        this.strResponseCountry = json_country;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // An exact string comparison: any extra characters, such as a query or trailing slash,
        // send the URL to the default handling instead.
        if (url.equals("sample://second_activity")) {
            Intent intent = new Intent(context, privacyPolicyActivityNewClass);
            // Only null-ness of strFromCountry is tested; its contents never reach the Intent.
            if (strFromCountry != null) {
                intent.putExtra("FromCountry", "CountrySelection");
            } else {

                intent.putExtra("Id", id);
                intent.putExtra("CountryName", strCountry);
                intent.putExtra("JSON_Country", strResponseCountry);
                intent.putExtra("From", "About");
            }
            context.startActivity(intent);
            // Returning true marks the URL as handled so the WebView does not navigate to it.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
