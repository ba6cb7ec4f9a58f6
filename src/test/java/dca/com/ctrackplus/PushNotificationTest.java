package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.RemoteMessage;

import dca.com.ctrackplus.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends AppEnvironment {

    private Notification receive(String clickAction, String forType) {
        CtrackFirebaseMessagingService messaging = Robolectric.buildService(CtrackFirebaseMessagingService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("title", "Spot missed")
                .addData("body", "The spot did not air.").addData("click_action", clickAction).addData("For", forType).build());
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** The screen the notification's content intent opens, and its "For". */
    private String opens(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name
                + " For " + intent.getStringExtra("For");
    }

    @Test
    public void tokenIsSavedAndMessagesBecomeNotifications() {
        Robolectric.buildService(CtrackFirebaseInstanceIDService.class).create().get().onNewToken("token-1");
        SharedPreferences prefs = app.getSharedPreferences(Constant.applicationName, 0);
        assertEquals("token-1", prefs.getString("FCMToken", null));

        assertNull(receive("dca.com.ctrackplus.MAIN_NOTIFICATION", "0"));
        prefs.edit().putBoolean("IsRegisteredUser", true).commit();
        Notification main = receive("dca.com.ctrackplus.MAIN_NOTIFICATION", "1");
        assertEquals("Spot missed", shadowOf(main).getContentTitle().toString());
        assertEquals("The spot did not air.", shadowOf(main).getContentText().toString());
        assertEquals(MainActivity.class.getName() + " For 1", opens(main));
        assertEquals(CountrySelectionActivity.class.getName() + " For 2",
                opens(receive("dca.com.ctrackplus.COUNTRY_NOTIFICATION", "2")));
    }
}
