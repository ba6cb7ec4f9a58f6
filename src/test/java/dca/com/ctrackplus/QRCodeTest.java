/*
 * Tests the certificate scanning path. MainActivity, opened with From set to QRCode, starts
 * QRCodeActivity for a result. The scanned value is forwarded to QRCodeResult, which looks up the
 * certificate through the web service and lists its fields, and shareCertificate sends those
 * fields through a share chooser. openScanner first stores the device UUID and the messages
 * fetched from the web service in the app's preferences. Further tests cover a cancelled scan, a
 * code the service does not find, an unreachable service, and sharing while offline.
 */
package dca.com.ctrackplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.webservice.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest extends AppEnvironment {

    /** MainActivity opened on the QR code screen ("From" QRCode), its scanner started. */
    private MainActivity openScanner() throws Exception {
        // getMessagesWeb makes a WebService call here, and its result is stored as the Messages
        // preference.
        app.getSharedPreferences(Constant.applicationName, 0).edit().putString("UUID", deviceId)
                .putString("Messages", new WebService().getMessagesWeb("")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("From", "QRCode")).setup().get();
        // The scanner does not start synchronously, so the test waits until a started-for-result
        // intent is queued. peek leaves that intent for the caller to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return main;
    }

    private QRCodeResult open(Intent intent) {
        return Robolectric.buildActivity(QRCodeResult.class, intent).setup().get();
    }

    @Test
    public void scannedCertificateIsShownAndShared() throws Exception {
        MainActivity main = openScanner();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // receiveResult feeds the scan back the way onActivityResult would, with the text and its
        // format in ZXing's result extras.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "CT-2024-0001").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeResult.class.getName(), next.getComponent().getClassName());
        assertEquals("CT-2024-0001", next.getStringExtra("QRCode"));
        // MainActivity finishes once it has handed the code on.
        assertTrue(main.isFinishing());

        QRCodeResult result = open(next);
        ListView list = result.findViewById(android.R.id.list);
        // The list adapter appears only after the certificate lookup completes.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Certificate No", ((TextView) result.findViewById(R.id.tvLabel_certiNo)).getText().toString());
        // The certificate number shown comes from the lookup result, not from the scanned text,
        // and it is written in a different form.
        assertEquals("CT/IN/2024/0001", ((TextView) result.findViewById(R.id.tvData_certiNo)).getText().toString());
        // The four rows match the shared text's Advertiser, Channel, Telecast Date and Spots, so
        // position 2 is the telecast date.
        assertEquals(4, list.getAdapter().getCount());
        TextView value = list.getAdapter().getView(2, null, list).findViewById(R.id.tvData);
        assertEquals("2024-03-12", value.getText().toString());

        result.shareCertificate(null);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The expected text is a heading, then the certificate number and each row as label:value,
        // then a store link, all separated by newlines.
        assertEquals("Verified certificate from cTrack\n\nCertificate No:CT/IN/2024/0001\n"
                        + "Advertiser:Sunrise Foods Ltd\nChannel:Star Plus\nTelecast Date:2024-03-12\nSpots:14\n\n"
                        + "http://play.google.com/store/apps/details?id=dca.com.ctracklite",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelledScanReturnsToMainScreen() throws Exception {
        MainActivity main = openScanner();
        // A cancelled scan comes back with no data intent, and MainActivity restarts itself and
        // finishes.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedOrUnansweredCertificate() throws Exception {
        // Messages are loaded here because this test does not go through openScanner.
        loadMessages();
        QRCodeResult refused = open(new Intent(app, QRCodeResult.class).putExtra("QRCode", "XX-9")
                .putExtra("CountryName", "India").putExtra("Id", 0));
        // An unknown code produces a dialog naming the code. Its positive button sends the user
        // back to MainActivity with From set to QRCode and the same country, which reopens the
        // scanner.
        assertEquals("The certificate XX-9 was not found.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
        Intent back = shadowOf(refused).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("QRCode", back.getStringExtra("From"));
        assertEquals("India", back.getStringExtra("CountryName"));
        assertTrue(refused.isFinishing());

        // Resetting the dialog record makes the next dialogMessage read only the new dialog.
        ShadowDialog.reset();
        // Pointing the service address at port 1 on loopback makes the request fail to connect.
        // The generic error dialog shows and the screen stays open.
        Constant.webServiceAddress = "http://127.0.0.1:1";
        QRCodeResult unanswered = open(new Intent(app, QRCodeResult.class).putExtra("QRCode", "CT-2024-0001"));
        assertEquals(Constant.msgListHashMap.get("msg_something_went_wrong"), dialogMessage());
        assertTrue(!unanswered.isFinishing());
    }

    @Test
    public void shareBeforeAnyCertificateSharesNothing() throws Exception {
        loadMessages();
        // With the network off no certificate loads, so shareCertificate has nothing to share and
        // starts no activity.
        setOnline(false);
        QRCodeResult offline = open(new Intent(app, QRCodeResult.class).putExtra("QRCode", "CT-2024-0001"));
        offline.shareCertificate(null);
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
