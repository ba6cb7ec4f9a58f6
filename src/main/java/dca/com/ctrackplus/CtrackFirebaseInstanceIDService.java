/*
 * Saves each new Firebase Cloud Messaging registration token in the app's private preferences
 * under "FCMToken", replacing the previous value.
 */
package dca.com.ctrackplus;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import dca.com.ctrackplus.utility.Constant;

public class CtrackFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";
    SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("TOKEN", s);
        sharedPreferences = getSharedPreferences(Constant.applicationName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FCMToken", s);
        // commit writes the value synchronously before this method returns.
        editor.commit();
    }
}
