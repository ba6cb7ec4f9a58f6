/*
 * Launches the splash screen with the launcher intent and checks where start-up leads: the opening
 * screen, the main screen, or a dialog for no connection, an ended subscription or a newer
 * version. launch grants the app's two permissions before building the activity, so no permission
 * request interrupts the flow. Each test changes the conditions before launching: stored Email or
 * IsRegisteredUser, Constant.webServiceAddress, a second service run over an edited data file, or
 * setOnline(false). okCloses presses OK and idles the main looper, so the click's effects apply
 * before isFinishing is read.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.webservice.WebService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppEnvironment {

    private SplashActivity launch() {
        // CALL_PHONE and GET_ACCOUNTS are granted up front so the splash flow runs on without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        // The launcher intent is the one the system would use to start the app from the home
        // screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void newDeviceGoesToOpeningScreen() throws Exception {
        SplashActivity activity = launch();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(OpeningActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Start-up loads the message list: it fills Constant.msgListHashMap and saves the list
        // under the Messages key.
        assertEquals("Please wait...", Constant.msgListHashMap.get("progress_msg"));
        assertTrue(prefs().getString("Messages", "").contains("msg_not_subsribe"));
    }

    @Test
    public void noServiceShowsNoInternetMessage() throws Exception {
        // Nothing is expected to listen on port 1 of the loopback address, so the connection fails
        // and the no-internet message appears.
        Constant.webServiceAddress = "http://127.0.0.1:1";
        launch();
        assertEquals(app.getString(R.string.msg_no_internet_connection), dialogMessage());
    }

    @Test
    public void replyThatIsNotJsonShowsNoInternetMessage() throws Exception {
        // Every method there answers with the package file's text, not JSON.
        Constant.webServiceAddress = service.address() + "/download";
        // The reply cannot be parsed, and that is reported the same way as a failed connection.
        launch();
        assertEquals(app.getString(R.string.msg_no_internet_connection), dialogMessage());
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
    }

    /** Presses OK on the latest dialog and tells whether the screen then closes. */
    private boolean okCloses(SplashActivity activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted before isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.isFinishing();
    }

    @Test
    public void expiredAccountShowsExpiryAndCloses() throws Exception {
        // The stored Email makes the splash screen check this account, which the service reports
        // as expired.
        prefs().edit().putString("Email", "expired@example.com").apply();
        SplashActivity activity = launch();
        assertEquals("Your cTrack subscription has ended. Please contact the cTrack administrator.", dialogMessage());
        assertTrue(okCloses(activity));
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        Path data = Files.createTempFile("data", ".txt");
        // Copies the service's data file with the version field raised from 1 to 2, so the reply
        // reports version 2 and the update dialog appears.
        Files.write(data, Files.readString(Paths.get("stubs/service/data.txt")).replace("version|1|", "version|2|").getBytes());
        WebServiceStub newer = WebServiceStub.start(0, data.toString());
        try {
            // Only this launch uses the second service, whose address replaces
            // Constant.webServiceAddress.
            Constant.webServiceAddress = newer.address();
            launch();
            assertEquals(app.getString(R.string.msg_update_available_msg, app.getString(R.string.app_name)), dialogMessage());
        } finally {
            newer.stop();
            Files.delete(data);
        }
    }

    @Test
    public void registeredUserGoesToMainOnlyWhenServerKnowsDevice() throws Exception {
        // IsRegisteredUser alone is not enough. This first launch still goes to the opening screen
        // because the server holds no record for this device.
        prefs().edit().putBoolean("IsRegisteredUser", true).apply();
        SplashActivity unbound = launch();
        waitFor(() -> shadowOf(unbound).peekNextStartedActivity() != null);
        assertEquals(OpeningActivity.class.getName(),
                shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());

        WebService web = new WebService();
        // Binding the address to this deviceId on the server sends the second launch to the main
        // screen.
        web.validateEmailAndroid(deviceId, Constant.applicationName, "asia@example.com", 1);
        web.submitUserDetail(deviceId, Constant.applicationName, "+94-771234567", "asia@example.com", null);
        SplashActivity bound = launch();
        waitFor(() -> shadowOf(bound).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(bound).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsNoInternetAndCloses() throws Exception {
        // With the network off, the no-internet dialog appears and OK closes the screen.
        setOnline(false);
        SplashActivity activity = launch();
        assertEquals(app.getString(R.string.msg_no_internet_connection), dialogMessage());
        assertTrue(okCloses(activity));
    }
}
