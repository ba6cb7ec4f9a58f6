package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import dca.com.ctrackplus.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The About screen's forms: contact sales, profile and feedback. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends AppEnvironment {

    /**
     * Set by open; the controller is kept so submitAndLeave can drive the form's lifecycle.
     */
    private Activity form;
    private ActivityController<? extends Activity> controller;

    /** Opens the form as the About screen's link does, for a device the splash screen has stored. */
    private void open(Class<? extends Activity> screen) {
        // Only the UUID preference is written; the forms do not need a registered account.
        app.getSharedPreferences(Constant.applicationName, 0).edit().putString("UUID", deviceId).commit();
        // The message map must be filled before the forms show or the tests compare any text.
        loadMessages();
        // Id, CountryName, JSON_Country and From carry what the About link passes.
        Intent intent = new Intent(app, screen).putExtra("Id", 0).putExtra("CountryName", "India")
                .putExtra("JSON_Country", "{}").putExtra("From", "About");
        controller = Robolectric.buildActivity(screen, intent).setup();
        form = controller.get();
    }

    private void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private void choose(int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
    }

    /** Submits the form through its button and checks the one field that got the error. */
    private void submitExpectError(int field, String error, int... clean) {
        form.findViewById(R.id.btn_submit).performClick();
        // getError returns a CharSequence that need not equal a String, so it is compared as text;
        // a missing error becomes "null" and fails.
        assertEquals(error, String.valueOf(((TextView) form.findViewById(field)).getError()));
        // Fields in clean must carry no error, which proves the check stopped at the given field.
        for (int id : clean) {
            assertNull(((TextView) form.findViewById(id)).getError());
        }
    }

    private void submitExpectToast(String key) {
        form.findViewById(R.id.btn_submit).performClick();
        // Spinner checks answer with a toast rather than a field error.
        assertEquals(Constant.msgListHashMap.get(key), ShadowToast.getTextOfLatestToast());
    }


    /** Submits, then leaves the screen while the request still runs: its progress dialog must go with it. */
    private void submitAndLeave() {
        form.findViewById(R.id.btn_submit).performClick();
        // Right after the click, the latest dialog is the request's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying the form while the request still runs must dismiss that dialog with it.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    private String msg(String key) {
        return Constant.msgListHashMap.get(key);
    }

    /** The contact sales form with what it needs to send. */
    private void fillContactSales() {
        open(ContactSalesActivity.class);
        type(R.id.et_name, "Asha Rao");
        type(R.id.et_email, "asha@example.com");
        // Position 0 counts as no choice, as the profile test shows, so 2 is a real organization.
        choose(R.id.sp_organization_name, 2);
    }

    /** The profile form with what it needs to send. */
    private void fillProfile() {
        open(CutomizationDetailsActivity.class);
        type(R.id.et_name, "Asha Rao");
        type(R.id.et_email, "asha@example.com");
        // Country of residence 8 and organization 3 are both real choices.
        choose(R.id.sp_country_residence, 8);
        choose(R.id.sp_organization_name, 3);
    }

    @Test
    public void contactSalesSendsRequest() throws Exception {
        fillContactSales();
        type(R.id.et_country_code, "+91");
        type(R.id.et_phone, "9876543210");
        type(R.id.et_msg, "Please call me about the reports.");
        form.findViewById(R.id.btn_submit).performClick();
        // A successful send shows the request_sent message in a dialog.
        assertEquals(msg("request_sent"), dialogMessage());
    }

    @Test
    public void profileSendsRequest() throws Exception {
        fillProfile();
        type(R.id.et_company_name, "Sunrise Foods");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(msg("request_sent"), dialogMessage());
    }

    @Test
    public void feedbackSendsThanks() throws Exception {
        open(FeedbackActivity.class);
        type(R.id.et_name, "Asha Rao");
        type(R.id.et_email, "asha@example.com");
        type(R.id.editSubject, "Reports");
        type(R.id.editText, "The weekly report is very useful.");
        form.findViewById(R.id.btn_submit).performClick();
        // The feedback form's thanks is fixed text, not a served message.
        assertEquals("Thank you, your feedback sent successfully.", dialogMessage());
    }

    @Test
    public void leavingWhileSendingClosesProgressDialog() throws Exception {
        // Both forms run in one test; the second open replaces form and controller.
        fillContactSales();
        submitAndLeave();
        fillProfile();
        submitAndLeave();
    }

    /** Each form stops at its first failing check, in its order; offline, nothing is sent. */
    @Test
    public void contactSalesChecksFieldsInOrder() throws Exception {
        open(ContactSalesActivity.class);
        // An empty form fails on the name first, and the e-mail is not yet marked.
        submitExpectError(R.id.et_name, msg("name_required"), R.id.et_email);
        type(R.id.et_name, "Asha Rao");
        submitExpectError(R.id.et_email, msg("email_required"));
        // An address with no dot after the @ is rejected.
        type(R.id.et_email, "asha@example");
        submitExpectError(R.id.et_email, msg("msg_enter_valid_email"));
        type(R.id.et_email, "asha@example.com");
        type(R.id.et_country_code, "+999");
        // Organization is checked before country code: with none chosen the toast shows, and the
        // invalid +999 code is not marked yet.
        submitExpectToast("select_organiztion");
        assertNull(((TextView) form.findViewById(R.id.et_country_code)).getError());
        choose(R.id.sp_organization_name, 1);
        // Once an organization is chosen, +999 fails while the phone is still unmarked.
        submitExpectError(R.id.et_country_code, msg("country_code_invalid"), R.id.et_phone);
        // 0044 passes as a country code, so the phone becomes the next failure.
        type(R.id.et_country_code, "0044");
        submitExpectError(R.id.et_phone, msg("number_required"));
        type(R.id.et_phone, "2071234567");
        // The network is checked last, after every field passes, and the send is refused with a
        // dialog.
        setOnline(false);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(msg("msg_no_internet_connection"), dialogMessage());
    }

    @Test
    public void profileChecksFieldsInOrder() throws Exception {
        open(CutomizationDetailsActivity.class);
        submitExpectError(R.id.et_name, msg("name_required"), R.id.et_email);
        type(R.id.et_name, "Asha Rao");
        submitExpectError(R.id.et_email, msg("email_required"));
        type(R.id.et_email, "asha example.com");
        submitExpectError(R.id.et_email, msg("msg_enter_valid_email"));
        type(R.id.et_email, "asha@example.com");
        choose(R.id.sp_organization_name, 1);
        // For the profile, country of residence comes before organization: with only an
        // organization chosen, the residence toast shows.
        submitExpectToast("select_country_of_residence");
        // Setting organization back to 0 clears it again, so after residence is chosen the
        // organization toast follows.
        choose(R.id.sp_organization_name, 0);
        choose(R.id.sp_country_residence, 1);
        submitExpectToast("select_organiztion");
        choose(R.id.sp_organization_name, 1);
        type(R.id.et_country_code, "abc");
        submitExpectError(R.id.et_country_code, msg("country_code_invalid"), R.id.et_phone);
        // A code of 61 with no plus sign passes.
        type(R.id.et_country_code, "61");
        submitExpectError(R.id.et_phone, msg("number_required"));
        type(R.id.et_phone, "212345678");
        setOnline(false);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(msg("msg_no_internet_connection"), dialogMessage());
    }

    @Test
    public void feedbackChecksFieldsInOrder() throws Exception {
        open(FeedbackActivity.class);
        submitExpectError(R.id.et_name, msg("name_required"), R.id.et_email);
        type(R.id.et_name, "Asha Rao");
        submitExpectError(R.id.et_email, msg("email_required"));
        type(R.id.et_email, "@example.com");
        submitExpectError(R.id.et_email, msg("msg_enter_valid_email"));
        type(R.id.et_email, "asha@example.com");
        // The subject and message errors are fixed texts, and an empty form fails on the subject
        // before the message.
        submitExpectError(R.id.editSubject, "Subject required!!!", R.id.editText);
        type(R.id.editSubject, "Reports");
        submitExpectError(R.id.editText, "Message required!!!");
        type(R.id.editText, "Useful.");
        setOnline(false);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(msg("msg_no_internet_connection"), dialogMessage());
    }
}
