/*
 * Shows a server report in a WebView for one country picked from a horizontal strip of flag
 * images, and lets the page hand back a PDF to save and share. onCreateView reads the fragment
 * arguments and parses the country JSON into two static lists. It builds the flag strip and
 * composes a report URL from the base URL, app name, UUID, country id and a duration chosen by
 * Constant.SELECTDATE, then loads that URL. Tapping a flag or choosing a period in the dialog
 * rebuilds the URL and reloads the WebView. JavaScript in the page calls back through
 * WebAppInterface to show dialogs or to pass a Base64 PDF, which savePdfInStorage writes to
 * external storage and offers through a send intent. State is shared through static fields on
 * Constant and MainActivity and through the fields id, country and strNewURL.
 */
package dca.com.ctrackplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import dca.com.ctrackplus.bean.Country;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be created with an arguments Bundle holding the strings URL, ReportName, CountryName and
 * JSON_Country and the int Id, and must be attached to an AppCompatActivity whose layout has the
 * toolbar with the period button.
 */
public class TopAdvertiserFragment extends Fragment {
    /**
     * Report view; each flag tap and each period pick that runs while online gives it a new client
     * and a new URL.
     */
    private WebView wbCountrySelection;
    /**
     * Static, so the lists outlive a single fragment instance and are shared by all of them.
     * parseJSONCountry adds the same Country object to both lists, so a flag changed through one
     * list shows in the other.
     */
    public static ArrayList<Country> countries = new ArrayList<>();
    public static ArrayList<Country> countriesTop = new ArrayList<>();
    private Context context;
    /**
     * Created by dialogDisplayTask and GetCountryListTask and dismissed by dismissDialog or
     * onPostExecute; it is null until one of those has run.
     */
    private ProgressDialog pdia;
    /**
     * strURL is the base report URL from the arguments. strNewURL is the full URL with query
     * parameters that the WebView loads and that the web client reloads on any navigation.
     */
    String strURL, strReportName,strResponseCountry, strUUID,strNewURL;
    /**
     * Margins are given in dp and turned into pixels by getPixelsToDP when each flag container is
     * built.
     */
    int marginCoutryListRight = 4;
    int marginCoutryListLeft = 2;
    /**
     * Becomes 1 once any country in countries has flag 1; it stays 0 when the user has no
     * subscribed country.
     */
    int flagSubsribe=0;
    /**
     * Short name of the selected country; it is shown in toasts and used in the saved PDF file
     * name.
     */
    public String country;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout linearLayout;
    View view;

    /**
     * Index of the selected country in the lists. It is also the view id of that country's image,
     * because each image is given its list position as its id.
     */
    int id;
    SharedPreferences sharedPreferences;
    String strResponse;
    /**
     * Base64 PDF from the page, held here so it survives the runtime permission request before
     * savePdfInStorage decodes it.
     */
    String strPdfData = "";
    Bitmap bitmap;
    String root;

    /**
     * Result code written by GetCountryListTask.doInBackground and read by displayData; -1 means
     * no fetch has finished yet.
     */
    int iDataCheck = -1;
    /**
     * Codes stored in iDataCheck. Values 3 and 4 are not used by this class.
     */
    public static int SUCCESS = 1;
    public static int CONNECTION_ERROR = 2;
    public static int ERROR = 5;

