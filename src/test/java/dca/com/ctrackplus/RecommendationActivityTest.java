/*
 * Tests the recommendation screen in its share mode (flag 0) and suggest mode (flag 1). Recipients
 * pass through static fields in Constant: emailAddresseList1 holds the phone's contacts and
 * emailAddressesWithComma holds the chosen addresses. The completion view, the EmailListActivity
 * picker and the send step all read or write these fields, and since they outlive each screen, the
 * tests assert on them directly. open stores the sender's name, e-mail and device UUID and loads
 * messages before building the screen. send fills the message box and clicks the last view of its
 * form.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dca.com.ctrackplus.bean.ContactObject;
import dca.com.ctrackplus.customview.ContactsCompletionView;
import dca.com.ctrackplus.utility.Constant;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RecommendationActivityTest extends AppEnvironment {

    /** The phone's contacts: two with an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the e-mail data URI is answered, and any other URI fails the test inside the
            // query. This shows the screen reads contacts through that table.
            assertTrue(uri.toString().startsWith(Email.CONTENT_URI.toString()));
            // Only the display-name and address columns are returned, whatever projection the
            // caller asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{Email.DISPLAY_NAME, Email.ADDRESS});
            cursor.addRow(new Object[]{"Ravi Kumar", "ravi@example.com"});
            cursor.addRow(new Object[]{"Meera Shah", "meera@example.org"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded. The write operations are unused
         * here and return empty values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the share (0) or suggest (1) screen as the About screen's link does, sender filled in. */
    private RecommendationActivity open(Intent intent) {
        // commit writes synchronously, so these values are in place before the activity is built
        // below.
        app.getSharedPreferences(Constant.applicationName, 0).edit().putString("UUID", deviceId)
                .putString("UserName", "Asha Rao").putString("Email", "asha@example.com").commit();
        loadMessages();
        return Robolectric.buildActivity(RecommendationActivity.class, intent).setup().get();
    }

    private Intent link(int flag) {
        // These extras match what the About link passes. The picker must carry Id, CountryName and
        // JSON_Country through unchanged.
        return new Intent(app, RecommendationActivity.class).putExtra("Id", 2).putExtra("CountryName", "UAE")
                .putExtra("JSON_Country", "{\"IsSuccess\":\"1\"}").putExtra("From", "About").putExtra("flag", flag);
    }

    private void typeRecipient(RecommendationActivity activity, String text) {
        ContactsCompletionView to = activity.findViewById(R.id.auto_complete_to);
        to.append(text);
        // Completion turns the typed text into a token, and that token is what updates
        // emailAddressesWithComma.
        to.performCompletion();
    }

    private void send(RecommendationActivity activity, String message) {
        EditText edMessage = activity.findViewById(R.id.et_msg_input);
        edMessage.setText(message);
        ViewGroup form = (ViewGroup) edMessage.getParent();
        // The send button is taken to be the last child of the message box's parent, so reordering
        // that layout changes which view is clicked.
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    /** The page a WebView shows for loadData: base64 data decoded, other data up to a '#', where the URL's fragment starts. */
    private static String shownPage(WebView web) {
        ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
        // base64 data is decoded as UTF-8. Other data keeps only the part before the first '#', so
        // "abc#x" gives "abc".
        return "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : page.data.split("#")[0];
    }

    /** Ticks (or unticks) the first contact in the contact list screen and presses OK. */
    private void toggleFirstContact() {
        // A fresh picker is built on each call. The second call can only untick the first call's
        // choice through the shared Constant fields.
        EmailListActivity list = Robolectric.buildActivity(EmailListActivity.class, new Intent(app, EmailListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.contact_list_lv);
        // Clicking row 0 toggles that contact, and OK applies the selection.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        list.findViewById(R.id.btn_ok).performClick();
    }


    @Test
    public void suggestSendsTypedRecipients() throws Exception {
        RecommendationActivity activity = open(link(1));
        WebView text = activity.findViewById(R.id.wb_static_msg);
        // The static message does not load at once, hence the wait for the first loadData.
        waitFor(() -> shadowOf(text).getLastLoadData() != null);
        assertTrue(shownPage(text).contains("Tell us what you would like to see in <b>cTrack</b>"));
        assertEquals("Suggest", ((TextView) activity.findViewById(R.id.title_right)).getText().toString());
        // No contacts provider is built in this test, so the phone contact list stays empty.
        assertTrue(Constant.emailAddresseList1.isEmpty());
        typeRecipient(activity, "ravi@example.com");
        typeRecipient(activity, "meera@example.org");
        // Typed tokens are joined with commas in the order they were entered.
        assertEquals("ravi@example.com,meera@example.org", Constant.emailAddressesWithComma);
        send(activity, "Please add radio channels.");
        assertEquals(Constant.msgListHashMap.get("msg_sent"), dialogMessage());
    }

    @Test
    public void contactIconPicksPhoneContactsForSending() throws Exception {
        // The provider is registered under the contacts authority and READ_CONTACTS is granted
        // before the screen opens, so both rows reach emailAddresseList1 on start.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        RecommendationActivity share = open(link(0));
        assertEquals(2, Constant.emailAddresseList1.size());
        assertEquals("Meera Shah", Constant.emailAddresseList1.get(1).getContactName());

        share.findViewById(R.id.contact_list_iv).performClick();
        Intent pick = shadowOf(share).getNextStartedActivity();
        assertEquals(EmailListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("flag", -1));
        assertEquals(2, pick.getIntExtra("Id", -1));
        assertEquals("UAE", pick.getStringExtra("CountryName"));
        assertEquals("{\"IsSuccess\":\"1\"}", pick.getStringExtra("JSON_Country"));
        // The share screen finishes when the picker opens, so the picker starts a new
        // RecommendationActivity instead of returning a result.
        assertTrue(share.isFinishing());

        EmailListActivity list = Robolectric.buildActivity(EmailListActivity.class, pick).setup().get();
        ListView rows = list.findViewById(R.id.contact_list_lv);
        // Row 1 is the second contact. Ticking only that row leaves exactly its address in the
        // comma list.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        list.findViewById(R.id.btn_ok).performClick();
        assertEquals("meera@example.org", Constant.emailAddressesWithComma);
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(RecommendationActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("flag", -1));
        assertEquals("UAE", back.getStringExtra("CountryName"));

        // The new screen picks up the chosen recipient from Constant and sends to it.
        RecommendationActivity again = open(back);
        send(again, "Have a look.");
        assertEquals(Constant.msgListHashMap.get("msg_sent"), dialogMessage());
    }

    @Test
    public void recipientsClearedWhenDeselectedOrScreenLeft() throws Exception {
        RecommendationActivity upArrow = open(link(0));
        typeRecipient(upArrow, "ravi@example.com");
        Toolbar toolbar = upArrow.findViewById(R.id.my_awesome_toolbar);
        // The toolbar's up button is its ImageButton child. Clicking it finishes the screen and
        // clears the recipients.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(upArrow.isFinishing());
        assertEquals("", Constant.emailAddressesWithComma);

        RecommendationActivity sent = open(link(0));
        typeRecipient(sent, "ravi@example.com");
        send(sent, "Have a look.");
        assertEquals(Constant.msgListHashMap.get("msg_sent"), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK press before the recipients are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Constant.emailAddressesWithComma);

        // The picker lists emailAddresseList1, so one contact is added directly instead of
        // registering a provider.
        Constant.emailAddresseList1.add(new ContactObject("Ravi Kumar", "ravi@example.com"));
        toggleFirstContact();
        assertEquals("ravi@example.com", Constant.emailAddressesWithComma);
        toggleFirstContact();
        assertEquals("", Constant.emailAddressesWithComma);
    }

    /** Sender name, sender e-mail, recipients (present, each valid), message, network: the first failing one stops the send. */
    @Test
    public void sendChecksFieldsInOrder() throws Exception {
        RecommendationActivity activity = open(link(0));
        TextView name = activity.findViewById(R.id.et_name), email = activity.findViewById(R.id.et_email);
        TextView to = activity.findViewById(R.id.auto_complete_to), message = activity.findViewById(R.id.et_msg_input);
        name.setText("");
        send(activity, "");
        assertEquals("Name required!!!", String.valueOf(name.getError()));
        name.setText("Asha Rao");
        email.setText("");
        send(activity, "");
        assertEquals("From email required!!!", String.valueOf(email.getError()));
        // An address without a dotted domain fails validation and gets the valid-email message.
        email.setText("asha@example");
        send(activity, "");
        assertEquals(Constant.msgListHashMap.get("msg_enter_valid_email"), String.valueOf(email.getError()));
        email.setText("asha@example.com");
        send(activity, "");
        assertEquals("To email address required!!!", String.valueOf(to.getError()));
        typeRecipient(activity, "ravi@example.com");
        // The second token has no dotted domain. One bad token puts the error on the whole
        // recipient field.
        typeRecipient(activity, "meera@home");
        send(activity, "");
        assertEquals("Enter valid Email Addresses!!!", String.valueOf(to.getError()));
        // Writing the static field directly removes the bad token from what the send check reads.
        Constant.emailAddressesWithComma = "ravi@example.com";
        send(activity, "");
        assertEquals("Message required!!!", String.valueOf(message.getError()));
        // Every field now passes, so only the offline state stops the send, and it is reported in
        // a dialog rather than as a field error.
        setOnline(false);
        send(activity, "Have a look.");
        assertEquals(Constant.msgListHashMap.get("msg_no_internet_connection"), dialogMessage());
    }
}
