/*
 * Runs the start-up sequence: once phone and account permissions are granted and the device is
 * online, it gathers device details, fetches the server's message list, then asks the server
 * whether a newer version exists and whether the device is registered. The background tasks and
 * the two handlers share state through fields, chiefly iDataCheck, strResponse, strUUID,
 * strRegister and filePath; each task writes iDataCheck off the main thread and a later step reads
 * it. getMessagesTask must end with SUCCESS before CheckForUpdate starts, and getMetaData must run
 * first because it fills the device fields sent with the update request. The last step opens
 * MainActivity or OpeningActivity, shows a store update prompt, or shows an error dialog whose OK
 * button closes the activity.
 */
package dca.com.ctrackplus;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Update;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.JSONParser;
import dca.com.ctrackplus.webservice.WebService;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implements the Google API client callbacks so the activity itself can be passed to
 * enableAutoManage in onCreate as the connection-failure listener.
 */
public class SplashActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ProgressBar progressBar;
    /**
     * Set while a connection resolution is showing, so onConnectionFailed does not launch a second
     * one; cleared only if sending the resolution intent fails.
     */
    private boolean mIntentInProgress;

    /**
     * Raw reply of the latest web call; getMessagesTask writes it and later CheckForUpdate
     * overwrites it.
     */
    private String strResponse;

    private GoogleApiClient client;

    /**
     * Request code passed when launching a connection resolution.
     */
    private static final int RC_SIGN_IN = 0;
    private Context context;
    /**
     * Google accounts on the device, read only after GET_ACCOUNTS is granted; getDefaultEmail
     * takes the first entry.
     */
    Account[] accounts;
    /**
     * Result codes stored in iDataCheck; they are static and not final, so every instance shares
     * and could change one value.
     */
    public static int SUCCESS = 1, CONNECTION_ERROR = 2, NO_UPDATE_AVAILABLE = 4, UPDATE_AVAILABLE = 3, ERROR = 5, FAIL = 0, EXPIRED = 33;
    /**
     * Outcome of the latest background step, starting at -1 which matches no result code; written
     * on worker threads and read later on the main thread by the handlers and onPostExecute.
     */
    public int iDataCheck = -1;
    /**
     * Server path of the new package, set only when the update check reports a new version;
     * installNewVersion uses just its last path segment.
     */
    private String filePath;
    SharedPreferences sharedPreferences;
    /**
     * strUUID holds ANDROID_ID as read during the update check; strRegister holds the server's
     * RegisteredUser flag, which must equal Y to enter MainActivity.
     */
    String strUUID,strRegister;
    /**
     * Holds the server ErrorMessage when the subscription has expired.
     */
    String msgStr = null;
    double longitude=0,latitude=0;
    /**
     * Device details filled by getMetaData and sent by CheckForUpdate; strCity, strCountry and
     * location keep their empty initial values in this class.
     */
    String resolution,osName,MANUFACTURER,myAndroidVersion, myPhoneModel,
            myBuildNumber, CPU_ABI, HARDWARE, SERIAL, HOST, USER,strCity="",
            strCountry="",DISPLAY,ipAddress,location = "";
    int mySdk;

    @SuppressLint("HandlerLeak")
    public Handler downloadData = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SUCCESS) {
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Email, UUID, IsRegisteredUser and Messages are all kept in this one private preferences
        // file.
        sharedPreferences = getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        Log.e("StartDate",new Date()+"");
        context = this;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Each timer tick in CheckForUpdate adds 33, so three ticks give 99, which ProgressBar
        // clamps to this maximum of 90.
        progressBar.setMax(90);
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE);
            int permissionCheckGetAccount = ContextCompat.checkSelfPermission(this,Manifest.permission.GET_ACCOUNTS);
            if(permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckGetAccount== PackageManager.PERMISSION_GRANTED) {
                // Must be filled before getMetaData, which reads it through getDefaultEmail.
                accounts = AccountManager.get(this).getAccountsByType(
                        "com.google");
                if (Utility.isOnline(this)) {
                    getMetaData();
                    new getMessagesTask().execute();
                } else {
                    showAlertDialogWithAction(getString(R.string.msg_no_internet_connection));
                }
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.GET_ACCOUNTS},0);
            }
        } else {

            accounts = AccountManager.get(this).getAccountsByType(
                    "com.google");
            if (Utility.isOnline(this)) {
                getMetaData();
                new getMessagesTask().execute();
            } else {
                showAlertDialogWithAction(getString(R.string.msg_no_internet_connection));
            }

        }
        // enableAutoManage ties the client to this activity's lifecycle and routes connection
        // failures to onConnectionFailed.
        client =   new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .build();

    }

    /**
     * Builds an app-indexing view action for the splash page, marked as completed.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Splash Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects each time the activity starts; onStop disconnects only if the connection was
        // made.
        client.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(client.isConnected()){

            client.disconnect();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
            {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    int permissionCheckGetAccount = ContextCompat.checkSelfPermission(this,Manifest.permission.GET_ACCOUNTS);
                    int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE);
                    // permission was granted,
                    if(permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckGetAccount == PackageManager.PERMISSION_GRANTED) {
                        accounts = AccountManager.get(this).getAccountsByType(
                                "com.google");
                        if (Utility.isOnline(this)) {
                            getMetaData();
                            new getMessagesTask().execute();
                        } else {
                            showAlertDialogWithAction(getString(R.string.msg_no_internet_connection));
                        }
                    } else {
                        showAlertDialogWithAction(getString(R.string.msg_permission_needed));
                    }
                } else {

                    showAlertDialogWithAction(getString(R.string.msg_permission_needed));
                }
                return;
            }
        }
    }

    /**
     * Shows a message whose OK button finishes the activity; the dialog stays cancelable, so
     * dismissing it another way leaves the splash screen open.
     */
    public void showAlertDialogWithAction(String message) {
        AlertDialog.Builder check = new AlertDialog.Builder(this);
        check.setMessage(message).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();

    }

        @SuppressLint("HandlerLeak")
        public Handler displayCheckForUpdate = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    if (iDataCheck == NO_UPDATE_AVAILABLE) {

                          String uuidNew = Settings.Secure.getString(
                                getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("UUID", uuidNew);
                        editor.apply();

                        // The first 14 characters of the ID read in CheckForUpdate and the one
                        // read now are compared only when the model equals Pixel, ignoring case;
                        // on any other model the check passes.
                        boolean uuidMatches=true;
                        if(myPhoneModel.equalsIgnoreCase("Pixel")){
                            String previousUUID = strUUID.substring(0, 14);
                            String currentuuid = uuidNew.substring(0, 14);
                            if(!currentuuid.equalsIgnoreCase(previousUUID)){
                                uuidMatches = false;
                            }
                        }
                        if(sharedPreferences.getBoolean("IsRegisteredUser",false) && strRegister.equals("Y") && uuidMatches) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, OpeningActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (iDataCheck == UPDATE_AVAILABLE) {
                        displayUpdateAlert();
                    } else if (iDataCheck == CONNECTION_ERROR) {
                        // The text comes from the server message map loaded by getMessagesTask.
                        showAlertDialogWithAction(Constant.msgListHashMap.get("msg_something_went_wrong"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

    /**
     * Downloads the package at filePath and, only if that succeeds, starts the installer; in
     * either case it then posts to downloadData. Any exception sets CONNECTION_ERROR.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdiDialog = null;
        @Override
        protected String doInBackground(String... arg0) {
            try {

                iDataCheck = new Update().downloadNewVersion(filePath);
                if (iDataCheck == SUCCESS) {
                    iDataCheck = installNewVersion();
                }

            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }
            // Posted from the worker thread before returning, so the handler can run before
            // onPostExecute dismisses the dialog.
            downloadData.sendMessage(new Message());
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPreExecute runs before doInBackground, so the dialog already exists here.
            pdiDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdiDialog = new ProgressDialog(SplashActivity.this);
            pdiDialog.setCancelable(false);
            pdiDialog.setTitle(Constant.msgListHashMap.get("progress_msg"));
            pdiDialog.show();
            pdiDialog.setMessage(getString(R.string.ld_downloading_updates));
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }

    /**
     * Offers to open the app's store page, trying the market scheme first and the web page when no
     * activity handles it. The dialog is cancelable, so declining leaves the splash screen showing
     * with no further navigation.
     */
    private void displayUpdateAlert() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_update_available_msg,getString(R.string.app_name)) )
                .setCancelable(true)
                .setPositiveButton(getString(R.string.btn_update),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                                }
                            }
                        }).setTitle(getResources().getString( R.string.title_update_available) )
                .setCancelable(true).show();
    }

    /**
     * Opens the system installer on the package expected in the ExampleVendorAPK folder of
     * external storage under the last segment of filePath; for example a filePath of a/b/app.apk
     * gives ExampleVendorAPK/app.apk. Returns SUCCESS as soon as the intent is started, without
     * waiting for the install.
     */
    public int installNewVersion() {

        Intent intent = new Intent( Intent. ACTION_VIEW );

        File f = new File(Environment.getExternalStorageDirectory() + "/ExampleVendorAPK/" + filePath.substring(filePath.lastIndexOf("/") + 1) );
        Uri path = Uri.fromFile( f );
        intent.setDataAndType( path, "application/vnd.android.package-archive" );
        startActivity(intent);

        return SUCCESS;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Same as showAlertDialogWithAction except the dialog cannot be cancelled, so OK, which
     * finishes the activity, is the only way out.
     */
    public void showAlertDialogWithActionFinish(String message) {
        AlertDialog.Builder check = new AlertDialog.Builder(this);
        check.setMessage(message).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();

    }

    /**
     * First network step: fetches the server's message list for the saved email, or for an empty
     * email when none is stored, and sets iDataCheck from the reply's IsSuccess value.
     */
    public class getMessagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.e("getMessagesTask",new Date()+"");

                String strEmail="";
                if(sharedPreferences.getString("Email", null)!=null) {
                    strEmail = sharedPreferences.getString("Email", "");
                }

                    // A null reply becomes an empty string, which the next check treats as a
                    // connection failure.
                    Object obj = new WebService().getMessagesWeb(strEmail);

                if (obj != null)
                    strResponse = obj.toString();
                else
                    strResponse = "";

                if (strResponse != null && !strResponse.equals("")) {
                    JSONObject jObj = new JSONObject(strResponse);
                    // IsSuccess "1" means the messages loaded and "3" means the subscription has
                    // expired. Any other value, a missing key (the getString call throws) or a
                    // reply that is not JSON counts as a connection failure.
                    if (jObj.getString("IsSuccess").equalsIgnoreCase("1"))
                        iDataCheck = SUCCESS;
                    else if(jObj.getString("IsSuccess").equalsIgnoreCase("3")){
                        iDataCheck = EXPIRED;
                        msgStr=jObj.getString("ErrorMessage");
                    } else
                        iDataCheck = CONNECTION_ERROR;
                } else {
                    iDataCheck = CONNECTION_ERROR;
                }

            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The reply is saved under Messages even when this step failed.
            SharedPreferences.Editor spEditor = sharedPreferences.edit();
            spEditor.putString("Messages", strResponse);
            spEditor.apply();

            if (iDataCheck == SUCCESS) {
                JSONParser jparser = new JSONParser();
                // This map supplies server texts such as msg_something_went_wrong and progress_msg
                // used elsewhere in this class.
                Constant.msgListHashMap = jparser.getMesssages(strResponse);
                if (Utility.isOnline(SplashActivity.this)) {
                    // Connectivity is checked again before chaining to CheckForUpdate, since it
                    // may have dropped during the first call.
                    new CheckForUpdate().execute();
                } else {
                    showAlertDialogWithAction(getString(R.string.msg_no_internet_connection));
                }
            } else if (iDataCheck == EXPIRED) {
                JSONParser jparser = new JSONParser();
                Constant.msgListHashMap = jparser.getMesssages(strResponse);
                // The fixed English text is used when the map has no msg_not_subsribe entry, the
                // entry is empty, or the lookup throws.
                try {
                    String msgExpire=Constant.msgListHashMap.get("msg_not_subsribe");
                    if(msgExpire!=null && !msgExpire.equals("")) {
                        showAlertDialogWithActionFinish(msgExpire);
                    } else {
                        showAlertDialogWithActionFinish(
                                "Subscriptoin expired. Please contact the cTrack administrator.");
                    }
                }catch (Exception ex){
                    showAlertDialogWithActionFinish("Subscriptoin expired. Please contact the cTrack administrator.");

                }
            } else if (iDataCheck == CONNECTION_ERROR) {
                showAlertDialogWithAction(getString(R.string.msg_no_internet_connection));
            }
            Log.e("getMessagesTask",new Date()+"");

        }
    }

    /**
     * Sends the current ID, the stored UUID and the registered flag to the server log endpoint.
     */
    public class LogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            new WebService().submitLog(strUUID,
                    "set uuid == "+strUUID+" - "+sharedPreferences.getString("UUID",null)+"  ====== "+sharedPreferences.getBoolean("IsRegisteredUser",false));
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
     * Second network step: sends the device ID, the app version code and the metadata from
     * getMetaData, then sets iDataCheck to UPDATE_AVAILABLE with filePath, to NO_UPDATE_AVAILABLE,
     * or to CONNECTION_ERROR, and reads strRegister.
     */
    public class CheckForUpdate extends AsyncTask<Void, Void, Void> {

        @SuppressLint("MissingPermission")
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The ID is saved as UUID here; displayCheckForUpdate reads it again later and
                // compares the two on Pixel devices.
                strUUID = Settings.Secure.getString(
                        getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("UUID", strUUID);
                editor.apply();

                int versionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;

                Object obj = new WebService().checkForUpdate(strUUID,
                        versionCode, resolution, osName, MANUFACTURER, mySdk,
                        myAndroidVersion, myBuildNumber, CPU_ABI,
                        HARDWARE, SERIAL, HOST, USER,location,ipAddress,myPhoneModel,strCity,strCountry);

                if (obj != null)
                    strResponse = obj.toString();
                else
                    strResponse = "";

                if (strResponse != null && !strResponse.equals("")) {
                    JSONObject jObj = new JSONObject(strResponse);
                    if (jObj.getString("IsSuccess").equalsIgnoreCase("1")) {
                        if (jObj.getString("IsNew").equalsIgnoreCase("1")) {
                            iDataCheck = UPDATE_AVAILABLE;
                            filePath = jObj.getString("FilePath");
                        } else {
                            iDataCheck = NO_UPDATE_AVAILABLE;
                        }
                    } else {
                        iDataCheck = CONNECTION_ERROR;
                    }
                    // Read even when IsSuccess is not 1; if the key is missing, the exception
                    // turns the result into CONNECTION_ERROR, replacing an update result already
                    // set above.
                    strRegister = jObj.getString("RegisteredUser");
                } else {
                    iDataCheck = CONNECTION_ERROR;
                }

            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Advances the progress bar for three seconds, then acts on the update check result
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adds 33 per tick toward the maximum of 90 set in onCreate.
                    progress = progress + 33;
                    progressBar.setProgress(progress);
                }

                @Override
                public void onFinish() {
                    // Hands control to the main-thread handler, which acts on the iDataCheck value
                    // set in doInBackground.
                    displayCheckForUpdate.sendMessage(new Message());
                }

            }.start();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Shared by the timer ticks and never reset, so it only grows.
     */
    private int progress = 0;

    /**
     * Fills the device fields that CheckForUpdate sends and, when no email is saved, stores the
     * first Google account name; accounts must be set before this runs.
     */
    public void getMetaData() {

        DISPLAY= android.os.Build.DISPLAY;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        resolution = displayMetrics.widthPixels + "X"
                + displayMetrics.heightPixels;
        // Takes the name of the field at index SDK_INT in the array returned by
        // Build.VERSION_CODES getFields, so the result depends on the order the runtime returns
        // those fields.
        osName = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
        MANUFACTURER = android.os.Build.MANUFACTURER;
        mySdk = android.os.Build.VERSION.SDK_INT;
        myAndroidVersion = android.os.Build.VERSION.RELEASE;
        myPhoneModel = android.os.Build.MODEL;
        myBuildNumber = android.os.Build.ID;
        CPU_ABI = android.os.Build.CPU_ABI;
        HARDWARE = android.os.Build.HARDWARE;
        SERIAL = android.os.Build.SERIAL;
        HOST = android.os.Build.HOST;
        USER = android.os.Build.USER;

        ipAddress=NetwordDetect();
        getDefaultEmail();

    }


    /**
     * Scans every network for a connected WIFI or MOBILE type to pick the address source; when
     * both are connected the mobile lookup runs last and its result wins, and with neither the
     * result is an empty string.
     */
    private String NetwordDetect() {

        String IPaddress="";
        boolean WIFI = false;

        boolean MOBILE = false;
        ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = CM.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    WIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    MOBILE = true;
        }
        if(WIFI == true)
        {
            IPaddress=GetDeviceipWiFiData();
        }
        if(MOBILE == true)
        {
            IPaddress=GetDeviceipMobileData();
        }
        return IPaddress;
    }

    /**
     * Returns the first non-loopback address, IPv4 or IPv6, of any interface in enumeration order;
     * returns null when none exists or enumeration throws.
     */
    public String GetDeviceipMobileData(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface networkinterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkinterface.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        return null;
    }
    public String GetDeviceipWiFiData()
    {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress gives the IPv4 address as an int, which formatIpAddress turns into dotted
        // form.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    /**
     * Fills Email only when none is saved; an empty accounts array throws, the exception is
     * swallowed, and Email stays unset, so getMessagesTask sends an empty string.
     */
    public void getDefaultEmail(){
        if(sharedPreferences.getString("Email",null)==null){
            try {
                Account ac = accounts[0];
                String acname = ac.name;
                sharedPreferences.edit().putString("Email",acname).apply();
            } catch (Exception e) {
            }
        }
    }

    // Nine random digits, the first one never zero
   public String generateRandomIMEI() {
        StringBuilder sb = new StringBuilder(9);
        Random random = new Random();

        // nextInt(9) gives 0 to 8, and adding one shifts that to 1 to 9.
        sb.append(random.nextInt(9) + 1);

        for (int i = 1; i <= 8; i++) {
            sb.append(random.nextInt(10));
        }

        return sb.toString();
    }

        @Override
        public void onConnected(Bundle bundle) {

        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            // Only one resolution runs at a time; its result returns to this activity under
            // RC_SIGN_IN.
            if (!mIntentInProgress && result.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    result.startResolutionForResult(this,RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    mIntentInProgress = false;
                    client.connect();
                }
            }


        }

}
