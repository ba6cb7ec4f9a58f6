/*
 * Exercises the app's Firebase messaging service without naming its class. deliver resolves
 * whichever service the package registers for the messaging event, builds it with Robolectric and
 * hands it raw intents. A new-token intent must end up in shared preferences. Data messages become
 * notifications only after the IsRegisteredUser flag is set. receive builds such a message and
 * reads back notification 0, and opens resolves the screen that the notification's content intent
 * targets, together with its For extra.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import dca.com.ctrackplus.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends AppEnvironment {

    /** Hands an event to the one service the package manager resolves for MESSAGING_EVENT, as Firebase does. */
    private void deliver(Intent event) throws Exception {
        // setPackage limits resolution to this app's package. If nothing resolves, resolveService
        // returns null and the serviceInfo access throws NullPointerException.
        Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(messagingEvent, 0).serviceInfo.name;
        ((FirebaseMessagingService) Robolectric.buildService(Class.forName(service).asSubclass(Service.class))
                .create().get()).handleIntent(event);
    }

    private Notification receive(String clickAction, String forType) throws Exception {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Spot missed")
                .putExtra("body", "The spot did not air.").putExtra("click_action", clickAction).putExtra("For", forType));
        // Only the notification with id 0 is read. A message that posts nothing therefore yields
        // null.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** The screen the notification's content intent opens, and its "For". */
    private String opens(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // MATCH_DEFAULT_ONLY resolves the activity named by the implicit click action, the same
        // way the content intent is matched when the notification is tapped.
        return app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name
                + " For " + intent.getStringExtra("For");
    }

    @Test
    public void tokenIsSavedAndMessagesBecomeNotifications() throws Exception {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        SharedPreferences prefs = app.getSharedPreferences(Constant.applicationName, 0);
        assertEquals("token-1", prefs.getString("FCMToken", null));

        // Until IsRegisteredUser is stored as true, a message posts no notification.
        assertNull(receive("dca.com.ctrackplus.MAIN_NOTIFICATION", "0"));
        prefs.edit().putBoolean("IsRegisteredUser", true).commit();
        Notification main = receive("dca.com.ctrackplus.MAIN_NOTIFICATION", "1");
        assertEquals("Spot missed", shadowOf(main).getContentTitle().toString());
        assertEquals("The spot did not air.", shadowOf(main).getContentText().toString());
        assertEquals(MainActivity.class.getName() + " For 1", opens(main));
        // The content PendingIntent must be created immutable.
        assertTrue(shadowOf(main.contentIntent).isImmutable());
        // The country click action opens the country selection screen, and the For value 2 is
        // passed through.
        assertEquals(CountrySelectionActivity.class.getName() + " For 2",
                opens(receive("dca.com.ctrackplus.COUNTRY_NOTIFICATION", "2")));
    }
}
