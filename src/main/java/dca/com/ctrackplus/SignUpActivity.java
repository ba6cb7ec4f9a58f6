/*
 * Runs a two-step sign-up: the user's email, country code and phone number are checked locally,
 * then a web call validates the email and returns a one-time code, and a dialog asks for that code
 * before the user details are submitted and the main screen opens. Each web call runs in an
 * AsyncTask whose background step writes a result code into the shared iDataCheck field. Its
 * post-execute step then posts a message to a matching Handler, which reacts on the UI thread.
 * Progress is shown through the single shared pdia dialog. SharedPreferences carries the email,
 * number, code, its validity and its timestamp between steps and across launches.
 */
package dca.com.ctrackplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.Date;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    /**
     * Result codes that each background task writes into iDataCheck and that its handler compares
     * against; any other value makes a handler do nothing.
     */
    public static int SUCCESS = 1;
    public static int CONNECTION_ERROR = 2;
    public static int LOGEDIN = 3;
    public static int ERROR = 5;
    public static int EXPIRED = 33;
    SharedPreferences sharedPreferences;
    /**
     * strResponseValidateEmail holds the raw reply of both the validate call and the resend call,
     * so each task overwrites the other's copy.
     */
    String strResponse, strResponseValidateEmail, strMsg, strUUID;
    /**
     * strNumber first holds the typed digits and then the prefixed form sent to the server;
     * otpFromValidateEmail holds the latest code the server returned until it is saved.
     */
    private String strEmail, otpFromValidateEmail, strNumber, strTempEmail, OTP, strBackOTP;
    private EditText edEmail;
    private EditText edNumber, edCountryCode;
    String strCountryCode;
    private ProgressDialog pdia;
    /**
     * Starts at -1, which matches no result code, and is overwritten by whichever task finished
     * last; nothing resets it between calls, so a handler reads the most recent task's outcome.
     */
    int iDataCheck = -1;

    // Client for the App Indexing API.
    private GoogleApiClient client;

    /**
     * Reads any remembered email and builds the form. When a code is still stored from an earlier
     * run that did not finish signing up, it reopens the code dialog straight away.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        sharedPreferences = this.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        strUUID = sharedPreferences.getString("UUID", null);
        // The Android ID read here is the identifier passed as the first argument of every web
        // service call on this screen.
        strUUID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        strTempEmail = sharedPreferences.getString("Email", null);

        setUpUIReferences();

        strBackOTP = sharedPreferences.getString("OTP", null);
        if (Utility.isNotNull(strBackOTP)) {
            showAlertDialogOTP();
        }
        // The App Indexing client is built here but is only connected in onStart and disconnected
        // in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void setUpUIReferences() {
        edEmail = (EditText) findViewById(R.id.email_address);
        edCountryCode = (EditText) findViewById(R.id.country_code);
        edNumber = (EditText) findViewById(R.id.number);
        final Button submit_btn = (Button) findViewById(R.id.submit);

        // Pressing the keyboard's done key on the number field acts as a tap on the submit button,
        // so both routes run the same handler.
        edNumber.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit_btn.performClick();
                    return true;
                }
                return false;
            }
        });
        // Fills in the email saved by an earlier attempt so a returning user need not type it
        // again.
        if (strTempEmail != null && !strTempEmail.equals(""))
            edEmail.setText(strTempEmail);
    }

    /**
     * Checks the fields in a fixed order: email present, email well formed, country code present,
     * country code valid, number present, device online. It stops at the first failure, focusing
     * that field and setting its error text; the email and country code are saved to preferences
     * as soon as they pass, even when a later check fails.
     */
    public void signUpUser(View view) {
        strEmail = edEmail.getText().toString();
        strNumber = edNumber.getText().toString();
        strCountryCode = edCountryCode.getText().toString();
        if (Utility.isNotNull(strEmail)) {
            if (Utility.isValidEmail(strEmail)) {
                sharedPreferences.edit().putString("Email", strEmail).apply();
                if (Utility.isNotNull(strCountryCode)) {
                    // A leading plus or 00 prefix is stripped so only digits are validated and
                    // stored, e.g. "+12" and "0012" both become "12".
                    if (strCountryCode.startsWith("+")) {
                        strCountryCode=strCountryCode.substring(1,strCountryCode.length());
                    } else if (strCountryCode.startsWith("00")) {
                        strCountryCode=strCountryCode.substring(2,strCountryCode.length());
                    }
                    if (Utility.isValidCountryCode(this,strCountryCode)) {
                        sharedPreferences.edit().putString("CountryCode1", strCountryCode).apply();
                        if (Utility.isNotNull(strNumber)) {
                            if (Utility.isOnline(this)) {
                                sharedPreferences.edit().putString("Phone", strNumber).apply();
                                // Builds the number in the form the server receives, e.g. country
                                // code "12" and number "345" give "+12-345" through the else
                                // branch; the bare digits were saved as "Phone" just above.
                                if (strCountryCode.startsWith("+")&&strCountryCode.startsWith("00"))
                                    strNumber = strCountryCode + "-" + strNumber;
                                else
                                    strNumber = "+" + strCountryCode + "-" + strNumber;
                                // Only the email goes to the validate call; the prefixed number
                                // stays in the field and is saved after a successful reply.
                                new ValidateEmailTask().execute(Constant.applicationName, strEmail);
                            } else {
                                Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
                            }
                        } else {
                            edNumber.requestFocus();
                            edNumber.setError(Constant.msgListHashMap.get("number_required"));
                        }
                    } else {
                        edCountryCode.requestFocus();
                        edCountryCode.setError(Constant.msgListHashMap.get("country_code_invalid"));
                    }
                } else {
                    edCountryCode.requestFocus();
                    edCountryCode.setError(Constant.msgListHashMap.get("country_code_required"));
                }
            } else {
                edEmail.requestFocus();
                edEmail.setError(Constant.msgListHashMap.get("msg_enter_valid_email"));
            }
        } else {
            edEmail.requestFocus();
            edEmail.setError(Constant.msgListHashMap.get("email_required"));
        }
    }


    /**
     * Asks the server to validate the email and send a code, passing logedInState so a repeat call
     * made after the other-device prompt can be told apart. The outcome becomes a result code for
     * displayDataValidateEmail.
     */
    public class ValidateEmailTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                WebService loginService = new WebService();
                String data = loginService.validateEmailAndroid(strUUID, params[0], params[1], logedInState);
                // A null reply becomes an empty string, so it falls through to the
                // connection-error branch below.
                if (data != null) {
                    strResponseValidateEmail = data.toString();
                } else {
                    strResponseValidateEmail = "";
                }
                if (strResponseValidateEmail != null && !strResponseValidateEmail.equals("")) {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(strResponseValidateEmail);


                    // IsSuccess "1" yields a code, "2" leads to the other-device prompt and "3" to
                    // a message that closes the screen. Anything else is an error whose server
                    // text is shown unless it is "NOTSET". A reply missing a key used here throws,
                    // and the catch reports it as a connection error.
                    if (jsonObj.getString("IsSuccess").equalsIgnoreCase("1")) {
                        otpFromValidateEmail = jsonObj.getString("OTP");
                        // The validity, which the resend button treats as seconds, and the issue
                        // time in milliseconds are kept so the resend button can tell whether this
                        // code has lapsed.
                        sharedPreferences.edit().putInt("Validity", jsonObj.getInt("Validity")).apply();
                        sharedPreferences.edit().putLong("Time", new Date().getTime()).apply();
                        iDataCheck = SUCCESS;
                    } else if (jsonObj.getString("IsSuccess").equalsIgnoreCase("2")) {
                        iDataCheck = LOGEDIN;
                        strMsg = Constant.msgListHashMap.get("msg_older_device");
                    } else if (jsonObj.getString("IsSuccess").equalsIgnoreCase("3")) {
                        iDataCheck = EXPIRED;
                        strMsg = Constant.msgListHashMap.get("msg_not_subsribe");
                    } else if (jsonObj.getString("ErrorMessage").equalsIgnoreCase("NOTSET")) {
                            iDataCheck = ERROR;
                            strMsg = Constant.msgListHashMap.get("msg_something_went_wrong");
                    } else {
                        iDataCheck = ERROR;
                        strMsg = jsonObj.getString("ErrorMessage");
                    }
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
        protected void onPostExecute(Void unused) {
            // pdia is not null here because onPreExecute created it before the background work
            // ran.
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            // The message carries nothing; the handler reads iDataCheck and the fields set in the
            // background step, which were written before this UI-thread step runs.
            displayDataValidateEmail.sendMessage(new Message());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(SignUpActivity.this);
            pdia.setMessage(getString(R.string.progress_msg));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected void onProgressUpdate(Void... unsued) {

        }
    }

    /**
     * 0 on a first validation, and set to 1 once the user agrees on the other-device prompt; it
     * stays 1 for any later validation from this activity instance.
     */
    int logedInState = 0;
    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper. On success it saves the code, email and prefixed number before opening the code
     * dialog, because the dialog and SubmitTask read them back from preferences.
     */
    public Handler displayDataValidateEmail = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SUCCESS) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("OTP", otpFromValidateEmail);
                    editor.putString("Email", strEmail);
                    editor.putString("Number", strNumber);
                    editor.apply();
                    showAlertDialogOTP();

                } else if (iDataCheck == CONNECTION_ERROR) {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == ERROR) {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, strMsg);
                } else if (iDataCheck == LOGEDIN) {
                    alertMessageAnotherMobile(strMsg);
                } else if (iDataCheck == EXPIRED) {
                    showAlertDialogWithActionFinish(strMsg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Sends the prefixed number and the email, along with the stored FCM token, after the code
     * matches; a missing token is passed on as null. Only the IsSuccess flag is read from the
     * reply, and each failure maps to ERROR or CONNECTION_ERROR.
     */
    public class SubmitTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String fcmToken = sharedPreferences.getString("FCMToken", null);
                WebService loginService = new WebService();
                String data = loginService.submitUserDetail(strUUID, params[0], params[1], params[2], fcmToken);
                if (data != null) {
                    strResponse = data.toString();
                } else {
                    strResponse = "";
                }
                if (strResponse != null && !strResponse.equals("")) {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(strResponse);

                    if (jsonObj.getString("IsSuccess").equalsIgnoreCase("1")) {
                        iDataCheck = SUCCESS;
                    } else {
                        iDataCheck = ERROR;
                    }
                } else {
                    iDataCheck = CONNECTION_ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String unused) {
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            // Hands the result to sendDataHandler on the main thread, as the other tasks do with
            // their own handlers.
            sendDataHandler.sendMessage(new Message());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(SignUpActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected void onProgressUpdate(Void... unsued) {

        }
    }

    /**
     * On success it marks the user as registered, logs that, drops the stored code and moves to
     * MainActivity, closing this screen. Both failure kinds show the same generic message and
     * leave the user here.
     */
    public Handler sendDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SUCCESS) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("IsRegisteredUser", true);
                    editor.apply();
                    // apply() updates the in-memory preferences at once, so LogTask reads true for
                    // IsRegisteredUser even if the disk write has not finished.
                    new LogTask().execute();
                    // Removing the code keeps onCreate from reopening the code dialog on a later
                    // launch.
                    sharedPreferences.edit().remove("OTP").apply();
                    Intent mainIntent = new Intent(SignUpActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();

                } else if (iDataCheck == CONNECTION_ERROR) {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == ERROR) {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reports the registration flag without showing progress; no result from the call is read.
     */
    public class LogTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            WebService loginService = new WebService();
            loginService.submitLog(strUUID, "set IsRegisteredUser == " + strUUID + " - " + sharedPreferences.getBoolean("IsRegisteredUser", false));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            super.onProgressUpdate(voids);
        }
    }

    /**
     * Builds the view action that onStart begins and onStop ends, so both calls pass an equal
     * action.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("SignUp Page")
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

        // The client is connected before the indexing view is started; onStop undoes the two steps
        // in reverse order.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen goes must not leave its dialog on the dead window.
        if (pdia != null && pdia.isShowing()) {
            pdia.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Not cancelable, so the only way out is OK, which closes this screen; it is used for the
     * IsSuccess "3" outcome.
     */
    public void showAlertDialogWithActionFinish(String msg) {
        new AlertDialog.Builder(SignUpActivity.this).setMessage(msg).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * Yes repeats the email validation with logedInState set to 1, reusing the email from the last
     * submit; No closes the screen. This dialog stays cancelable, and cancelling it does neither.
     */
    public void alertMessageAnotherMobile(String msg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        logedInState = 1;
                        new ValidateEmailTask().execute(Constant.applicationName, strEmail);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SignUpActivity.this);
        builder.setMessage(msg).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Builds a non-cancelable dialog whose buttons submit, resend or cancel. The typed code is
     * compared with the one in preferences, not with otpFromValidateEmail, so the code that counts
     * is whichever one a resend or an earlier launch saved last.
     */
    public void showAlertDialogOTP() {

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_box, null);
        dialogBuilder.setView(dialogView);
        final EditText editText = (EditText) dialogView.findViewById(R.id.ed_otp);
        Button btnSubmit = (Button) dialogView.findViewById(R.id.btn_submit);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnResend = (Button) dialogView.findViewById(R.id.btn_resend);
        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The keyboard request is posted to the view's queue so it runs after the current focus
        // change has been handled; the requestFocus call below triggers it.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        editText.requestFocus();

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(SignUpActivity.this)) {
                    // Past the validity window no current OTP is sent along with the request
                    if (new Date().getTime() - sharedPreferences.getLong("Time", 0) > (sharedPreferences.getInt("Validity", 60 * 60) * 1000)) {
                        sharedPreferences.edit().putLong("Time", new Date().getTime()).apply();
                        Log.e("Time for OTP If ", "" + sharedPreferences.getLong("Time", 1));
                        new ResendOTPTask().execute(Constant.applicationName, sharedPreferences.getString("Email", null), "");
                    } else {
                        sharedPreferences.edit().putLong("Time", new Date().getTime()).apply();
                        Log.e("Time for OTP Else ", "" + sharedPreferences.getLong("Time", 1));
                        new ResendOTPTask().execute(Constant.applicationName, sharedPreferences.getString("Email", null), sharedPreferences.getString("OTP", null));
                    }

                } else {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OTP = editText.getText().toString();

                if (Utility.isNotNull(OTP)) {
                    // equalsIgnoreCase returns false when the stored code is null, so with nothing
                    // stored every entry is reported as wrong.
                    if (OTP.equalsIgnoreCase(sharedPreferences.getString("OTP", null))) {

                        if (Utility.isOnline(SignUpActivity.this)) {
                            // The dialog closes only once the code matches and the device is
                            // online; any other failure leaves it open for another try.
                            alertDialog.dismiss();
                            // The arguments are read back from preferences, so they reflect what
                            // the validate handler or an earlier launch saved, not the current
                            // form contents.
                            new SubmitTask().execute(Constant.applicationName, sharedPreferences.getString("Number", null), sharedPreferences.getString("Email", null));

                        } else {
                            Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));

                        }
                    } else {
                        Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_OTP_wrong"));
                    }
                } else {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_OTP_wrong"));
                }

            }
        });

        // Cancel ends the whole screen instead of returning to the form.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        // As on the number field, the done key submits the code.
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnSubmit.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Requests a new code, sending either the old code or an empty string depending on validity.
     * On success the new code and its validity go straight into preferences, so the open dialog's
     * next comparison uses the new code.
     */
    public class ResendOTPTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                WebService loginService = new WebService();
                String data = loginService.resendOTP(strUUID, params[0], params[1], params[2]);
                if (data != null) {
                    strResponseValidateEmail = data.toString();
                } else {
                    strResponseValidateEmail = "";
                }
                if (strResponseValidateEmail != null && !strResponseValidateEmail.equals("")) {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(strResponseValidateEmail);
                    if (jsonObj.getString("IsSuccess").equalsIgnoreCase("1")) {
                        otpFromValidateEmail = jsonObj.getString("OTP");
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("OTP", otpFromValidateEmail);
                        editor.apply();
                        // Only the validity is refreshed here; the issue time was already reset
                        // when the resend button was tapped.
                        sharedPreferences.edit().putInt("Validity", jsonObj.getInt("Validity")).apply();
                        iDataCheck = SUCCESS;
                    } else {
                        iDataCheck = ERROR;
                    }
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
        protected void onPostExecute(Void unused) {
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            displayDataResendOTP.sendMessage(new Message());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(SignUpActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected void onProgressUpdate(Void... unsued) {

        }
    }

    /**
     * Success needs no action because the code dialog is still open and the new code is already
     * stored. Both failure kinds show one generic message, and the server's text is not shown.
     */
    public Handler displayDataResendOTP = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SUCCESS) {

                } else if (iDataCheck == CONNECTION_ERROR) {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == ERROR) {
                    Utility.showAlertDialogWithNoAction(SignUpActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
