/*
 * Checks that each of two package broadcasts makes the app start its splash screen. The main
 * looper is idled so the manifest receiver runs before the started activity is read.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootServiceTest extends AppEnvironment {

    @Test
    public void packageChangedOrInstalledStartsSplash() {
        for (String action : new String[]{Intent.ACTION_PACKAGE_CHANGED, "android.intent.action.PACKAGE_INSTALL"}) {
            // Robolectric registers the manifest's receivers by their actions only, so no package: data.
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(action, SplashActivity.class.getName(), started.getComponent().getClassName());
            // Only the new-task bit is tested, so any other flags on the start pass.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
