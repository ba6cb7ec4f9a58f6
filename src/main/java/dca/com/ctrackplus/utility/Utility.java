package dca.com.ctrackplus.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import dca.com.ctrackplus.R;

/**
 * Description : Checks and dialogs the screens share.
 */
public class Utility {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNotNull(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isValidEmail(String email) {
        return isNotNull(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True when the code, without "+" or "00", is an international calling code in use.
     */
    public static boolean isValidCountryCode(Context context, String countryCode) {
        try {
            return PhoneNumberUtil.getInstance().getSupportedCallingCodes()
                    .contains(Integer.parseInt(countryCode.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when every comma-separated address is a valid e-mail address.
     */
    public static boolean emailAddressesCheck(String emailAddresses) {
        for (String email : emailAddresses.split(",")) {
            if (!isValidEmail(email)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the message with an OK button that only closes the dialog.
     */
    public static void showAlertDialogWithNoAction(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(context.getString(R.string.string_ok), null).show();
    }
}
