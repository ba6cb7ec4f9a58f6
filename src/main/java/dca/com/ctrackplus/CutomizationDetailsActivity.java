/*
 * Collects the user's profile details (name, email, country code, phone, profession, country of
 * residence, company) and sends them to the server. Saved values are filled in from
 * SharedPreferences when the screen opens. sendData checks the fields in a fixed order and saves
 * each one as it passes. It then starts SendTask, which calls the web service on a background
 * thread and stores the outcome in iDataCheck. onPostExecute posts an empty Message to
 * displaySendFeedback, which reads iDataCheck on the UI thread and shows either a success dialog
 * that closes the screen or an error dialog.
 */
package dca.com.ctrackplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import org.json.JSONObject;

public class CutomizationDetailsActivity extends AppCompatActivity {

    /**
     * The handler and SendTask compare iDataCheck against SignUpActivity's constants, not these.
     */
    public static int SUCCESS = 1, CONNECTION_ERROR = 2, ERROR = 5;

    /**
     * Stays -1 until SendTask finishes. It is written on the background thread and read by the
     * handler, and -1 matches no branch there, so no dialog is shown.
     */
    int iDataCheck = -1;

    private String strResponse;

    private EditText edName, edEmail, edCountryCode, edPhone, edCompanyName;
    private Spinner spOrganization, spCountryName;

    private String strName, strEmail, strCountryCode, strPhone, strOrganization, strCountryName, strCompanyName;
    private String strFromCountry, strCountry, strResponseCountry;

    private int id;

