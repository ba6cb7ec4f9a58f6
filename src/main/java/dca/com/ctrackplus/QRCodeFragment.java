/*
 * Launches a QR scan as soon as the fragment is created and routes the result onward. onCreateView
 * records QRCode as the current tab on the host activity, chosen by the FromCountry argument, then
 * starts the ZXing scan through IntentIntegrator with QRCodeActivity as the capture screen.
 * onActivityResult parses the scan. A cancelled scan returns to the host activity with its country
 * extras, and scanned contents go to QRCodeResult with the same routing data. Both paths finish
 * the host activity.
 */
package dca.com.ctrackplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QRCodeFragment extends Fragment {

    private Button btnSelectPeriod;
    private String strCountry,strResponseCountry,strFromCountry;
    int id;
    Context context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        // get bundle data if coming from Country Selection Activity
        strFromCountry = getArguments().getString("FromCountry");

        // taking support tool bar
        Toolbar toolbarQRCode = getActivity().findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbarQRCode);

        // condition to check that,
        // if Fragment is called from Country Selection Activity
        // or Main Activity
        if (strFromCountry != null){
            CountrySelectionActivity.tagFragment = "QRCode";
        }else {
            // hide button
            btnSelectPeriod = toolbarQRCode.findViewById(R.id.btn_select_period);
            // For the main-activity host, the toolbar's select-period button is hidden, keeping
            // its space.
            if (btnSelectPeriod.getVisibility() == View.VISIBLE) {
                btnSelectPeriod.setVisibility(View.INVISIBLE);
            }
            strCountry = getArguments().getString("CountryName");
            id = getArguments().getInt("Id");
            strResponseCountry = getArguments().getString("JSON_Country");
            MainActivity.tagFragment = "QRCode";
        }

        // forSupportFragment routes the scan result back to this fragment's onActivityResult, not
        // the activity's.
        IntentIntegrator.forSupportFragment(this)
                .setCaptureActivity(QRCodeActivity.class)
                .initiateScan();

        // No layout is inflated. With no layout id given to the Fragment constructor, super
        // returns no view, so the fragment has no UI of its own while the scanner runs.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intentResult) {

        // parseActivityResult returns null when the request code is not the scanner's, and that
        // case falls through to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intentResult);
        if (result != null) {
            // Null contents means the user left the scanner without reading a code.
            if (result.getContents() == null) {

                // to check which activity has the Fragment basically call from
                if (strFromCountry != null){
                    Intent intent = new Intent(context,CountrySelectionActivity.class);
                    // CLEAR_TOP with NEW_TASK brings back an existing country-selection instance
                    // and closes the screens above it. The context holds getActivity(), so the
                    // cast lets the host be finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    ((Activity)context).finish();
                }else {
                    Intent intent = new Intent(context,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The main activity is restarted with the same Id, country name and JSON this
                    // fragment received, carrying its routing data back.
                    intent.putExtra("Id", id);
                    intent.putExtra("CountryName", strCountry);
                    intent.putExtra("JSON_Country", strResponseCountry);
                    startActivity(intent);
                    ((Activity)context).finish();
                }
            }else {
                // The scanned text is shown in a long toast before moving on.
                Toast.makeText(context, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(context, QRCodeResult.class);
                // QRCodeResult gets either a FromCountry marker or the main activity's country
                // extras, matching how this fragment was opened.
                if (strFromCountry != null) {
                    intent.putExtra("FromCountry", "CountrySelection");
                } else{
                    intent.putExtra("Id", id);
                    intent.putExtra("CountryName", strCountry);
                    intent.putExtra("JSON_Country", strResponseCountry);
                }

                // The raw scanned contents travel under the QRCode key in either case.
                intent.putExtra("QRCode", result.getContents());

                startActivity(intent);
                ((Activity)context).finish();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, intentResult);
        }

    }


}
