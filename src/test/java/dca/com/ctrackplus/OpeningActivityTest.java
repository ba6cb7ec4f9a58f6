/*
 * Drives the opening flow through Robolectric. Pressing proceed on the opening screen starts the
 * privacy policy screen and finishes the opening screen. The policy screen then either starts
 * sign-up or just closes. A second test reaches into the opening screen's WebView client. It
 * checks that a link tap is intercepted and replaced by the share text, and that a finished page
 * load hides the progress bar.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpeningActivityTest extends AppEnvironment {

    /** Clicks the layout's button with the text; its android:onClick calls the activity's method. */
    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Views are matched against the string resource's text, not an id. If no view carries that
        // text, get(0) on the empty list throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void proceedShowsPolicyThenAcceptOpensSignUpAndCancelCloses() {
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        click(opening, R.string.btn_proceed);
        Intent next = shadowOf(opening).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(opening.isFinishing());

        // The same started intent builds two separate policy screens, one for accept and one for
        // cancel, because each button finishes the screen it is on.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        WebView page = policy.findViewById(R.id.wb_privacy_policy);
        assertEquals("https://www.policyhost.example/mobileapplication/privacy_m.htm", shadowOf(page).getLastLoadedUrl());
        click(policy, R.string.btn_accept);
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());

        PrivacyPolicyActivity cancelled = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        click(cancelled, R.string.btn_cancel);
        // Cancel starts no activity; the policy screen only finishes.
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void linkShowsShareTextAndLoadedPageHidesProgress() {
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        WebView info = opening.findViewById(R.id.info);
        WebViewClient client = shadowOf(info).getWebViewClient();
        // The null request is cast so that the WebResourceRequest overload is chosen. Returning
        // true means the client handled the link itself.
        assertTrue(client.shouldOverrideUrlLoading(info, (WebResourceRequest) null));
        assertEquals(opening.getString(R.string.opening_share), shadowOf(info).getLastLoadData().data);
        client.onPageFinished(info, null);
        assertEquals(View.GONE, opening.findViewById(R.id.progressBar).getVisibility());
    }
}