    /**
     * Built in sendData as "+" + code + "-" + phone, or left empty when no country code was
     * entered.
     */
    private String strNumber;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, which relies on onPreExecute having
     * run first.
     */
    private ProgressDialog pdia;
    // method of talking between the background thread and the UI thread and then
    // communicating from the new thread to the calling thread
    public Handler displaySendFeedback = new Handler() {



        // The Message itself carries nothing; the outcome comes only from iDataCheck.
        public void handleMessage(Message msg) {
            try {

                if (iDataCheck == SignUpActivity.SUCCESS) {

                    // The success dialog finishes the activity when its button is pressed.
                    showAlertDialogWithAction(Constant.msgListHashMap.get("request_sent"));
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {

                    // A connection failure, an empty response and a parse failure all land here.
                    Utility.showAlertDialogWithNoAction(CutomizationDetailsActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));

                } else if (iDataCheck == SignUpActivity.ERROR) {

                    // A response whose IsSuccess is not "1" gets the same generic message as a
                    // connection error.
                    Utility.showAlertDialogWithNoAction(CutomizationDetailsActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    SharedPreferences sharedPreferences;
    String strUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization_detail_aboutus);


        // This is the same preference file that sendData writes to, so values entered earlier show
        // up again here.
        sharedPreferences = getSharedPreferences(Constant.applicationName, MODE_PRIVATE);
        // May be null if nothing was stored; it is passed to the web service as is.
        strUUID = sharedPreferences.getString("UUID", null);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);

        TextView textRight = (TextView) findViewById(R.id.title_right);
        textRight.setText("Profile");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

       Intent intent = getIntent();
        strFromCountry = intent.getStringExtra("FromCountry");

        // The country extras are read only when no FromCountry marker was passed.
        if (strFromCountry == null) {
            strCountry = intent.getStringExtra("CountryName");

            id = intent.getIntExtra("Id", 0);
            strResponseCountry = intent.getStringExtra("JSON_Country");
        }
        edName = (EditText) findViewById(R.id.et_name);
        edEmail = (EditText) findViewById(R.id.et_email);
        edCountryCode = (EditText) findViewById(R.id.et_country_code);
        edPhone = (EditText) findViewById(R.id.et_phone);
        spOrganization = (Spinner) findViewById(R.id.sp_organization_name);
        spCountryName = (Spinner) findViewById(R.id.sp_country_residence);
        edCompanyName = (EditText) findViewById(R.id.et_company_name);

        String Name = sharedPreferences.getString("UserName", null);
        String Email = sharedPreferences.getString("Email", null);
        String CountryCode = sharedPreferences.getString("CountryCode1", null);
        String Phoneno = sharedPreferences.getString("Phone", null);
        // These are spinner positions saved by sendData. The default 0 selects the first entry.
        int CountryId = sharedPreferences.getInt("SelectCountry", 0);
        int CountryJob = sharedPreferences.getInt("Profession", 0);
        String CompanyName = sharedPreferences.getString("CompanyName", null);


        if (Name != null) {
            edName.setText(Name);
        }
        if (Email != null) {
            edEmail.setText(Email);
        }
        if (CountryCode != null) {
            edCountryCode.setText(CountryCode);
        }
        if (Phoneno != null) {
            edPhone.setText(Phoneno);
        }
        if(CompanyName != null){
            edCompanyName.setText(CompanyName);
        }

        // The stored positions only point to the right items if the spinner entries keep their
        // order.
        spOrganization.setSelection(CountryJob);
        spCountryName.setSelection(CountryId);



        final Button submitBtn = (Button) findViewById(R.id.btn_submit);

        // Pressing Done on the last field clicks the submit button, so keyboard users can submit
        // without tapping.
        edCompanyName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitBtn.performClick();
                    return true;
                }

                return false;
            }
        });

    }


    /**
     * Stops at the first failing check and shows an error on that field or a toast. The order is:
     * name, email present, email valid, country chosen, profession chosen, then an optional
     * country code and phone. Each field that passes is saved at once, so earlier fields stay
     * stored even if a later check fails.
     */
    public void sendData(View view) {
        strName = edName.getText().toString();
        strEmail = edEmail.getText().toString();
        strCountryCode = edCountryCode.getText().toString();
        strPhone = edPhone.getText().toString();
        strOrganization = spOrganization.getSelectedItem().toString();
        strCountryName = spCountryName.getSelectedItem().toString();
        strCompanyName = edCompanyName.getText().toString();

        if(Utility.isNotNull(strCompanyName)){
            sharedPreferences.edit().putString("CompanyName", strCompanyName).apply();
        }

        if (Utility.isNotNull(strName)) {
            sharedPreferences.edit().putString("UserName", strName).apply();
            if (Utility.isNotNull(strEmail)) {
                if (Utility.isValidEmail(strEmail)) {
                    sharedPreferences.edit().putString("Email", strEmail).apply();
                    // The selection is matched case-insensitively against the placeholder text.
                    if (!strCountryName.equalsIgnoreCase("* Select country")) {

                        // The position is stored, not the text, so onCreate can restore it with
                        // setSelection.
                        sharedPreferences.edit().putInt("SelectCountry", spCountryName.getSelectedItemPosition()).apply();

                        if (!strOrganization.equalsIgnoreCase("* Select profession")) {

                            sharedPreferences.edit().putInt("Profession", spOrganization.getSelectedItemPosition()).apply();

                            // The country code is optional. When it is empty, the phone field is
                            // not checked and strNumber is sent empty.
                            if (Utility.isNotNull(strCountryCode)) {
                                //Remove "+" symbol for validation
                                if (strCountryCode.startsWith("+")) {
                                    strCountryCode = strCountryCode.substring(1, strCountryCode.length());
                                } else if (strCountryCode.startsWith("00")) {
                                    strCountryCode = strCountryCode.substring(2, strCountryCode.length());
                                }
                                //Validate countrycode
                                if (Utility.isValidCountryCode(this, strCountryCode)) {
                                    sharedPreferences.edit().putString("CountryCode1", strCountryCode).apply();

                                    if (Utility.isNotNull(strPhone)) {
                                        if (Utility.isOnline(CutomizationDetailsActivity.this)) {
                                            // The phone is saved only when the device is online
                                            // and the request is about to go out.
                                            sharedPreferences.edit().putString("Phone", strPhone).apply();
                                            if (strCountryCode.startsWith("+") && strCountryCode.startsWith("00")) {
                                                strNumber = strCountryCode + "-" + strPhone;
                                            } else {

                                                // For example, code "91" and phone "98765" give
                                                // "+91-98765".
                                                strNumber = "+" + strCountryCode + "-" + strPhone;
                                            }

                                            //to send feedback to server
                                            new SendTask().execute(Constant.applicationName);
                                        } else {
                                            Utility.showAlertDialogWithNoAction(CutomizationDetailsActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
                                        }
                                    } else {
                                        edPhone.requestFocus();
                                        edPhone.setError(Constant.msgListHashMap.get("number_required"));
                                    }
                                } else {
                                    edCountryCode.requestFocus();
                                    edCountryCode.setError(Constant.msgListHashMap.get("country_code_invalid"));
                                }
                            } else {
                                // Without a country code, whatever is in the phone field is
                                // neither checked nor saved.
                                if (Utility.isOnline(CutomizationDetailsActivity.this)) {
                                    strNumber = "";

                                    new SendTask().execute(Constant.applicationName);
                                } else {
                                    Utility.showAlertDialogWithNoAction(CutomizationDetailsActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
                                }
                            }
                        } else {
                            Toast.makeText(this, Constant.msgListHashMap.get("select_organiztion"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, Constant.msgListHashMap.get("select_country_of_residence"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    edEmail.requestFocus();
                    edEmail.setError(Constant.msgListHashMap.get("msg_enter_valid_email"));
                }
            } else {
                edEmail.requestFocus();
                edEmail.setError(Constant.msgListHashMap.get("email_required"));
            }
        } else {
            edName.requestFocus();
            edName.setError(Constant.msgListHashMap.get("name_required"));
        }
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // A send still running when the screen goes must not leave its dialog on the dead window.
        if (pdia != null && pdia.isShowing()) {
            pdia.dismiss();
        }
        super.onDestroy();
    }

    //to alert dialog
    public void showAlertDialogWithAction(String strMsg) {
        // The literal "%1$s" placeholder in the message is replaced with the app name.
        new AlertDialog.Builder(this)
                .setMessage(strMsg.replace("%1$s", getResources().getString(R.string.app_name)))
                .setPositiveButton(getString(R.string.string_continus), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();


                    }
                })
                .show();
    }


    /**
     * Reads the activity fields set by sendData. params[0] is the application name passed to
     * execute.
     */
    public class SendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {

                WebService service = new WebService();
                // A null response is turned into an empty string below, which counts as a
                // connection error.
                Object response = service.submitCustomUserDetailAndroid(strUUID, params[0], strName, strEmail, strNumber, strOrganization, strCountryName, strCompanyName);
                if (response != null) {
                    strResponse = response.toString();
                } else {

                    strResponse = "";
                }

                // Malformed JSON or a missing IsSuccess key throws. The catch below turns that
                // into CONNECTION_ERROR.
                if (strResponse != null && !(strResponse.equals(""))) {
                    JSONObject object = new JSONObject(strResponse);
                    String resStatus = object.getString("IsSuccess");
                    // Only the string "1" counts as success; any other value sets ERROR.
                    if (resStatus.equalsIgnoreCase("1")) {

                        iDataCheck = SignUpActivity.SUCCESS;
                    } else {
                        iDataCheck = SignUpActivity.ERROR;

                    }
                } else {

                    iDataCheck = SignUpActivity.CONNECTION_ERROR;
                }

            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = SignUpActivity.CONNECTION_ERROR;

            }

            return null;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(Void result) {

            if(pdia.isShowing()){
                pdia.dismiss();

            }




            // onPostExecute already runs on the UI thread; the Message only triggers the handler,
            // which reads iDataCheck.
            Message msg = new Message();
            displaySendFeedback.sendMessage(msg);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            pdia = new ProgressDialog(CutomizationDetailsActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            // The dialog cannot be cancelled, so the user cannot dismiss it while the request is
            // running.
            pdia.setCancelable(false);
            pdia.show();
        }
    }
}
