/*
 * Lets the user send a share or suggestion message by email. The sender's name and email are
 * prefilled from shared preferences, recipients are picked as tokens from the contact list in
 * Constant.emailAddresseList1, and a server-supplied static text is shown read-only in a WebView.
 * On create, getWebDataTask fetches that text, and send validates the form and starts SendTask.
 * Both tasks write their outcome to the shared iDataCheck and strResponse fields, then post to a
 * Handler that reads those fields on the UI thread to show the text or an alert. Chosen recipients
 * live in the static Constant.emailAddressesWithComma string, which the token listener callbacks
 * keep in step.
 */
package dca.com.ctrackplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;
import dca.com.ctrackplus.adapters.EmailAddressesAdapter;
import dca.com.ctrackplus.bean.ContactObject;
import dca.com.ctrackplus.bean.Person;
import dca.com.ctrackplus.customview.ContactsCompletionView;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Implements TokenListener<Person> so the recipient field reports every token added or removed;
 * those callbacks are the only code here that keeps the shared comma-separated recipient string
 * current.
 */
public class RecommendationActivity extends AppCompatActivity implements TokenCompleteTextView.TokenListener<Person> {
    private String strFromName, strFromEmail, strTo, strMessage, strFromCountry, strCountry, strResponse, strResponseCountry;
    String strUUID, strMailData;
    private EditText edFromName, edFromEmail, edMessage;
    /**
     * Both tasks share this dialog: each task's onPreExecute replaces it, and each onPostExecute
     * dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pdia;
    /**
     * Holds the outcome code of the last finished background task, compared against
     * SignUpActivity's SUCCESS, CONNECTION_ERROR and ERROR. It starts at -1, which matches none of
     * them, so a handler that sees it unchanged shows nothing.
     */
    int iDataCheck = -1;
    private int id;
    WebView wbMsgStatic;
    /**
     * These public codes have the same names as the ones the tasks and handlers use, but those
     * compare against SignUpActivity's constants rather than these.
     */
    public static int SUCCESS = 1;
    public static int CONNECTION_ERROR = 2;
    public static int ERROR = 5;
    ContactsCompletionView autoCompleteTextViewTo;
    ArrayAdapter<Person> adapter;
    Person[] people;
    /**
     * Read from the launching intent's "flag" extra, which is 0 when missing. A value of 1 selects
     * the "Suggest" title and the share marker in the mail body; any other value selects "Share"
     * and the refer marker. It is also passed to both web service calls.
     */
    int flag;
    Context context;
    ImageView ivContactList;
    /**
     * Preferences file named by Constant.applicationName, holding the "UUID", "UserName" and
     * "Email" entries.
     */
    SharedPreferences sharedPreferences;

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation);
        ivContactList = (ImageView) findViewById(R.id.contact_list_iv);
        context = this;
        sharedPreferences = getSharedPreferences(Constant.applicationName, MODE_PRIVATE);
        // May be null if nothing was ever stored; it is passed unchanged to both web service
        // calls.
        strUUID = sharedPreferences.getString("UUID", null);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Constant.emailAddressesWithComma = "";
            }
        });
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 0);
        TextView tv = (TextView) findViewById(R.id.title_right);
        if (flag == 1) {
            tv.setText("Suggest");
        } else {
            tv.setText("Share");
        }
        // The country name, id and JSON extras are read only when no "FromCountry" extra was
        // passed.
        strFromCountry = intent.getStringExtra("FromCountry");
        if (strFromCountry == null) {
            strCountry = intent.getStringExtra("CountryName");
            id = intent.getIntExtra("Id", 0);
            strResponseCountry = intent.getStringExtra("JSON_Country");
        }
        // The contact icon opens the contact list in place of this screen, with the same extras.
        ivContactList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentContacts = new Intent(context, EmailListActivity.class);
                if (strFromCountry != null) {
                    intentContacts.putExtra("FromCountry", strFromCountry);
                } else {
                    intentContacts.putExtra("Id", id);
                    intentContacts.putExtra("CountryName", strCountry);
                    intentContacts.putExtra("JSON_Country", strResponseCountry);
                }
                intentContacts.putExtra("flag", flag);
                startActivity(intentContacts);
                finish();
            }
        });
        readContacts();
        // Builds one Person per contact, in the shared list's order. If that list is null, the
        // NullPointerException is caught and the whole recipient-field setup below is skipped, so
        // the field gets no adapter and no token listener.
        try {
            Log.e("Email List Size in RecomAct", Constant.emailAddresseList1.size() + "");
            people = new Person[Constant.emailAddresseList1.size()];
            int index = 0;
            for (ContactObject contactObject : Constant.emailAddresseList1) {
                people[index] = new Person(contactObject.getContactName(), contactObject.getContactEmail());
                index++;
            }
            // Supplies the drop-down suggestions; getView reuses convertView when one is given and
            // inflates person_layout only for a new row.
            adapter = new FilteredArrayAdapter<Person>(this, R.layout.person_layout, people) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = l.inflate(R.layout.person_layout, parent, false);
                    }
                    Person p = getItem(position);
                    ((TextView) convertView.findViewById(R.id.name)).setText(p.getName());
                    ((TextView) convertView.findViewById(R.id.email)).setText(p.getEmail());
                    return convertView;
                }

                // A contact stays in the suggestions when the lowercased typed text is a prefix of
                // its lowercased name or email. For example, typing "Ma" keeps a contact named
                // "Mark" but drops one named "Emma".
                @Override
                protected boolean keepObject(Person obj, String mask) {
                    mask = mask.toLowerCase();
                    return obj.getName().toLowerCase().startsWith(mask) || obj.getEmail().toLowerCase().startsWith(mask);
                }
            };
            autoCompleteTextViewTo = (ContactsCompletionView) findViewById(R.id.auto_complete_to);
            autoCompleteTextViewTo.setAdapter(adapter);
            autoCompleteTextViewTo.setTokenListener(this);
            autoCompleteTextViewTo.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
            // Moves the cursor past any existing text so that typing continues at the end.
            Selection.setSelection(autoCompleteTextViewTo.getText(), autoCompleteTextViewTo.length());
        } catch (NullPointerException e) {

        }

        edFromName = (EditText) findViewById(R.id.et_name);
        edFromEmail = (EditText) findViewById(R.id.et_email);
        edMessage = (EditText) findViewById(R.id.et_msg_input);
        wbMsgStatic = (WebView) findViewById(R.id.wb_static_msg);

        // Prefills the sender fields with the values send() saved on an earlier attempt.
        String strName = sharedPreferences.getString("UserName", null);
        String strEmail = sharedPreferences.getString("Email", null);
        if (strName != null) {
            edFromName.setText(strName);
        }
        if (strEmail != null) {
            edFromEmail.setText(strEmail);
        }
        /*For WebView Touch Disable*/
        wbMsgStatic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The static text is fetched only when the device is online; otherwise an alert is shown
        // and the WebView stays empty.
        if (Utility.isOnline(this)) {
            new getWebDataTask().execute();
        } else {
            Utility.showAlertDialogWithNoAction(this, Constant.msgListHashMap.get("msg_no_internet_connection"));
        }
    }

    /**
     * Fills Constant.emailAddresseList1 with the phone's contacts that have an e-mail address, when
     * it is empty and READ_CONTACTS is granted; the selections made in EmailListActivity stay.
     */
    private void readContacts() {
        if (!Constant.emailAddresseList1.isEmpty() || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Constant.emailAddresseList1.add(new ContactObject(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
    }

    /**
     * Appends the token's email, adding a comma only when the string already holds something. For
     * example, adding A to an empty string gives "A", and then adding B gives "A,B". Adding the
     * same address twice stores it twice.
     */
    @Override
    public void onTokenAdded(Person token) {
        if (!Constant.emailAddressesWithComma.equals("")) {
            Constant.emailAddressesWithComma += "," + token.getEmail();
        } else {
            Constant.emailAddressesWithComma += token.getEmail();
        }
    }

    /**
     * Rebuilds the string from every entry that does not equal the removed email, so every
     * duplicate of that address goes too; for example, "A,B,C" minus B gives "A,C". When the
     * string has no comma (one address or none), the loop is skipped and the string is simply
     * cleared.
     */
    @Override
    public void onTokenRemoved(Person token) {
        String strTempEmail = "";
        if (Constant.emailAddressesWithComma.contains(",")) {
            String[] emailAddressesCommaSplit = Constant.emailAddressesWithComma.split(",");
            for (String strEmail : emailAddressesCommaSplit) {
                if (!token.getEmail().equals(strEmail)) {
                    if (!strTempEmail.equals("")) {
                        strTempEmail += "," + strEmail;
                    } else {
                        strTempEmail += strEmail;
                    }
                }
            }
        }
        Constant.emailAddressesWithComma = strTempEmail;
    }

    /**
     * Checks run in a fixed order: name, sender email present, sender email valid, recipients
     * present, recipients valid, message present, then connectivity. The first failure sets an
     * error on that field, focuses it, and sends nothing. The name is saved as soon as it passes,
     * but the email is saved only after it validates, so a rejected email never overwrites the
     * stored one.
     */
    public void send(View view) {
        strFromName = edFromName.getText().toString();
        strFromEmail = edFromEmail.getText().toString();
        // Recipients come from the token-maintained shared string, not from the field's visible
        // text.
        strTo = Constant.emailAddressesWithComma;
        strMessage = edMessage.getText().toString();

        if (Utility.isNotNull(strFromName)) {
            sharedPreferences.edit().putString("UserName", strFromName).apply();
            if (Utility.isNotNull(strFromEmail)) {
                if (Utility.isValidEmail(strFromEmail)) {
                    sharedPreferences.edit().putString("Email", strFromEmail).apply();
                    if (Utility.isNotNull(strTo)) {
                        if (Utility.emailAddressesCheck(strTo)) {
                            if (Utility.isNotNull(strMessage)) {
                                if (Utility.isOnline(this)) {
                                    // The message is wrapped in a paragraph and followed by a
                                    // marker chosen by flag; the marker is sent to the server as
                                    // part of the mail data.
                                    if (flag == 1) {
                                        strMailData = "<p>" + strMessage + "</p>$$CTRACK-LITE-APPSHARETEXT";
                                    } else {
                                        strMailData = "<p>" + strMessage + "</p>$$CTRACK-LITE-APPREFERTEXT";
                                    }
                                    new SendTask().execute();
                                } else {
                                    Utility.showAlertDialogWithNoAction(this, Constant.msgListHashMap.get("msg_no_internet_connection"));
                                }
                            } else {
                                edMessage.setError("Message required!!!");
                                edMessage.requestFocus();
                            }
                        } else {
                            autoCompleteTextViewTo.setError("Enter valid Email Addresses!!!");
                            autoCompleteTextViewTo.requestFocus();
                        }
                    } else {
                        autoCompleteTextViewTo.setError("To email address required!!!");
                        autoCompleteTextViewTo.requestFocus();
                    }
                } else {
                    edFromEmail.setError(Constant.msgListHashMap.get("msg_enter_valid_email"));
                    edFromEmail.requestFocus();
                }
            } else {
                edFromEmail.setError("From email required!!!");
                edFromEmail.requestFocus();
            }
        } else {
            edFromName.setError("Name required!!!");
            edFromName.requestFocus();
        }
    }

    /**
     * Calls the web service off the UI thread and maps the reply to iDataCheck. A reply equal to
     * "true", ignoring case, is SUCCESS, and any other non-empty reply is ERROR. A null or empty
     * reply, or any exception, is CONNECTION_ERROR.
     */
    public class SendTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                WebService webService = new WebService();
                Object objectType = webService.sendMessageDataWithInfo(strUUID, Constant.applicationName, strFromName, strFromEmail, strTo, strMailData, flag);
                if (objectType != null) {
                    strResponse = objectType.toString();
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
        protected void onPostExecute(Void aVoid) {
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            // An empty Message is enough, because the handler reads the result from the fields
            // rather than from the message.
            displaySendShare.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(RecommendationActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread. On
     * success, the alert's OK button closes the activity. Both failure codes show the same generic
     * alert and leave the form filled in for another try.
     */
    public Handler displaySendShare = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_sent"));
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    Utility.showAlertDialogWithNoAction(RecommendationActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == SignUpActivity.ERROR){
                    Utility.showAlertDialogWithNoAction(RecommendationActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fetches the static share text for flag. Unlike SendTask, any non-empty reply counts as
     * SUCCESS and a null or empty reply is ERROR; an exception is CONNECTION_ERROR. The reply
     * stays in strResponse for displayAppTextData to render.
     */
    public class getWebDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                WebService webService = new WebService();
                Object objectType = webService.appShareText(strUUID, Constant.applicationName, flag);
                if (objectType != null) {
                    strResponse = objectType.toString();
                } else {
                    strResponse = "";
                }
                if (strResponse != null && !strResponse.equals("")) {
                    iDataCheck = SignUpActivity.SUCCESS;
                } else {
                    iDataCheck = SignUpActivity.ERROR;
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
        protected void onPostExecute(Void aVoid) {
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            displayAppTextData.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(RecommendationActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }
    }

    /**
     * On success, the server text is placed as markup inside a body with fixed grey colours and
     * loaded as base64-encoded HTML, so a '#' in it does not end the page. Either failure code
     * shows the generic alert and leaves the WebView blank.
     */
    public Handler displayAppTextData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    String strHtml = "<html><head></head><body style=\"background-color:#E6E6E6; color:#767272;\">" + strResponse + "</body></html>";
                    wbMsgStatic.loadData(Base64.encodeToString(strHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    Utility.showAlertDialogWithNoAction(RecommendationActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == SignUpActivity.ERROR){
                    Utility.showAlertDialogWithNoAction(RecommendationActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the shared recipient string so that the next time this screen opens it starts with no
     * recipients.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constant.emailAddressesWithComma = "";
    }

    /**
     * Shows a message whose OK button finishes the activity and clears the shared recipient string;
     * it is used for the sent confirmation.
     */
    public void showAlertDialogWithAction(String strMsg) {
        new AlertDialog.Builder(this)
                .setMessage(strMsg)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Constant.emailAddressesWithComma = "";
                    }
                })
                .show();
    }

    /**
     * Lists the given contacts with checkboxes. A row tap flips isSelected on the ContactObject at
     * the same position in Constant.emailAddresseList1 and sets that row's checkbox to match. The
     * change is stored at once, so OK and Cancel both only dismiss the dialog.
     */
    public void showAlertDialogContact(ArrayList<ContactObject> emailAddressesList){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.contact_list_dialog);
        dialog.setTitle("Select Email Addresses");
        CheckBox select_all_cb = (CheckBox) dialog.findViewById(R.id.select_all_cb);
        ListView contact_list_lv = (ListView) dialog.findViewById(R.id.contact_list_lv);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        contact_list_lv.setAdapter(new EmailAddressesAdapter(RecommendationActivity.this,emailAddressesList));
        select_all_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        contact_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                ContactObject contactObject = Constant.emailAddresseList1.get(position);
                if (contactObject.isSelected()) {
                    contactObject.setSelected(false);
                    checkBox.setChecked(false);
                } else {
                    contactObject.setSelected(true);
                    checkBox.setChecked(true);
                }
            }
        });
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
