/*
 * Collects a name, email, subject and message, checks them in order, and posts them with the
 * stored UUID and the application name through WebService.sendFeedback on a background task. The
 * send method reads the fields and saves the name and email to shared preferences as each passes
 * its check. It starts SendTask only when every field is filled, the email is valid and the device
 * is online. SendTask stores its outcome in iDataCheck; onPostExecute then dismisses the progress
 * dialog and posts to displaySendFeedback, which reads iDataCheck on the main thread and shows a
 * dialog.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

public class FeedbackActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    private EditText edName, edEmail, edSubject, edMessage;
    private String strName, strEmail, strSubject, strMessage, strCountry, strResponseCountry, strResponse, strFromCountry;
    private ProgressDialog pdia;
    private int id;
    String strUUID;

    public static int CONNECTION_ERROR = 2, SUCCESS = 1, ERROR = 5;
    /**
     * Outcome of the last send: -1 until SendTask finishes, then SUCCESS, ERROR or
     * CONNECTION_ERROR as defined on SignUpActivity; the handler shows nothing for any other
     * value.
     */
    int iDataCheck = -1;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, and
     * it may show dialogs; the branch depends only on iDataCheck, not on the message.
     */
    public Handler displaySendFeedback = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    // OK on this dialog finishes the activity, so a successful send leaves the
                    // screen.
                    showAlertDialogWithAction("Thank you, your feedback sent successfully.");
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    // A failed send shows this dialog and keeps the screen open with the fields
                    // filled, so the user can send again.
                    Utility.showAlertDialogWithNoAction(FeedbackActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == SignUpActivity.ERROR) {
                    Utility.showAlertDialogWithNoAction(FeedbackActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        sharedPreferences = getSharedPreferences(Constant.applicationName, MODE_PRIVATE);
        // May be null if no UUID was stored; it is passed to sendFeedback unchanged.
        strUUID = sharedPreferences.getString("UUID", null);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title_right)).setText("Feedback");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // The country extras are read only when FromCountry is absent; otherwise strCountry and
        // strResponseCountry stay null and id stays 0.
        strFromCountry = intent.getStringExtra("FromCountry");
        if (strFromCountry == null) {
            strCountry = intent.getStringExtra("CountryName");
            id = intent.getIntExtra("Id", 0);
            strResponseCountry = intent.getStringExtra("JSON_Country");
        }

        edName = findViewById(R.id.et_name);
        edEmail = findViewById(R.id.et_email);
        edSubject = findViewById(R.id.editSubject);
        edMessage = findViewById(R.id.editText);

        // send saves these values, so a later visit starts with the last name and email that
        // passed their checks.
        String userName = sharedPreferences.getString("UserName", null);
        String email = sharedPreferences.getString("Email", null);
        if (userName != null) {
            edName.setText(userName);
        }
        if (email != null) {
            edEmail.setText(email);
        }

        final Button submitBtn = findViewById(R.id.btn_submit);
        // Makes the keyboard's Done key on the message field act as a tap on the submit button;
        // returning false for other actions leaves them to the default handling.
        edMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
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
     * Checks stop at the first failure and mark only that field: name, email present, email valid,
     * subject, message, then connectivity. For example, a filled name with an empty email saves
     * the name and flags the email field; the subject is not checked.
     */
    public void send(View view) {
        strName = edName.getText().toString();
        strEmail = edEmail.getText().toString();
        strSubject = edSubject.getText().toString();
        strMessage = edMessage.getText().toString();

        if (Utility.isNotNull(strName)) {
            // Saved before the later checks, so the name is kept even if the send never starts.
            sharedPreferences.edit().putString("UserName", strName).apply();
            if (Utility.isNotNull(strEmail)) {
                if (Utility.isValidEmail(strEmail)) {
                    sharedPreferences.edit().putString("Email", strEmail).apply();
                    if (Utility.isNotNull(strSubject)) {
                        if (Utility.isNotNull(strMessage)) {
                            if (Utility.isOnline(FeedbackActivity.this))
                                new SendTask().execute();
                            else
                                Utility.showAlertDialogWithNoAction(FeedbackActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
                        } else {
                            edMessage.setError("Message required!!!");
                        }
                    } else {
                        edSubject.setError("Subject required!!!");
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

    /**
     * strTitle is shown as the dialog message; OK closes this activity.
     */
    public void showAlertDialogWithAction(String strTitle) {
        new AlertDialog.Builder(FeedbackActivity.this).setMessage(strTitle)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    public class SendTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen is blocked until onPostExecute dismisses it.
            pdia = new ProgressDialog(FeedbackActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                WebService webService = new WebService();
                String strAppID = Constant.applicationName;
                String response = webService.sendFeedback(strUUID, strAppID, strSubject, strMessage, strName, strEmail);
                // A null reply becomes an empty string, so null and empty replies both give
                // CONNECTION_ERROR. Only "true", ignoring case, gives SUCCESS; any other text
                // gives ERROR, and an exception also gives CONNECTION_ERROR.
                if (response != null) {
                    strResponse = response.toString();
                } else {
                    strResponse = "";
                }

                if (strResponse != null && !strResponse.equals("")) {
                    if (strResponse.equalsIgnoreCase("true")) {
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

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pdia.isShowing())
                pdia.dismiss();
            // The handler reads only iDataCheck, so an empty message is enough to trigger it.
            displaySendFeedback.sendMessage(new Message());
        }
    }
}
