/*
 * Drives the sign-up screen under Robolectric. Each test fills the three form fields and presses
 * submit through submit, then follows the dialogs and started screens that the service's reply
 * produces. The activity is built on the first submit and reused, so repeated submits in one test
 * act on the same form. A test that needs the lifecycle controller assigns activity itself first.
 * otpDialog and started block through waitFor until the asynchronous result appears, and prefs
 * reads the app's own SharedPreferences file, so the tests check both the UI and stored keys such
 * as IsRegisteredUser, OTP and Time.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.webservice.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest extends AppEnvironment {

    /**
     * Null until the first submit in a test builds it. All helpers share it, so the OTP dialog and
     * started-screen checks look at the same screen.
     */
    private SignUpActivity activity;
    private SharedPreferences prefs() {
        // Opened under Constant.applicationName in private mode, so it reads the keys the screen
        // stores.
        return app.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
    }

    /** The sign-up screen as the privacy policy opens it, the form filled and submitted. */
    private void submit(String email, String code, String number) {
        // Building only when null keeps the same form across repeated calls, which the field-check
        // loop relies on. loadMessages runs before setup so that what it loads is in place when
        // the screen is created.
        if (activity == null) {
            loadMessages();
            activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        }
        ((EditText) activity.findViewById(R.id.email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.country_code)).setText(code);
        ((EditText) activity.findViewById(R.id.number)).setText(number);
        // The click only starts validation and the results arrive later, so callers wait through
        // otpDialog or started rather than checking at once.
        activity.findViewById(R.id.submit).performClick();
    }

    /** Waits for the OTP dialog (alert_box) and returns it. */
    private Dialog otpDialog() throws Exception {
        // All three checks are needed: an earlier dialog, such as the progress dialog, may be the
        // latest one, and only the OTP layout contains ed_otp.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ed_otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void enterOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.ed_otp)).setText(otp);
        // btn_submit is the dialog's own button, not the form's R.id.submit.
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    private String started() throws Exception {
        // peek leaves the intent queued, so the following get still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signUpWithOtpOpensMainScreen() throws Exception {
        submit("active@example.com", "+91", "9812345678");
        // service.otpFor gives the code issued for the address the form sent, so the dialog
        // accepts it.
        enterOtp(otpDialog(), service.otpFor("active@example.com"));
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(prefs().getBoolean("IsRegisteredUser", false));
        // A completed sign-up sets IsRegisteredUser and removes the stored OTP.
        assertNull(prefs().getString("OTP", null));
    }

    @Test
    public void leavingWhileValidatingClosesProgressDialog() {
        loadMessages();
        // Built here rather than in submit so the test holds the controller and can drive the
        // lifecycle. Assigning activity stops submit from building a second screen.
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        activity = screen.get();
        submit("active@example.com", "91", "9812345678");
        // Read right after the click, while validation is still running, so the latest dialog is
        // the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying the screen before the reply arrives must dismiss that dialog rather than
        // leave it showing.
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void fieldChecksInOrderThenServerRefusal() throws Exception {
        // Each row holds the email, country code, number, the id name of the field expected to
        // carry the error, and the error text. In each row the fields checked earlier are valid.
        // For example, the third row has a good email and an empty code, so the error lands on
        // country_code.
        String[][] cases = {
                {"", "91", "1", "email_address", "Please enter your e-mail address."},
                {"not-an-email", "91", "1", "email_address", "Please enter a valid e-mail address."},
                {"a@example.com", "", "1", "country_code", "Please enter your country code."},
                {"a@example.com", "00999", "1", "country_code", "Please enter a valid country code."},
                {"a@example.com", "0091", "", "number", "Please enter your mobile number."},
        };
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            // The id is looked up by name through getIdentifier, so the table can hold plain
            // strings.
            EditText field = activity.findViewById(activity.getResources().getIdentifier(c[3], "id", app.getPackageName()));
            // The email/code prefix names the failing row in the assertion message.
            assertEquals(c[0] + "/" + c[1], c[4], String.valueOf(field.getError()));
            // Clearing the error stops a stale message from passing a later row's check on the
            // same field.
            field.setError(null);
        }
        // With every field well formed, the request reaches the service, which does not know this
        // address.
        submit("nobody@example.com", "91", "9812345678");
        assertEquals("The e-mail address nobody@example.com is not registered for cTrack. Please contact cTrack sales.",
                dialogMessage());
    }

    @Test
    public void wrongOtpRefusedResendKeepsServerOtp() throws Exception {
        submit("asia@example.com", "94", "771234567");
        Dialog dialog = otpDialog();
        // Picks a code that differs from the real one: 111111 if the real OTP is 000000, otherwise
        // 000000.
        enterOtp(dialog, "000000".equals(service.otpFor("asia@example.com")) ? "111111" : "000000");
        assertEquals("The OTP is wrong. Please check it and try again.", dialogMessage());

        prefs().edit().putLong("Time", 0).apply(); // the OTP's validity has passed: resend asks for a new one
        String old = prefs().getString("OTP", null);
        dialog.findViewById(R.id.btn_resend).performClick();
        // Resend stores the new OTP asynchronously, so the test waits for the stored value to
        // change before comparing it with the service's code.
        waitFor(() -> !old.equals(prefs().getString("OTP", null)));
        assertEquals(service.otpFor("asia@example.com"), prefs().getString("OTP", null));
        enterOtp(dialog, service.otpFor("asia@example.com"));
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void otherDeviceAsksAndYesRevalidates() throws Exception {
        WebService web = new WebService();
        // Binds the address to a different device id first, so the form's submit finds it in use
        // elsewhere.
        web.validateEmailAndroid("other" + deviceId, Constant.applicationName, "active@example.com", 1);
        web.submitUserDetail("other" + deviceId, Constant.applicationName, "+91-1", "active@example.com", null);
        submit("active@example.com", "91", "9812345678");
        assertEquals("This e-mail address is in use on another device. Move it to this device?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the move leads back to the OTP step with the service's current code stored.
        otpDialog();
        assertEquals(service.otpFor("active@example.com"), prefs().getString("OTP", null));
    }

    @Test
    public void expiredAccountClosesScreen() throws Exception {
        submit("expired@example.com", "971", "501234567");
        assertEquals("Your cTrack subscription has ended. Please contact the cTrack administrator.", dialogMessage());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing turns true only once the click handler has run, hence the wait.
        waitFor(activity::isFinishing);
    }
}
