package dca.com.ctrackplus;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * @description : The QR code capture screen QRCodeFragment starts through IntentIntegrator; the
 * scanning and the result handed back are the library's.
 */
public class QRCodeActivity extends CaptureActivity {
}
