/*
 * Collects a sales inquiry form and sends it to a web service in the background. The form holds
 * name, email, country code, phone, organization type and name, and a message, and it is prefilled
 * from the app's SharedPreferences. sendData is the submit action: it copies the fields into
 * instance strings, checks them in order, writes accepted values back to preferences and starts
 * SendTask only when the checks pass and the device is online. SendTask reads those same strings
 * and records an outcome in iDataCheck, then signals displaySendFeedback, which picks the dialog
 * to show. The progress dialog pdia is shared between the task and onDestroy.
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

public class ContactSalesActivity extends AppCompatActivity {

    /**
     * Holds the form values captured by sendData. SendTask reads them on its background thread, so
     * they must be filled before execute is called.
     */
    private String strName = "";
    private String strEmail = "";
    private String strCountryCode = "";
    private String strPhone = "";
    private String strOrganization = "";
    private String strNumber = "";
    private String strResponse = "";
    private String strMsg = "";
    private String strOrgName = "";
    private EditText edName, edEmail, edCountryCode, edPhone;
    private Spinner spOrganization;
    private EditText edOrgName, edMsg;
    private String strCountry;
    private String strResponseCountry;
    private int id;
    private ProgressDialog pdia;
    SharedPreferences sharedPreferences;
    String strUUID;
    /**
     * Outcome code written by SendTask.doInBackground and read by displaySendFeedback. It holds -1
     * until a send finishes.
     */
    int iDataCheck = -1;
    public static int SUCCESS = 1;
    public static int CONNECTION_ERROR = 2;
    public static int ERROR = 5;
    private String strFromCountry;

    //sendFeedbackHandler
    public Handler displaySendFeedback = new Handler() {

        // Chooses the dialog from iDataCheck. Success shows the confirmation with an OK button. A
        // connection failure and a non-success reply both show the same generic error. Any other
        // value shows nothing.
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    showAlertDialogWithAction(Constant.msgListHashMap.get("request_sent"));
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    Utility.showAlertDialogWithNoAction(ContactSalesActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == SignUpActivity.ERROR) {
                    Utility.showAlertDialogWithNoAction(ContactSalesActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sales);

        // The prefill values and the UUID sent with each request come from the app-wide preference
        // file. A missing UUID is passed on to the service as null.
        sharedPreferences = getSharedPreferences(Constant.applicationName, MODE_PRIVATE);
        strUUID = sharedPreferences.getString("UUID", null);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        TextView title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText("Inquiry");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSalesActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        strFromCountry = intent.getStringExtra("FromCountry");

        // The country extras are read only when the launching intent carried no FromCountry value.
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
        edOrgName = (EditText) findViewById(R.id.et_orgname);
        edMsg = (EditText) findViewById(R.id.et_msg);


        String username = sharedPreferences.getString("UserName", null);
        String email = sharedPreferences.getString("Email", null);
        String countrycode = sharedPreferences.getString("CountryCode1", null);
        String mobile = sharedPreferences.getString("Phone", null);
        // Profession is the spinner position saved by sendData. When it is absent it defaults to
        // 0, the first entry.
        int user_type = sharedPreferences.getInt("Profession", 0);
        String company_name = sharedPreferences.getString("CompanyName", null);
        if (username != null) {
            edName.setText(username);
        }
        if (email != null) {
            edEmail.setText(email);
        }
        if (countrycode != null) {
            edCountryCode.setText(countrycode);
        }
        if (mobile != null) {
            edPhone.setText(mobile);
        }
        if (company_name != null) {
            edOrgName.setText(company_name);
        }
        spOrganization.setSelection(user_type);

        final Button submitBtn = (Button) findViewById(R.id.btn_submit);
        // Pressing Done on the message field's keyboard clicks the submit button, so sendData runs
        // as if it were tapped. Other editor actions return false and fall through to default
        // handling.
        edMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitBtn.performClick();
                    handled = true;
                }
                return handled;
            }
        });

    }


    /**
     * The checks are nested: name, then email presence and format, then organization choice, then
     * the optional country code and phone. The first failing check puts an error on its field and
     * focuses it, or shows a toast for the organization, and stops there. Values that passed
     * earlier checks are already saved to preferences even when a later check fails.
     */
    public void sendData(View v) {
        strName = edName.getText().toString();
        strEmail = edEmail.getText().toString();
        strCountryCode = edCountryCode.getText().toString();
        strPhone = edPhone.getText().toString();
        strOrganization = spOrganization.getSelectedItem().toString();
        strOrgName = edOrgName.getText().toString();
        strMsg = edMsg.getText().toString();

        // The organization name is saved whenever it is non-empty, independent of every other
        // check.
        if (Utility.isNotNull(strOrgName)) {
            sharedPreferences.edit().putString("CompanyName", strOrgName).apply();
        }

        if (Utility.isNotNull(strName)) {
            sharedPreferences.edit().putString("UserName", strName).apply();
            if (Utility.isNotNull(strEmail)) {
                if (Utility.isValidEmail(strEmail)) {
                    sharedPreferences.edit().putString("Email", strEmail).apply();
                    // Rejects the spinner's placeholder entry, compared case-insensitively by its
                    // label text.
                    if (!strOrganization.equalsIgnoreCase("Select organization type")) {
                        sharedPreferences.edit().putInt("Profession", spOrganization.getSelectedItemPosition()).apply();
                        if (Utility.isNotNull(strCountryCode)) {
                            // Strips a leading + or 00 so only the bare code is validated and
                            // stored. For example, "+91" and "0091" both become "91".
                            if (strCountryCode.startsWith("+")) {
                                strCountryCode = strCountryCode.substring(1, strCountryCode.length());
                            } else if (strCountryCode.startsWith("00")) {
                                strCountryCode = strCountryCode.substring(2, strCountryCode.length());
                            }
                            if (Utility.isValidCountryCode(this, strCountryCode)) {
                                sharedPreferences.edit().putString("CountryCode1", strCountryCode).apply();
                                // Once a valid country code is given, a phone number is required.
                                // The phone is saved only after the online check passes.
                                if (Utility.isNotNull(strPhone)) {
                                    if (Utility.isOnline(ContactSalesActivity.this)) {
                                        sharedPreferences.edit().putString("Phone", strPhone).apply();
                                        if (strCountryCode.startsWith("+") && strCountryCode.startsWith("00")) {
                                            strNumber = strCountryCode + "-" + strPhone;
                                        } else {
                                            // Builds the number sent to the service. For example,
                                            // code "91" and phone "12345" give "+91-12345".
                                            strNumber = "+" + strCountryCode + "-" + strPhone;
                                        }
                                        // The application name is the only task parameter. Every
                                        // other value the task reads from the fields set above.
                                        new SendTask().execute(Constant.applicationName);
                                    } else {
                                        Utility.showAlertDialogWithNoAction(ContactSalesActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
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
                            // With no country code, the phone field is not checked and the request
                            // goes out with an empty number.
                            if (Utility.isOnline(ContactSalesActivity.this)) {
                                strNumber = "";
                                new SendTask().execute(Constant.applicationName);
                            } else {
                                Utility.showAlertDialogWithNoAction(ContactSalesActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
                            }
                        }
                    } else {
                        Toast.makeText(this, Constant.msgListHashMap.get("select_organiztion"), Toast.LENGTH_LONG).show();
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

    /**
     * Runs the request off the UI thread. onPreExecute shows a non-cancelable progress dialog,
     * doInBackground maps the reply to iDataCheck, and onPostExecute closes the dialog and
     * notifies displaySendFeedback.
     */
    public class SendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                WebService service = new WebService();
                // The arguments are the UUID and the application name, followed by the form values
                // captured in sendData.
                Object response = service.contactSales(strUUID, params[0], strName, strEmail,
                        strNumber, strOrganization, strOrgName, strMsg);

                if (response != null) {
                    strResponse = response.toString();
                } else {
                    strResponse = "";
                }
                // A null or empty reply counts as a connection error. Otherwise the JSON field
                // IsSuccess must equal "1" for success. Any other value, such as "0", is recorded
                // as ERROR.
                if (strResponse != null && !strResponse.equals("")) {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String strIsSuccess = jsonObject.getString("IsSuccess");
                    if (strIsSuccess.equalsIgnoreCase("1")) {
                        iDataCheck = SignUpActivity.SUCCESS;
                    } else {
                        iDataCheck = SignUpActivity.ERROR;
                    }

                } else {
                    iDataCheck = SignUpActivity.CONNECTION_ERROR;
                }

            } catch (Exception e) {
                // A malformed JSON body or a missing IsSuccess key throws here, and it is reported
                // as a connection error rather than as ERROR.
                e.printStackTrace();
                iDataCheck = SignUpActivity.CONNECTION_ERROR;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // pdia is created in onPreExecute, so it exists by this point; onDestroy has dismissed
            // it if the screen went meanwhile.
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            // An empty Message is enough because the handler ignores its contents and reads
            // iDataCheck instead. doInBackground has set that field before this method runs.
            displaySendFeedback.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(ContactSalesActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            // Non-cancelable, so the user cannot close it while the request is still in flight.
            pdia.setCancelable(false);
            pdia.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Delegates unchanged, so Back simply finishes the screen.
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

    /**
     * Shows the message with an OK button whose listener does nothing, so tapping it only closes
     * the dialog and the activity stays open.
     */
    public void showAlertDialogWithAction(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ContactSalesActivity.this);
        builder1.setMessage(message);

        builder1.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder1.show();
    }

}
