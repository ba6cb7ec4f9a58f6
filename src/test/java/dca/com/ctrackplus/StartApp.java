package dca.com.ctrackplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does, for the README's start command (not a test: surefire runs it
 * only when asked with -Dtest=StartApp). The host's part: the web-service stand-in, a device with
 * its id and network, the two permissions the app asks for granted, the launcher intent; each
 * screen the app starts is started in turn. Prints the screen the app reaches with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppEnvironment {

    @Test
    public void start() throws Exception {
        System.out.println("Web service stand-in at " + service.address());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity[] screen = {Robolectric.buildActivity(SplashActivity.class, intent).setup().get()};
        while (true) {
            try {
                waitFor(() -> shadowOf(screen[0]).peekNextStartedActivity() != null);
            } catch (AssertionError settled) {
                break;
            }
            Intent next = shadowOf(screen[0]).getNextStartedActivity();
            screen[0] = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        StringBuilder text = new StringBuilder("Screen: " + screen[0].getClass().getSimpleName() + "\n");
        visibleText(screen[0].getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("Dialog:\n");
            visibleText(dialog.getWindow().getDecorView(), text);
        }
        System.out.println(text);
    }

    private static void visibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
