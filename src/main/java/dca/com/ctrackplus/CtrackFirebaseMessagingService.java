/*
 * Turns incoming Firebase data messages into system notifications, but only for users flagged as
 * registered in the app's private preferences. The title, body, click action and "For" value are
 * read from the message data and passed to sendNotification. That method builds an intent from the
 * click action, scales the launcher icon for the screen density, and posts the notification under
 * one fixed id. New tokens are saved by the onNewToken it takes from CtrackFirebaseInstanceIDService.
 */
package dca.com.ctrackplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import dca.com.ctrackplus.utility.Constant;

import java.util.Map;

public class CtrackFirebaseMessagingService extends CtrackFirebaseInstanceIDService {

    private static final String TAG = "MyFirebaseMsgService";
    private SharedPreferences sharedPreferences;

    /**
     * Scales relative to a density of 3. At density 3.0 the factor is 1, and at 2.0 it is about
     * 0.667, so an icon 192 px wide becomes 128 px.
     */
    public static float getImageFactor(Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        return metrics.density / 3f;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("NotifyData", remoteMessage.toString());

        sharedPreferences = getSharedPreferences(Constant.applicationName, MODE_PRIVATE);
        // The flag defaults to false, so without a stored value every message is ignored.
        boolean isRegisteredUser = sharedPreferences.getBoolean("IsRegisteredUser", false);
        if (isRegisteredUser) {
            Map<String, String> data = remoteMessage.getData();
            String notifiTitle = data.get("title");
            String notifyBody = data.get("body");
            String clickAction = data.get("click_action");
            String strFor = data.get("For");
            sendNotification(notifiTitle, notifyBody, clickAction, strFor);
        }

    }

    private void sendNotification(String title, String body, String clickAction, String strFor) {

        // The "click_action" value becomes the intent's action, and the "For" extra is what the
        // opened activity can read back.
        Intent intent = new Intent(clickAction);
        intent.putExtra("For", strFor);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT lets the pending intent be used only once; from API 23
        // FLAG_IMMUTABLE keeps others from filling in the implicit intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Bitmap originalBitmapIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        float factor = getImageFactor(getResources());
        // The int casts truncate, so scaled sizes round down.
        int resizeX = (int) (originalBitmapIcon.getWidth() * factor);
        int resizeY = (int) (originalBitmapIcon.getHeight() * factor);
        Bitmap resizedLargeNotificationIcon = Bitmap.createScaledBitmap(originalBitmapIcon, resizeX, resizeY, false);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setLargeIcon(resizedLargeNotificationIcon);
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the one shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * On Lollipop and later it sets an accent color and uses the dedicated notification drawable;
     * older versions use the launcher icon.
     */
    public int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(Color.parseColor("#910300"));
            return R.drawable.ic_notification;
        }
        return R.mipmap.ic_launcher;
    }
}