    /**
     * Builds the screen in a fixed order: clear and parse the countries, build the flag strip,
     * compose strNewURL, then configure the WebView and load it. The strip must exist before the
     * posted scroll runs, and strNewURL must be set before loadUrl.
     */
    @SuppressLint({"SetTextI18n", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both lists are static, so they are emptied first; otherwise a second instance would
        // append a second set of flags after the first.
        countries.clear();
        countriesTop.clear();
        context = getActivity();
        // Constant.indexRefreshTop is written in many places here: 3 on creation, on offline paths
        // and whenever a WebViewClientCountrySelection is built, 4 at the start of a flag tap and
        // on a page load error. An online tap therefore ends at 3 once the new client is built.
        Constant.indexRefreshTop = 3;
        // On API 21 and later, enableSlowWholeDocumentDraw makes WebViews draw the whole document
        // rather than only the visible part. It has to be called before any WebView is created,
        // which is why it runs before the layout is inflated.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        sharedPreferences = context.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        // If no UUID is stored this is null, and string concatenation then puts the text "null"
        // into every report URL.
        strUUID = sharedPreferences.getString("UUID", null);
        view = inflater.inflate(R.layout.activity_top_advertiser, container, false);
        MainActivity.tagFragment = "TopAdv";
        // getArguments() is read with no null check, so the Bundle described above is a
        // precondition.
        strURL = getArguments().getString("URL");
        strReportName = getArguments().getString("ReportName");
        country = getArguments().getString("CountryName");
        id = getArguments().getInt("Id");
        strResponseCountry = getArguments().getString("JSON_Country");
        horizontalScrollView = view.findViewById(R.id.horizontalScroll);
        linearLayout = view.findViewById(R.id.l1);
        // The toolbar belongs to the host activity, not to this fragment's layout, so it is looked
        // up through getActivity().
        Toolbar toolbar = getActivity().findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        Button btnSelectPeriod = toolbar.findViewById(R.id.btn_select_period);
        btnSelectPeriod.setVisibility(View.VISIBLE);
        // The definitions report has no period, so the period button becomes a plain, disabled
        // white label with no icon.
        if (strURL.endsWith("Reportname=Definitions")) {
            btnSelectPeriod.setTextColor(getResources().getColor(R.color.white));
            btnSelectPeriod.setCompoundDrawables(null, null, null, null);
            btnSelectPeriod.setTextSize(17);
            btnSelectPeriod.setText("Definitions");
            btnSelectPeriod.setEnabled(false);
        } else {
            btnSelectPeriod.setTextColor(getResources().getColor(R.color.black));
            // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to 60 by
            // 60 pixels first; without them the calendar icon would not show.
            Drawable img = getContext().getResources().getDrawable(R.mipmap.ic_calender);
            img.setBounds(0, 0, 60, 60);
            btnSelectPeriod.setCompoundDrawables(null, null, img, null);
            btnSelectPeriod.setTextSize(14);
            btnSelectPeriod.setText(getString(R.string.btn_select_period));
            btnSelectPeriod.setEnabled(true);
        }
        btnSelectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog variant follows the report name. A name starting with "Top Adv" uses
                // countriesTop, any other name uses countries.
                if (!strReportName.startsWith("Top Adv")) {
                    showAlertBoxForSelectPeriod();
                } else {
                    showAlertBoxForSelectPeriodTop();
                }
            }
        });

        // Fills both static lists from the JSON passed in the arguments; on failure they stay
        // empty or partly filled.
        parseJSONCountry(strResponseCountry);
        // Non Top Adv reports keep each country's server flag, so unsubscribed countries appear
        // dimmed and cannot be tapped.
        if (!strReportName.contains("Top Adv")) {

            // Stops at the first country with flag 1, which is enough to know the user is
            // subscribed somewhere.
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getFlag() == 1) {
                    flagSubsribe = 1;
                    break;
                }
            }
            if (flagSubsribe == 1) {
                setCountryImage();
            } else {
                // With no subscribed country, the message dialog finishes the host activity on OK.
                // The strip is still built below it so the dialog sits over a populated screen.
                new AlertDialog.Builder(context).setMessage(Constant.msgListHashMap.get("msg_not_subsribe"))
                        .setPositiveButton(context.getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).show();
                setCountryImage();
            }

            // Example: for strURL "…?Reportname=R", SELECTDATE 2 and a country id of 5, strNewURL
            // becomes strURL + "&AppName=<app>&UUID=<uuid>&CountryID=5&os=1&Duration=LASTWEEK".
            // When offline, or when SELECTDATE is not 1, 2 or 3, strNewURL is left unset.
            if (strURL != null) {
                if (Utility.isOnline(context)) {
                    if (Constant.SELECTDATE == 1) {
                        // id comes from the Id argument and must be a valid position in countries.
                        strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(id).getCountryId() + "&os=1&Duration=YESTERDAY";
                    } else if (Constant.SELECTDATE == 2) {
                        strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(id).getCountryId() + "&os=1&Duration=LASTWEEK";
                    } else if (Constant.SELECTDATE == 3) {
                        strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(id).getCountryId() + "&os=1&Duration=LASTMONTH";
                    }
                } else {
                    Constant.indexRefreshTop = 3;
                }
                Log.e("strURL", "" + strNewURL);
            }
            // Posted so that it runs after layout; before layout the child's getLeft() would still
            // be 0 and the selected flag would not be scrolled into view.
            view.post(new Runnable() {
                @Override
                public void run() {
                    horizontalScrollView.smoothScrollTo(linearLayout.getChildAt(id).getLeft(), 0);
                }
            });

        } else {
            // Top Adv reports enable all countries. Because both lists hold the same objects, this
            // also sets flag 1 on every entry of countries.
            for (int i = 0; i < countriesTop.size(); i++) {
                countriesTop.get(i).setFlag(1);
            }
            setCountryImageTop();

            if (strURL != null) {
                if (Utility.isOnline(context)) {
                    if (Constant.SELECTDATE == 1) {
                        strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(id).getCountryId() + "&os=1&Duration=YESTERDAY";

                    } else if (Constant.SELECTDATE == 2) {
                        strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(id).getCountryId() + "&os=1&Duration=LASTWEEK";

                    } else if (Constant.SELECTDATE == 3) {
                        strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(id).getCountryId() + "&os=1&Duration=LASTMONTH";

                    }
                } else {
                    Constant.indexRefreshTop = 3;
                }
            }
            // Same post-layout scroll as above, to the selected flag in the Top Adv strip.
            view.post(new Runnable() {
                @Override
                public void run() {
                    horizontalScrollView.smoothScrollTo(linearLayout.getChildAt(id).getLeft(), 0);
                }
            });
        }

        // The WebView is set up after the URL is composed, so strNewURL already holds the chosen
        // country and period when it is loaded.
        wbCountrySelection = view.findViewById(R.id.wb_country_selection);
        wbCountrySelection.setVisibility(View.VISIBLE);
        wbCountrySelection.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript must be on for the page to call the Android bridge added below.
        wbCountrySelection.getSettings().setJavaScriptEnabled(true);
        wbCountrySelection.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wbCountrySelection.getSettings().setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every load fetch the report again from the network.
        wbCountrySelection.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Hardware layer from KitKat on, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wbCountrySelection.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wbCountrySelection.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wbCountrySelection.buildDrawingCache();

        // Exposes WebAppInterface to page scripts as the global object Android.
        wbCountrySelection.addJavascriptInterface(new WebAppInterface(context), "Android");
        // The client's constructor shows its own loading dialog at once. onPageFinished or
        // onReceivedError dismisses it.
        wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
        wbCountrySelection.loadUrl(strNewURL);


        Log.e("End Report time", "" + new Date());
        return view;
    }

    /**
     * Completes a PDF share that was waiting on the storage permission. Request code 0 is the one
     * shareReportPDF uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Saves only when the first requested permission was granted. A denial, an empty result or
        // another request code shows the storage permission message instead.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            savePdfInStorage();
        } else {
            Utility.showAlertDialogWithNoAction(getActivity(), getString(R.string.msg_permission_storage));
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Writes strPdfData to "<external storage>/cTrackPlus/<report name> (<country>).pdf" and then
     * opens a send chooser target for it. Example: report name R and country C give the file "R
     * (C).pdf".
     */
    private void savePdfInStorage() {
        // mkdirs creates the folder and any missing parents on first use.
        root = Environment.getExternalStorageDirectory().toString() + File.separator + "cTrackPlus";
        if (!(new File(root).exists())) {
            new File(root).mkdirs();
        }
        // android.util.Base64 DEFAULT accepts the standard alphabet with line breaks; the decoding
        // runs before the try block below.
        byte[] pdfBytes = android.util.Base64.decode(strPdfData, android.util.Base64.DEFAULT);
        String absolutePath = root + File.separator + strReportName + " (" + country + ").pdf";

        // Any earlier file with the same report and country name is removed, so the new PDF
        // replaces it.
        if ((new File(absolutePath).exists())) {
            new File(absolutePath).delete();
        }
        try {
            // try-with-resources closes the stream even when write throws.
            try (OutputStream osFileStream = new FileOutputStream(absolutePath)) {

                osFileStream.write(pdfBytes);
            }
        } catch (Exception e) {
            // This method can run on the JavaScript bridge thread, so the alert is posted to the
            // UI thread. On a write failure the method returns without sharing.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            });
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                Intent sharingIntent = new Intent();
                Uri contentURI = FileProvider.getUriForFile(getContext(), "dca.com.ctrackplus.provider", new File(absolutePath));
                sharingIntent.setDataAndType(contentURI, "application/pdf");
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, contentURI);
                startActivity(sharingIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setDataAndType(Uri.fromFile(new File(absolutePath)), "application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(absolutePath)));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds one vertical container per entry of countries to linearLayout, each with the flag image
     * above the short name. Each image's view id is its list index, which the click handler and
     * setSelected use to map a view back to a country.
     */
    public void setCountryImage() {
        for (int i = 0; i < countries.size(); i++) {
            LinearLayout linearLayoutChild = new LinearLayout(context);
            LinearLayout.LayoutParams linearLayoutChildParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are converted from dp to pixels, e.g. 4 dp at density 2.0 gives 8 pixels.
            linearLayoutChildParam.rightMargin = getPixelsToDP(marginCoutryListRight);
            linearLayoutChildParam.leftMargin = getPixelsToDP(marginCoutryListLeft);
            LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
            linearLayoutChild.setLayoutParams(linearLayoutChildParam);

            ImageView imageView = new ImageView(context);
            TextView txtView = new TextView(context);

            textLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
            txtView.setLayoutParams(textLayoutParam);
            LinearLayout.LayoutParams params;
            // The icon size is in raw pixels and picked per density bucket, e.g. 320 dpi gives 90
            // by 90 pixels and 10 sp text. Densities outside the six listed buckets, such as 420
            // dpi, fall to the default of 90 by 90.
            int screenDensity = getResources().getDisplayMetrics().densityDpi;
            switch (screenDensity) {
                case DisplayMetrics.DENSITY_LOW:
                    params = new LinearLayout.LayoutParams(20, 20);
                    txtView.setTextSize(8);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    params = new LinearLayout.LayoutParams(40, 40);
                    txtView.setTextSize(9);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    params = new LinearLayout.LayoutParams(60, 60);
                    txtView.setTextSize(10);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    params = new LinearLayout.LayoutParams(90, 90);
                    txtView.setTextSize(10);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    params = new LinearLayout.LayoutParams(120, 120);
                    txtView.setTextSize(11);
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    params = new LinearLayout.LayoutParams(150, 150);
                    txtView.setTextSize(12);
                    break;
                default:
                    params = new LinearLayout.LayoutParams(90, 90);
                    txtView.setTextSize(10);
            }

            // These bytes were Base64-decoded in parseJSONCountry. decodeByteArray returns null
            // for bytes it cannot decode, which leaves the image empty.
            byte[] decodedString = countries.get(i).getImage();
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageView.setImageBitmap(decodedByte);
            imageView.setLayoutParams(params);
            // The id is the list position, so v.getId() in the click handler indexes straight back
            // into countries.
            imageView.setId(i);
            txtView.setText(countries.get(i).getCountryName());
            txtView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Unsubscribed countries are disabled and drawn at 10% opacity. Tag "0" lets
            // setSelected keep them that dim.
            if (countries.get(i).getFlag() == 0) {
                imageView.setFocusable(false);
                imageView.setEnabled(false);
                imageView.setClickable(false);
                imageView.setAlpha(0.1f);
                imageView.setTag("0");
            } else {
                imageView.setTag("1");
            }
            // The listener is attached even to disabled images, but setClickable(false) and the
            // flag check inside keep those from loading a report.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flag is read again at click time, so a country enabled after the
                        // strip was built can still be chosen.
                        if (countries.get(v.getId()).getFlag() == 1) {
                            String strCountryName = countries.get(v.getId()).getCountryName();

                            Constant.indexRefreshTop = 4;

                            country = strCountryName;
                            id = v.getId();
                            // MainActivity's static id and strCountry are updated so the host
                            // activity sees the new selection; the Top Adv strip does not do this.
                            MainActivity.id = id;
                            MainActivity.strCountry = strCountryName;

                            Toast.makeText(context, country, Toast.LENGTH_SHORT).show();
                            // Highlights the tapped flag and dims the rest before the report
                            // reloads.
                            TopAdvertiserFragment.this.setSelected(v.getId());

                            if (Utility.isOnline(context)) {
                                if (Constant.SELECTDATE == 1) {
                                    // These URLs carry AppName, UUID, CountryID and Duration;
                                    // unlike the first load in onCreateView they add no os
                                    // parameter.
                                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(v.getId()).getCountryId() + "&Duration=YESTERDAY";
                                    // A new client is set for every load, so each tap shows a
                                    // fresh loading dialog and sets Constant.indexRefreshTop back
                                    // to 3.
                                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                                    wbCountrySelection.loadUrl(strNewURL);

                                    Log.e("End Report time", "" + new Date());
                                } else if (Constant.SELECTDATE == 2) {
                                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(v.getId()).getCountryId() + "&Duration=LASTWEEK";
                                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                                    wbCountrySelection.loadUrl(strNewURL);
                                } else if (Constant.SELECTDATE == 3) {
                                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(v.getId()).getCountryId() + "&Duration=LASTMONTH";
                                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                                    wbCountrySelection.loadUrl(strNewURL);
                                }
                            } else {
                                // Offline: nothing is loaded, and the web view visibility flag is
                                // cleared.
                                Constant.indexRefreshTop = 3;
                                Constant.flagAdvertiseWebViewVisibility = false;

                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the tap, e.g. an index outside the list,
                        // ends in the generic error alert.
                        Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
                    }
                }
            });

            linearLayoutChild.addView(imageView);
            linearLayoutChild.addView(txtView);
            linearLayout.addView(linearLayoutChild);
            // setSelected runs after every child is added, so the strip is re-dimmed as it grows
            // and the last call covers the full strip.
            setSelected(id);
        }
    }

    /**
     * Same strip as setCountryImage, built from countriesTop. Its tap handler does not update
     * MainActivity's selection or Constant.flagAdvertiseWebViewVisibility, and its hdpi text is
     * 9.5 sp.
     */
    public void setCountryImageTop() {

        for (int i = 0; i < countriesTop.size(); i++) {
            LinearLayout linearLayoutChild = new LinearLayout(context);
            LinearLayout.LayoutParams linearLayoutChildParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutChildParam.rightMargin = getPixelsToDP(marginCoutryListRight);
            linearLayoutChildParam.leftMargin = getPixelsToDP(marginCoutryListLeft);
            LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutChild.setOrientation(LinearLayout.VERTICAL);
            linearLayoutChild.setLayoutParams(linearLayoutChildParam);

            ImageView imageView = new ImageView(context);
            TextView txtView = new TextView(context);

            textLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
            txtView.setLayoutParams(textLayoutParam);
            LinearLayout.LayoutParams params;
            int screenDensity = getResources().getDisplayMetrics().densityDpi;
            switch (screenDensity) {
                case DisplayMetrics.DENSITY_LOW:
                    params = new LinearLayout.LayoutParams(20, 20);
                    txtView.setTextSize(8);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    params = new LinearLayout.LayoutParams(40, 40);
                    txtView.setTextSize(9);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    params = new LinearLayout.LayoutParams(60, 60);
                    txtView.setTextSize(9.5f);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    params = new LinearLayout.LayoutParams(90, 90);
                    txtView.setTextSize(10);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    params = new LinearLayout.LayoutParams(120, 120);
                    txtView.setTextSize(11);
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    params = new LinearLayout.LayoutParams(150, 150);
                    txtView.setTextSize(12);
                    break;
                default:
                    params = new LinearLayout.LayoutParams(90, 90);
                    txtView.setTextSize(10);
            }

            byte[] decodedString = countriesTop.get(i).getImage();
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageView.setImageBitmap(decodedByte);
            imageView.setLayoutParams(params);
            imageView.setId(i);
            txtView.setText(countriesTop.get(i).getCountryName());
            txtView.setGravity(Gravity.CENTER_HORIZONTAL);
            // onCreateView sets every flag in countriesTop to 1 before calling this, so on that
            // path no flag here is dimmed.
            if (countriesTop.get(i).getFlag() == 0) {
                imageView.setFocusable(false);
                imageView.setEnabled(false);
                imageView.setClickable(false);
                imageView.setAlpha(0.1f);
                imageView.setTag("0");
            } else {
                imageView.setTag("1");
            }

            // Same tap logic as in setCountryImage, reading countriesTop by the view id.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (countriesTop.get(v.getId()).getFlag() == 1) {
                            String strCountryName = countriesTop.get(v.getId()).getCountryName();

                            Constant.indexRefreshTop = 4;

                            country = strCountryName;
                            id = v.getId();
                            Toast.makeText(context, country, Toast.LENGTH_SHORT).show();
                            TopAdvertiserFragment.this.setSelected(v.getId());

                            if (Utility.isOnline(context)) {
                                if (Constant.SELECTDATE == 1) {
                                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(v.getId()).getCountryId() + "&Duration=YESTERDAY";
                                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                                    wbCountrySelection.loadUrl(strNewURL);

                                    Log.e("End Report time", "" + new Date());
                                } else if (Constant.SELECTDATE == 2) {
                                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(v.getId()).getCountryId() + "&Duration=LASTWEEK";
                                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                                    wbCountrySelection.loadUrl(strNewURL);
                                } else if (Constant.SELECTDATE == 3) {
                                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(v.getId()).getCountryId() + "&Duration=LASTMONTH";
                                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                                    wbCountrySelection.loadUrl(strNewURL);
                                }
                            } else {
                                // Offline: only Constant.indexRefreshTop is changed and the report
                                // stays as it was.
                                Constant.indexRefreshTop = 3;
                            }
                        }
                    } catch (Exception e) {
                        Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
                    }
                }
            });

            linearLayoutChild.addView(imageView);
            linearLayoutChild.addView(txtView);
            linearLayout.addView(linearLayoutChild);
            setSelected(id);
        }
    }

    /**
     * Converts a dp value to pixels, rounding to nearest: e.g. 2 dp at density 2.75 gives 2 × 2.75
     * + 0.5 = 6.0, cast to 6 pixels.
     */
    private int getPixelsToDP(int dimensionDP) {
        return (int) (dimensionDP * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * For each container i, finds the image with view id i inside it. The image whose id equals
     * the given id gets full opacity; the others get 0.4, or 0.1 when tagged "0". Example: id 2
     * with tags "1", "0", "1" gives 0.4, 0.1 and 1.
     */
    public void setSelected(int id) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Relies on the container at position i holding an image whose id is i, which the
            // strip builders set up.
            View child = linearLayout.getChildAt(i).findViewById(i);
            if (child.getId() == id) {

                child.setAlpha(1);
            } else {
                // The tag holds "0" or "1", set when the image was built.
                if (Integer.parseInt(child.getTag().toString()) == 0) {
                    child.setAlpha(0.1f);
                } else {
                    child.setAlpha(0.4f);
                }
            }
        }
    }

    /**
     * Expects {"IsSuccess":"1","CountryList":[{"CountryID","ShortCountryName","Image","Flag"}, …]}
     * with Image in Base64. Entries are appended, so the lists should be cleared first.
     */
    public void parseJSONCountry(String response) {
        JSONObject jObject;
        try {
            jObject = new JSONObject(response);
            // Any IsSuccess other than "1" leaves both lists as they were, with no message.
            if (jObject.getString("IsSuccess").equalsIgnoreCase("1")) {
                // A missing key or bad Base64 throws partway through; entries parsed before that
                // one stay in the lists and the generic error alert is shown.
                final JSONArray jsonArrayCountry = jObject.getJSONArray("CountryList");
                for (int i = 0; i < jsonArrayCountry.length(); i++) {
                    JSONObject jsonObject = jsonArrayCountry.getJSONObject(i);
                    Country country = new Country();
                    country.setCountryId(jsonObject.getInt("CountryID"));
                    country.setCountryName(jsonObject.getString("ShortCountryName"));
                    country.setImage(android.util.Base64.decode(jsonObject.getString("Image"), android.util.Base64.DEFAULT));
                    country.setFlag(jsonObject.getInt("Flag"));

                    // The same Country instance goes into both lists, so setFlag through either
                    // list changes both.
                    countries.add(country);
                    countriesTop.add(country);

                }

            }
        } catch (Exception e) {
            Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
        }

    }

    /**
     * Period dialog for the non Top Adv reports. The current Constant.SELECTDATE is shown by
     * greying the other two buttons. A pick made while online stores the new period globally,
     * dismisses the dialog and reloads the report for countries.get(id).
     */
    private void showAlertBoxForSelectPeriod() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_select_period, null);
        builder.setView(view);
        final Button btnYesterday = view.findViewById(R.id.btn_yesterday);
        final Button btnLastWeek = view.findViewById(R.id.btn_last_week);
        final Button btnLastMonth = view.findViewById(R.id.btn_last_month);


        if (Constant.SELECTDATE == 1) {
            btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
            btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
        } else if (Constant.SELECTDATE == 2) {
            btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
            btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
        } else if (Constant.SELECTDATE == 3) {
            btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
            btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
        }
        // Built from the builder after the button colours are set, then shown before the listeners
        // are attached.
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        // When offline the dialog stays open and SELECTDATE is not changed.
        btnYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constant.SELECTDATE is static, so the chosen period also applies to later flag
                // taps and to the next time this fragment is created.
                if (Utility.isOnline(context)) {
                    Constant.SELECTDATE = 1;
                    btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_selected_color, null));
                    alertDialog.dismiss();
                    // Uses countries at index id, the country last chosen in the strip or passed
                    // in as Id.
                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(id).getCountryId() + "&Duration=YESTERDAY";
                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                    wbCountrySelection.loadUrl(strNewURL);
                    Log.e("End Report time", "" + new Date());
                } else {
                    Constant.indexRefreshTop = 3;
                }
            }
        });
        btnLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(context)) {
                    Constant.SELECTDATE = 2;
                    btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_selected_color, null));
                    alertDialog.dismiss();
                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(id).getCountryId() + "&Duration=LASTWEEK";
                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                    wbCountrySelection.loadUrl(strNewURL);
                } else {
                    Constant.indexRefreshTop = 3;
                }
            }
        });
        btnLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(context)) {
                    Constant.SELECTDATE = 3;
                    btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_selected_color, null));
                    alertDialog.dismiss();
                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countries.get(id).getCountryId() + "&Duration=LASTMONTH";
                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                    wbCountrySelection.loadUrl(strNewURL);
                } else {
                    Constant.indexRefreshTop = 3;
                }
            }
        });
    }

    /**
     * Same dialog as showAlertBoxForSelectPeriod, but the reload uses countriesTop.get(id).
     */
    private void showAlertBoxForSelectPeriodTop() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_select_period, null);
        builder.setView(view);
        final Button btnYesterday = view.findViewById(R.id.btn_yesterday);
        final Button btnLastWeek = view.findViewById(R.id.btn_last_week);
        final Button btnLastMonth = view.findViewById(R.id.btn_last_month);

        if (Constant.SELECTDATE == 1) {
            btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
            btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
        } else if (Constant.SELECTDATE == 2) {
            btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
            btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
        } else if (Constant.SELECTDATE == 3) {
            btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
            btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
        }
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        btnYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(context)) {
                    Constant.SELECTDATE = 1;
                    btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_selected_color, null));
                    alertDialog.dismiss();
                    // With no os parameter, as in the other dialog.
                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(id).getCountryId() + "&Duration=YESTERDAY";
                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                    wbCountrySelection.loadUrl(strNewURL);
                    Log.e("End Report time", "" + new Date());
                } else {
                    Constant.indexRefreshTop = 3;
                }
            }
        });
        btnLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(context)) {
                    Constant.SELECTDATE = 2;
                    btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_selected_color, null));
                    alertDialog.dismiss();
                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(id).getCountryId() + "&Duration=LASTWEEK";
                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                    wbCountrySelection.loadUrl(strNewURL);
                } else {
                    Constant.indexRefreshTop = 3;
                }
            }
        });
        btnLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(context)) {
                    Constant.SELECTDATE = 3;
                    btnYesterday.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastWeek.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_disable_color, null));
                    btnLastMonth.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.button_selected_color, null));
                    alertDialog.dismiss();

                    strNewURL = strURL + "&AppName=" + Constant.applicationName + "&UUID=" + strUUID + "&CountryID=" + countriesTop.get(id).getCountryId() + "&Duration=LASTMONTH";
                    wbCountrySelection.setWebViewClient(new WebViewClientCountrySelection(context, pdia));
                    wbCountrySelection.loadUrl(strNewURL);
                } else {
                    Constant.indexRefreshTop = 3;
                }
            }
        });
    }

    /**
     * Message dialog whose OK button finishes the host activity; used for server errors, for case
     * 2 of the page bridge and for the offline retry case.
     */
    private void showAlertDialogWithAction(String msg) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                }).show();
    }

    /**
     * Offers one retry of the country list fetch on OK. Offline, it instead shows the no
     * connection message, and that dialog finishes the activity.
     */
    private void showAlertDialogWithRetryGetCountry(String msg) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Utility.isOnline(context)) {
                            new GetCountryListTask().execute("");
                        } else {
                            showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                        }

                    }
                }).show();
    }

    /**
     * Shows pdia through onPreExecute, which runs on the thread that calls execute; showDialog
     * calls it from the UI thread. The background step does nothing, and the dialog stays up until
     * dismissDialog is called.
     */
    private class dialogDisplayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces any earlier pdia reference, so dismissDialog affects the most recent dialog
            // only.
            pdia = new ProgressDialog(context);
            pdia.setMessage("Please Wait");
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Sends a diagnostic line to the server on a background thread: the UUID field, the UUID
     * stored in preferences and the IsRegisteredUser flag.
     */
    public class LogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String uuidState = strUUID + " - " + sharedPreferences.getString("UUID", null) + "  ====== " + sharedPreferences.getBoolean("IsRegisteredUser", false);
            new WebService().submitLog(strUUID, "top advertiser == " + uuidState);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Fetches the country list again. The lists are cleared and a modal dialog is shown first; the
     * background step picks the default country and sets a result code; onPostExecute hands
     * control to displayData.
     */
    public class GetCountryListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing runs on the UI thread before the background step starts.
            countries.clear();
            countriesTop.clear();
            strResponse = "";
            pdia = new ProgressDialog(context);
            pdia.setMessage("Please Wait");
            pdia.setCancelable(false);
            pdia.show();
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                // Network call made on the AsyncTask worker thread.
                String response = new WebService().getCountryDetails(strUUID, Constant.applicationName);

                if (response != null) {
                    strResponse = response.toString();

                } else {
                    strResponse = "";
                }
                // A null or empty response counts as a connection error.
                if (strResponse != null && !strResponse.equals("")) {

                    JSONObject jObject = new JSONObject(strResponse);
                    if (jObject.getString("IsSuccess").equalsIgnoreCase("1")) {
                        final JSONArray jsonArrayCountry = jObject.getJSONArray("CountryList");
                        for (int i = 0; i < jsonArrayCountry.length(); i++) {
                            JSONObject jsonObject = jsonArrayCountry.getJSONObject(i);
                            // Scans the whole list, so if several entries have DefaultCountry 1
                            // the last one sets id and country.
                            if (jsonObject.getInt("DefaultCountry") == 1) {
                                id = i;
                                country = jsonObject.getString("ShortCountryName");
                            }
                        }
                        // Only the default country is taken from the response here; the full
                        // response text is kept in strResponse for displayData.
                        iDataCheck = SUCCESS;
                    } else {
                        iDataCheck = ERROR;
                    }

                } else {
                    iDataCheck = CONNECTION_ERROR;
                }

            } catch (Exception e) {
                // Any exception, including malformed JSON, is reported as a connection error.
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


        @Override
        protected void onPostExecute(String result) {

            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            // The empty message triggers displayData.handleMessage, which reads iDataCheck and
            // strResponse.
            displayData.sendMessage(new Message());
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and
     * handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler displayData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SUCCESS) {
                    // On success the fresh response only replaces strResponseCountry; nothing here
                    // re-parses it or rebuilds the strip.
                    strResponseCountry = strResponse;

                } else if (iDataCheck == CONNECTION_ERROR) {
                    Constant.indexRefreshTop = 3;
                } else if (iDataCheck == ERROR) {
                    // For ERROR the server's ErrorMessage is shown, and OK finishes the activity.
                    // A response without that key throws, and the exception is only printed.
                    JSONObject jObject = new JSONObject(strResponse);
                    String responseMessage = jObject.getString("ErrorMessage");
                    showAlertDialogWithAction(responseMessage);
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }
    };

    // For call JS Function
    private void callJavaScriptMethod(WebView wv, String jsMethod, Object... params) {
        // Builds a javascript: URL that calls jsMethod with the given arguments inside try/catch.
        // Example: jsMethod "f" with params ("a", 2) gives
        // javascript:try{f('a',2)}catch(error){console.error(error.message);}.
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:try{");
        sb.append(jsMethod);
        sb.append("(");
        String separator = "";
        for (Object param : params) {
            sb.append(separator);
            separator = ",";
            // Strings are wrapped in single quotes with no escaping, so a String argument must not
            // contain a single quote or a line break. Other types are inserted through their
            // toString.
            boolean quote = param instanceof String;
            if (quote) {
                sb.append("'");
            }
            sb.append(param);
            if (quote) {
                sb.append("'");
            }
        }
        // Script errors are caught and logged to the page console, so they do not escape as
        // uncaught errors.
        sb.append(")}catch(error){console.error(error.message);}");
        wv.loadUrl(sb.toString());
    }

    /**
     * Keeps every navigation inside the current report and owns the loading dialog for one load.
     */
    class WebViewClientCountrySelection extends WebViewClient {
        private Context context;
        ProgressDialog loadingDialog;

        public WebViewClientCountrySelection(Context cText, ProgressDialog pd) {
            loadingDialog = pd;
            context = cText;
            // The dialog passed in is replaced by a new one, so each client shows and later
            // dismisses its own dialog.
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("Please Wait");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            Constant.indexRefreshTop = 3;

        }

        /**
         * Any link followed inside the page is cancelled by returning true, and strNewURL is
         * reloaded instead. Links therefore lead back to the current report, and the request
         * itself is not read.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.getSettings().setLoadsImagesAutomatically(true);
            view.getSettings().setJavaScriptEnabled(true);
            view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // strNewURL is read when the navigation happens, so it reflects the latest flag or
            // period choice.
            view.loadUrl(strNewURL);
            Log.e("End Report time", "" + new Date());

            Constant.flagAdvertiseWebViewVisibility = true;
            view.setVisibility(View.VISIBLE);
            return true;
        }

        // Below API 24 the platform calls only this overload; the request above is not read.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrlLoading(view, (WebResourceRequest) null);
        }

        /**
         * Dismisses this client's dialog once the page has loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the WebView is hidden and the visibility flag cleared; the dialog is
            // dismissed so the screen is not left blocked.
            Constant.indexRefreshTop = 4;
            Constant.flagAdvertiseWebViewVisibility = false;
            view.setVisibility(View.GONE);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    //For call Android method from JS
    public class WebAppInterface {
        Context mContext;


        /**
         * The stored context is not read by the bridge methods; they use getActivity() and the
         * fragment's context.
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Bridge methods run on a WebView background thread, so the UI work is posted with
         * runOnUiThread. Case 1 shows a plain alert, case 2 an alert that finishes the activity,
         * and case 3 calls the page function named by strFunction with no arguments; other values
         * do nothing.
         */
        @android.webkit.JavascriptInterface
        public void showDialogFromJavaScript(int intMessageCase, String strMessage, String strFunction) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (intMessageCase) {
                        case 1:
                            Utility.showAlertDialogWithNoAction(getActivity(), strMessage);
                            break;
                        case 2:
                            showAlertDialogWithAction(strMessage);
                            break;
                        case 3:
                            // strFunction is inserted as is, so it must be a bare function name.
                            wbCountrySelection.loadUrl("javascript:" + strFunction + "()");
                            break;
                        default:
                            break;
                    }
                }
            });

        }

        /**
         * Lets the page show the modal "Please Wait" dialog through dialogDisplayTask before its
         * own long work.
         */
        @JavascriptInterface
        public void showDialog() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new dialogDisplayTask().execute();
                }
            });
        }

        /**
         * Runs on the bridge thread and expects pdia to exist already, from showDialog or
         * GetCountryListTask.
         */
        @JavascriptInterface
        public void dismissDialog() {
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
        }

        /**
         * Receives the report as Base64 PDF text from the page and saves and shares it, asking for
         * the storage permission first when needed.
         */
        @android.webkit.JavascriptInterface
        public void shareReportPDF(String pdfData) {
            // A null country only shows an empty alert and does not stop the save; the file name
            // then contains the text "null".
            if (country == null) {
                Utility.showAlertDialogWithNoAction(context, "");
            }

            // Kept in a field so onRequestPermissionsResult can finish the save after the user
            // answers.
            strPdfData = pdfData;
            // Runtime permission checks exist from API 23; below that, the manifest permission is
            // enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult with request code 0.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    // Called directly on the bridge thread; savePdfInStorage posts its error alert
                    // to the UI thread itself.
                    savePdfInStorage();
                }
            } else {
                savePdfInStorage();
            }
        }
    }
}
