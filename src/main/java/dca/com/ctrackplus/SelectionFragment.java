/*
 * Shows a grid of countries fetched from a web service, after making sure the device's FCM token
 * has been registered once. onCreateView reads the stored UUID and a registration flag from shared
 * preferences. If the flag is unset it runs submitUserToken, whose result handler saves the flag
 * and then starts GetCountryListTask; otherwise it starts GetCountryListTask directly. Both
 * background tasks write their outcome into the shared fields iDataCheck and strResponse, then
 * post an empty message to a Handler that reads those fields on the main thread to fill the grid
 * or show a dialog. Dialogs either close the host activity or retry the failed task.
 */
package dca.com.ctrackplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import dca.com.ctrackplus.adapters.CustomAdapter;
import dca.com.ctrackplus.bean.Country;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectionFragment extends Fragment {

    /**
     * Result codes for iDataCheck as set by GetCountryListTask and read by displayData; the token
     * path uses SplashActivity's codes instead.
     */
    public static int SUCCESS = 1, CONNECTION_ERROR = 2, INTERNET_UNAVAILABLE = 3, NO_DATA_ERROR = 4, ERROR = 5;
    public static int Fail = 0;
    /**
     * Outcome of the last background task, shared by both tasks and their handlers; it starts at
     * -1, which matches none of this class's codes.
     */
    int iDataCheck = -1;
    private View view;
    private Context context;
    private ProgressDialog pdia;   //Loader
    GridView gv;
    public ArrayList<Country> countries = new ArrayList<>();
    /**
     * strResponse holds the raw body of the most recent web service reply and is read again by the
     * handlers; strUUID is loaded from preferences in onCreateView and may be null if none was
     * stored.
     */
    String strResponse, strUUID;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Relies on gv having been set in onCreateView; landscape shows three columns, any other
        // orientation two.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            gv.setNumColumns(3);
        else
            gv.setNumColumns(2);
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_selection, container, false);
        sharedPreferences = context.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        strUUID = sharedPreferences.getString("UUID", null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        CountrySelectionActivity.tagFragment = "Selection";
        gv = (GridView) view.findViewById(R.id.gridView);
        // The flag is written only by displayToken after a successful registration, so the token
        // is sent on the first run and skipped afterwards.
        if (sharedPreferences.getBoolean("IsFCMTokenRegistered", false)) {
            if (Utility.isOnline(context)) {
                new GetCountryListTask().execute("");
            } else {
                showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
            }
        } else {
            if (Utility.isOnline(context)) {
                new submitUserToken().execute();
            } else {
                showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
            }
        }
        return view;
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the GridView. The
     * message carries nothing; the outcome comes from iDataCheck. Codes other than the three
     * tested, such as NO_DATA_ERROR, show nothing.
     */
    public Handler displayData = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if (iDataCheck == SUCCESS) {
                    CustomAdapter adapter = new CustomAdapter(context, countries, strResponse);
                    gv.setAdapter(adapter);
                } else if (iDataCheck == CONNECTION_ERROR) {
                    showAlertDialogWithRetryGetCountry(Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == ERROR) {
                    // On ERROR the reply was valid JSON whose IsSuccess was not "1", so its
                    // ErrorMessage is shown; if that key is missing, the JSONException is caught
                    // below and no dialog appears.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String ErrorMessage=jsonObject.getString("ErrorMessage");
                    showAlertDialogWithAction(ErrorMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class GetCountryListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            if (pdia.isShowing())
                pdia.dismiss();
            // Hands off to displayData only after the loader has been dismissed.
            displayData.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears results from any earlier run so a retry does not append the same countries
            // again.
            countries.clear();
            strResponse = "";
            pdia = new ProgressDialog(context);
            pdia.setMessage("Please Wait");
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                WebService service = new WebService();
                String response = service.getCountryDetails(strUUID, Constant.applicationName);
                if (response != null) {
                    strResponse = response.toString();
                } else {
                    strResponse = "";
                }
                // An empty or null reply counts as a connection error rather than a server error.
                if (strResponse != null && !strResponse.equals("")) {
                    JSONObject jObj = new JSONObject(strResponse);
                    // Example: {"IsSuccess":"1","CountryList":[{...},{...}]} yields two Country
                    // objects and SUCCESS, while "IsSuccess":"0" leads to ERROR and the
                    // ErrorMessage dialog.
                    if ((jObj.getString("IsSuccess")).equalsIgnoreCase("1")) {
                        JSONArray jArr = jObj.getJSONArray("CountryList");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject object = jArr.getJSONObject(i);
                            Country country = new Country();
                            country.setCountryId(object.getInt("CountryID"));
                            country.setCountryName(object.getString("ShortCountryName"));
                            // Image is a Base64 string decoded to raw bytes for the adapter;
                            // invalid Base64 throws and is handled as a connection error below.
                            byte[] decodedString = Base64.decode((object.getString("Image")), Base64.DEFAULT);
                            country.setImage(decodedString);
                            country.setFlag(object.getInt("Flag"));
                            countries.add(country);
                        }
                        iDataCheck = SUCCESS;
                    } else {
                        iDataCheck = ERROR;
                    }
                } else {
                    iDataCheck = CONNECTION_ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or network exception, including a missing key in one entry, ends the
                // loop and reports CONNECTION_ERROR; entries added before the failure stay in
                // countries.
                iDataCheck = CONNECTION_ERROR;
            }
            return "";
        }

    }

    /**
     * Used for errors with no retry: tapping OK finishes the host activity.
     */
    private void showAlertDialogWithAction(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((Activity) context).finish();
            }
        });
        builder.show();
    }

    /**
     * Retry for the country list; it checks connectivity again before rerunning, falling back to
     * the closing dialog when offline.
     */
    private void showAlertDialogWithRetryGetCountry(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Utility.isOnline(context)) {
                    new GetCountryListTask().execute("");
                } else {
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                }
            }
        });
        builder.show();
    }

    /**
     * Same retry pattern as for the country list, rerunning token registration instead.
     */
    private void showAlertDialogWithRetrySubmitToken(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Utility.isOnline(context)) {
                    new submitUserToken().execute();
                } else {
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                }
            }
        });
        builder.show();
    }

    public Handler displayToken = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                // Success stores the flag with a synchronous commit before fetching countries, so
                // a later launch skips registration.
                if (iDataCheck == SplashActivity.SUCCESS) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("IsFCMTokenRegistered", true);
                    editor.commit();
                    if (Utility.isOnline(context)) {
                        new GetCountryListTask().execute("");
                    } else {
                        showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                    }
                } else if (iDataCheck == SplashActivity.FAIL) {
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else {
                    // Any other code, including SplashActivity.CONNECTION_ERROR, offers a retry of
                    // registration.
                    showAlertDialogWithRetrySubmitToken(Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class submitUserToken extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            displayToken.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                sharedPreferences.getString("FCMToken", null);
                WebService service = new WebService();
                // Sends the UUID and the FCM token stored in preferences; either may be null if it
                // was not saved earlier.
                String response = service.registerUserToken(strUUID, sharedPreferences.getString("FCMToken", null));
                if (response != null) {
                    strResponse = response.toString();
                } else {
                    strResponse = "";
                }
                if (strResponse != null && !strResponse.equals("")) {
                    // The service answers with the literal text "true" or "false"; any other
                    // non-empty text is treated as a connection error. An empty reply or an
                    // exception leaves iDataCheck at its previous value.
                    if (strResponse.equals("true")) {
                        iDataCheck = SplashActivity.SUCCESS;
                    } else if (strResponse.equals("false")) {
                        iDataCheck = SplashActivity.FAIL;
                    } else {
                        iDataCheck = SplashActivity.CONNECTION_ERROR;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
