package dca.com.ctrackplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.webservice.JSONParser;
import dca.com.ctrackplus.webservice.WebService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.WebServiceStub;

/**
 * The host's part for the tests: a web-service stand-in of its own for each test, on a free port,
 * the app pointed at it, a device with its own id on a mobile network, and the app's shared state
 * as a fresh start has it.
 */
public abstract class AppEnvironment {

    protected WebServiceStub service;
    protected Application app;
    protected String deviceId;
    private NetworkInfo mobileNetwork;

    @Before
    public void setUpEnvironment() {
        service = WebServiceStub.start(0, null);
        Constant.webServiceAddress = service.address();
        app = RuntimeEnvironment.getApplication();
        deviceId = "device" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        setOnline(true);
        Constant.msgListHashMap = new HashMap<String, String>();
        Constant.emailAddresseList1 = new ArrayList<>();
        Constant.emailAddressesWithComma = "";
        Constant.SELECTDATE = 1;
        Constant.indexRefreshTop = 0;
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The phone's mobile network connected, as Robolectric sets it up, or no network at all. */
    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Robolectric forgets its networks when none is active: keep the mobile one to go back online.
        if (mobileNetwork == null) {
            mobileNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(connectivity).setActiveNetworkInfo(
                online ? mobileNetwork : null);
    }

    /** Signs this device up for the account at the stand-in and sets the preferences the app sets. */
    protected void register(String email) {
        WebService web = new WebService();
        web.validateEmailAndroid(deviceId, Constant.applicationName, email, 1);
        web.submitUserDetail(deviceId, Constant.applicationName, "9876543210", email, "fcm-" + deviceId);
        app.getSharedPreferences(Constant.applicationName, 0).edit()
                .putString("UUID", deviceId).putBoolean("IsRegisteredUser", true).putString("Email", email)
                .putString("FCMToken", "fcm-" + deviceId).putString("Messages", web.getMessagesWeb(email)).commit();
        loadMessages();
    }

    /** The messages the start-up screen loads, as the screens after it find them. */
    protected void loadMessages() {
        Constant.msgListHashMap = new JSONParser().getMesssages(new WebService().getMessagesWeb(""));
    }

    /**
     * Runs the main looper, its clock 100 ms on a step, while background tasks work, until the
     * condition holds (10 s at most).
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits for a dialog other than a task's progress dialog and returns its message. */
    protected String dialogMessage() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
