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
        Intent intent1 = new Intent();
        intent1.setClass(context, SplashActivity.class);
        if (intent.getAction().equals("android.intent.action.PACKAGE_CHANGED")) {
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } else if(intent.getAction().equals("android.intent.action.PACKAGE_INSTALL") ) {
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
