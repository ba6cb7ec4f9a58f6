package dca.com.ctrackplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import dca.com.ctrackplus.bean.Alert;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class AlertFragment extends Fragment {

    View view;
    int id;

    String strCountry, strResponse, strResponseCountry, strUUID, strURL, strFor, strFromCountry;
    public static int CONNECTION_ERROR = 2;
    public static int SUCCESS = 1;
    public static int ERROR = 5;
    private SharedPreferences sharedPreferences;
    private ProgressDialog pdia, dialogBackEnd;
    public ArrayList<Alert> alerts = new ArrayList<Alert>();
    private Context context;
    private Button btnSelectPeriod;

    private WebView wbNoCountrySelection;

    String strPdfData = "";
    int iDataCheck = -1;
    String strReportName = "New Breakthroughs";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_alert, container, false);

        //Get uuid from shared preference
        sharedPreferences = context.getSharedPreferences(Constant.applicationName, context.MODE_PRIVATE);
        strUUID = sharedPreferences.getString("UUID", null);

        new dialogDisplayTask().execute();

        strFromCountry = getArguments().getString("FromCountry");
        strFor = getArguments().getString("For");
        strURL = getArguments().getString("URL");

        //check if user internet connection is on or off
        if (Utility.isOnline(context)) {

            //strFor holds "AlertType,AlertID"
            if (strFor != null) {

                strURL = strURL + "?UUID=" + strUUID + "&AppName=" + Constant.applicationName + "&AlertType=" + strFor.split(",")[0] + "&AlertID=" + strFor.split(",")[1] + "&os=" + 1;

            } else {
                strURL = strURL + "?UUID=" + strUUID + "&AppName=" + Constant.applicationName + "&AlertType=2" + "&os=" + 1;
            }


            Log.e("AlertUrl", strURL);

        } else {
            Constant.indexRefreshTop = 5;
        }

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        //this is just to check whether user is coming from mainactivity(with selected country) or from CountrySelectionActivity(country not selected) by using tagFragment value
        if (strFromCountry != null) {

            //tagFragment tag for the alert screen
            CountrySelectionActivity.tagFragment = "Alert";

        } else {

            btnSelectPeriod = (Button) toolbar.findViewById(R.id.btn_select_period);
            btnSelectPeriod.setTextColor(getResources().getColor(R.color.white));
            btnSelectPeriod.setCompoundDrawables(null, null, null, null);
            btnSelectPeriod.setTextSize(17);
            btnSelectPeriod.setText("Alerts");
            btnSelectPeriod.setEnabled(false);

            MainActivity.tagFragment = "Alert";

            //getting data from Bundle when country is selected
            //CountryName
            strCountry = getArguments().getString("CountryName");
            //Country Id
            id = getArguments().getInt("Id");
            //Country Json
            strResponseCountry = getArguments().getString("JSON_Country");
        }

        //id of webview here
        wbNoCountrySelection = (WebView) view.findViewById(R.id.wb_no_country_selection);

        //hiding the scrollbar
        wbNoCountrySelection.setVerticalScrollBarEnabled(false);

        //set high render priority
        wbNoCountrySelection.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        //Tell the WebView to load images automatically
        wbNoCountrySelection.getSettings().setLoadsImagesAutomatically(true);

        //Tell the WebView to enable javascript execution
        wbNoCountrySelection.getSettings().setJavaScriptEnabled(true);

        //Scrollbars overlay the content
        wbNoCountrySelection.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //allow zoom
        wbNoCountrySelection.getSettings().setBuiltInZoomControls(true);

        //add a JavaScript interface to be able to call android functions inside JavaScript and assign it a name
        //so that inside JavaScript we can call Android.androidFunction
        wbNoCountrySelection.addJavascriptInterface(new WebAppInterface(context), "Android");

        //Disable caching
        wbNoCountrySelection.clearCache(true);
        wbNoCountrySelection.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wbNoCountrySelection.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wbNoCountrySelection.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //Client that shows a progress dialog while the page loads
        wbNoCountrySelection.setWebViewClient(new WebViewClientNoCountrySelection(context, pdia));

        //load content from URL
        wbNoCountrySelection.loadUrl(strURL);

        return view;
    }

    public Handler displayData = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {

                if (MainActivity.iDataCheck == SelectionFragment.SUCCESS) {

                    //pass data here through fragment
                    Bundle bundle = new Bundle();
                    bundle.putString("JSON", strResponse);
                    if (strFor != null) {
                        bundle.putString("For", strFor);
                    }

                } else if (MainActivity.iDataCheck == SelectionFragment.CONNECTION_ERROR) {

                    showAlertDialogWithRetryGetAlert(Constant.msgListHashMap.get("msg_something_went_wrong"));

                } else if (MainActivity.iDataCheck == SelectionFragment.ERROR) {

                    JSONObject jsonObject = new JSONObject(strResponse);
                    String strMessage = jsonObject.getString("ErrorMessage");
                    showAlertDialogWithActionBack(strMessage);

                }

            } catch (Exception e) {

                e.printStackTrace();

            }

        }
    };

    // when the permission callback occurs, we check to see if the permission has been granted and if it has
    // save the pdf, otherwise show a message
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    savePdfInStorage();
                } else {
                    //show permission needed message
                    showAlertDialogWithAction(getString(R.string.msg_permission_needed));
                }
            } else {

                //show permission needed message
                showAlertDialogWithAction(getString(R.string.msg_permission_needed));

            }
        }
    }

    String root;

    private void savePdfInStorage() {

        //to save pdf on sdcard
        root = Environment.getExternalStorageDirectory().toString() + File.separator + "cTrackPlus";

        if (!new File(root).exists()) {
            new File(root).mkdirs();
        }

        byte[] pdfAsBytes = Base64.decode(strPdfData, Base64.DEFAULT);

        String fle = root + File.separator + strReportName + " (" + strCountry + ").pdf";

        if (new File(fle).exists()) {
            new File(fle).delete();
        }

        try {
            // Write the pdf bytes to the file
            try (OutputStream os = new FileOutputStream(fle)) {
                os.write(pdfAsBytes);
            }
            Log.e("File PDF", "write success");
        } catch (Exception ioe) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            });
            return;
        }


        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent shareIntent = new Intent();
                Uri uri = FileProvider.getUriForFile(getContext(), "dca.com.ctrackplus.provider", new File(fle));

                shareIntent.setDataAndType(uri, "application/pdf");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);
            } else {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setDataAndType(Uri.fromFile(new File(fle)), "application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fle)));
                startActivity(intent);
            }


        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
        }
    }

    private void showAlertDialogWithAction(String strMessage) {

        //Alert dialog that closes the activity
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                //close the activity
                ((Activity) context).finish();

            }
        });

        //alert dialog show method
        alertDialog.show();
    }

    private void showAlertDialogWithActionBack(String strMessage) {

        //Alert dialog that goes back to the previous screen
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                //make intent according to user
                if (strFromCountry != null) {

                    Intent intent = new Intent(context, CountrySelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    ((Activity) context).finish();

                } else {

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Id", AlertFragment.this.id);
                    intent.putExtra("CountryName", strCountry);
                    intent.putExtra("JSON_Country", strResponseCountry);
                    startActivity(intent);
                    ((Activity) context).finish();
                }

            }
        });

        //alert dialog show method
        alertDialog.show();
    }


    private class dialogDisplayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBackEnd = new ProgressDialog(context);
            dialogBackEnd.setMessage("Please Wait");
            dialogBackEnd.setCancelable(false);
            dialogBackEnd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }


    //below class is used for display the web pages
    class WebViewClientNoCountrySelection extends WebViewClient {

        private ProgressDialog pdia;
        private Context context;

        //constructor for Web View Client
        public WebViewClientNoCountrySelection(Context context, ProgressDialog pdia) {
            this.pdia = pdia;
            this.context = context;

            this.pdia = new ProgressDialog(context);
            this.pdia.setMessage("Please Wait");
            this.pdia.setCancelable(false);
            this.pdia.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.getSettings().setLoadsImagesAutomatically(true);

            //Tell the WebView to enable javascript execution
            view.getSettings().setJavaScriptEnabled(true);

            //Scrollbars overlay the content
            view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            //allow zoom
            view.getSettings().setBuiltInZoomControls(true);

            //add a JavaScript interface to be able to call android functions inside JavaScript and assign it a name
            //so that inside JavaScript we can call Android.androidFunction
            view.addJavascriptInterface(new WebAppInterface(context), "Android");

            //Disable caching
            view.clearCache(true);
            view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            //load the requested URL
            view.loadUrl(request.getUrl().toString());

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //stop the animation (will also make it disappear) (ProgressDialog)
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //hide the webview on error
            view.setVisibility(View.GONE);
            Constant.flagAdvertiseWebViewVisibility = false;
            Constant.indexRefreshTop = 5;
            //stop the animation (will also make it disappear)
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            //the page's script never dismisses the dialog shown before the load
            if (dialogBackEnd.isShowing()) {
                dialogBackEnd.dismiss();
            }
        }

    }


    /*
     * JavaScript Interface. Web code can access methods in here
     * (as long as they have the @JavascriptInterface annotation)
     */

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        //Save the report pdf and share it
        @JavascriptInterface
        public void shareReportPDF(String pdfData) {

            strPdfData = pdfData;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    savePdfInStorage();
                }
            } else {
                savePdfInStorage();
            }
        }

        //Show dialog at page load start
        @JavascriptInterface
        public void showDialog() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new dialogDisplayTask().execute();
                }
            });
        }

        //Dismiss dialog at page load end
        @JavascriptInterface
        public void dismissDialog() {
            if (dialogBackEnd.isShowing()) {
                dialogBackEnd.dismiss();
            }
        }

    }

    public class GetAlertDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alerts.clear();
            strResponse = "";

            pdia = new ProgressDialog(context);
            pdia.setMessage("Please Wait");
            pdia.setCancelable(false);
            pdia.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                WebService webService = new WebService();

                String getAlert = webService.getNotifications(strUUID, 30, 0, Constant.applicationName);

                if (getAlert != null) {

                    strResponse = getAlert.toString();

                } else {
                    strResponse = "";
                }

                if (strResponse != null && !strResponse.equals("")) {

                    JSONObject jsonObject = new JSONObject(strResponse);

                    String strSuccess = jsonObject.getString("IsSuccess");

                    if (strSuccess.equalsIgnoreCase("1")) {

                        MainActivity.iDataCheck = SelectionFragment.SUCCESS;

                    } else {

                        MainActivity.iDataCheck = SelectionFragment.ERROR;
                    }

                } else {

                    MainActivity.iDataCheck = SelectionFragment.CONNECTION_ERROR;
                }

            } catch (Exception e) {

                e.printStackTrace();
                MainActivity.iDataCheck = SelectionFragment.CONNECTION_ERROR;
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String s) {

            if (pdia.isShowing())
                pdia.dismiss();

            //send message to display data
            displayData.sendMessage(new Message());
        }
    }


    private void showAlertDialogWithRetryGetAlert(String strMessage) {

        //Alert dialog with retry action
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                //Check the Internet Connection
                if (Utility.isOnline(context)) {

                    //asynctask called to get alert details
                    new GetAlertDetailTask().execute("");

                } else {

                    //prompt with Internet connection message
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                }

            }
        });

        //alert dialog show method
        alertDialog.show();
    }

}
