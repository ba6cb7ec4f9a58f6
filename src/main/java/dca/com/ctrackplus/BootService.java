/*
 * Launches SplashActivity as a new task when the received broadcast's action is either
 * package-changed or package-install; any other action does nothing.
 */
package dca.com.ctrackplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description : Starts the splash screen when a package is changed or installed.
 */

public class BootService extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent splashIntent = new Intent();
        splashIntent.setClass(context, SplashActivity.class);
        if (intent.getAction().equals("android.intent.action.PACKAGE_CHANGED")) {
            // A receiver's context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splashIntent);
        } else if(intent.getAction().equals("android.intent.action.PACKAGE_INSTALL") ) {
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splashIntent);
        }
    }
}
