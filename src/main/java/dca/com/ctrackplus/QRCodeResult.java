/*
 * Shows the record behind a scanned QR code. onCreate reads the code and the caller's country
 * extras from the launching Intent and, if the device is online, runs GetQRCodeDetailTask to fetch
 * the record off the main thread. On success, onPostExecute fills the certificate header and the
 * detail list; otherwise it shows an error dialog. The certificate number and detail rows are kept
 * in fields so shareCertificate can build text from them later. Every exit path (toolbar up, back,
 * error dialog OK) routes by whether a "FromCountry" extra was present.
 */
package dca.com.ctrackplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dca.com.ctrackplus.adapters.DetailAdapter;
import dca.com.ctrackplus.bean.DetailResponseVO;
import dca.com.ctrackplus.bean.DetailVO;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.List;

public class QRCodeResult extends AppCompatActivity {

    private ListView listView;
    private TextView tvLabelCertificateNo;
    private TextView tvDataCertificateNo, tvColon;
    /**
     * QRCode comes from the launching Intent, while strCertificate is set only when the fetch
     * returns status 0.
     */
    private String QRCode, strCertificate;
    /**
     * Detail rows from the last status 0 response, reused by shareCertificate.
     */
    private List<DetailVO> objects;
    private SharedPreferences sharedPreferences;
    /**
     * strFromCountry acts as the routing flag. When it is non-null the activity returns to
     * CountrySelectionActivity; otherwise it returns to MainActivity and passes strCountry and
     * strResponseCountry back.
     */
    private String strCountry, strResponseCountry, strFromCountry;
    /**
     * Defaults to 0 when the "Id" extra is absent.
     */
    private int id;
    private String latitude, longitude;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodedetail);

        sharedPreferences = getSharedPreferences(Constant.applicationName, MODE_PRIVATE);

        final Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Views must be looked up before the task starts, because onPostExecute writes to them.
        setUIRefrences();

        Intent intent = getIntent();
        strFromCountry = intent.getStringExtra("FromCountry");
        QRCode = intent.getStringExtra("QRCode");
        // The country, id and JSON extras are read only in this branch, because only the
        // MainActivity return path sends them back.
        if (strFromCountry == null) {
            strCountry = intent.getStringExtra("CountryName");
            id = intent.getIntExtra("Id",0);
            strResponseCountry = intent.getStringExtra("JSON_Country");
        }

        // Up navigation starts a new activity and finishes this one rather than just popping, so
        // the target always receives "From" = "QRCode".
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(strFromCountry != null){
                    Intent intent = new Intent(QRCodeResult.this, CountrySelectionActivity.class);
                    intent.putExtra("From", "QRCode");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(QRCodeResult.this, MainActivity.class);
                    intent.putExtra("Id", id);
                    intent.putExtra("CountryName", strCountry);
                    intent.putExtra("JSON_Country", strResponseCountry);
                    intent.putExtra("From", "QRCode");
                    startActivity(intent);
                    finish();
                }
            }
        });

        // When offline no request is made, and the placeholder prompt stays on screen.
        if (Utility.isOnline(QRCodeResult.this))
            new GetQRCodeDetailTask().execute();
        else
            Utility.showAlertDialogWithNoAction(QRCodeResult.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
    }

    /**
     * Sets the pre-fetch state: a centered prompt, with the value and colon hidden until a status
     * 0 response reveals them.
     */
    private void setUIRefrences() {
        listView = findViewById(android.R.id.list);

        tvLabelCertificateNo = findViewById(R.id.tvLabel_certiNo);
        tvLabelCertificateNo.setText("Please scan QR code");
        tvLabelCertificateNo.setGravity(Gravity.CENTER_HORIZONTAL);
        tvDataCertificateNo = findViewById(R.id.tvData_certiNo);
        tvDataCertificateNo.setVisibility(View.GONE);
        tvColon = findViewById(R.id.tvColon);
        tvColon.setVisibility(View.GONE);

    }

    /**
     * Builds a header line, then "Certificate No:" with the number, then one "label:value" line
     * per detail row in list order, then a trailing link, and offers the text through the system
     * chooser as text/plain. For example, two rows give the header, a blank line, the certificate
     * line, two row lines, a blank line and the link. It reads the fields that a status 0 response
     * fills, and shares nothing before one has.
     */
    public void shareCertificate(View view) {
        if (objects == null)
            return;
        StringBuffer shar = new StringBuffer().append("Verified certificate from cTrack\n\n");
        shar.append("Certificate No:" + strCertificate  + "\n");
        for (int i = 0; i < objects.size(); i++) {
            shar.append(objects.get(i).getStrLabelName() + ":" + objects.get(i).getStrValue() + "\n");
        }
        shar.append("\n").append("http://play.google.com/store/apps/details?id=dca.com.ctracklite");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shar.toString());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    @Override
    public void onBackPressed() {
        // Uses the same routing as the toolbar's up button.
        super.onBackPressed();

        if(strFromCountry != null){
            Intent intent = new Intent(QRCodeResult.this, CountrySelectionActivity.class);
            intent.putExtra("From", "QRCode");
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(QRCodeResult.this, MainActivity.class);
            intent.putExtra("Id", id);
            intent.putExtra("CountryName", strCountry);
            intent.putExtra("JSON_Country", strResponseCountry);
            intent.putExtra("From", "QRCode");
            startActivity(intent);
            finish();
        }
    }

    private class GetQRCodeDetailTask extends AsyncTask<Void, Void, DetailResponseVO> {
        /**
         * Held on the task so that onPostExecute dismisses the same dialog that onPreExecute
         * showed.
         */
        ProgressDialog pdia = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(QRCodeResult.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            // Because the dialog is not cancelable, the screen stays blocked until the request
            // returns.
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected DetailResponseVO doInBackground(Void... voids) {
            // Runs on a worker thread. It sends the stored UUID (null if none was saved) and the
            // scanned code, with empty strings for the last two arguments.
            return new WebService().getQRCodeDetail(sharedPreferences.getString("UUID", null), QRCode, "", "");
        }

        @Override
        protected void onPostExecute(DetailResponseVO responseVO) {
            super.onPostExecute(responseVO);

            if (pdia != null && pdia.isShowing())
                pdia.dismiss();

            // Status 0 is success. Status 1 carries a server message and leads back out. Status 2,
            // or any other value, shows a generic error and stays on this screen.
            switch (responseVO.getiStatus()) {
                case 0:
                    tvLabelCertificateNo.setText(responseVO.getStrCertiLabel());
                    // The label switches from a centered prompt to right alignment, so it sits
                    // beside the colon and the value.
                    tvLabelCertificateNo.setGravity(Gravity.RIGHT);
                    tvDataCertificateNo.setVisibility(View.VISIBLE);
                    tvColon.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    strCertificate = responseVO.getStrCertiData();
                    tvDataCertificateNo.setText(responseVO.getStrCertiData());

                    // Stored for shareCertificate; the adapter receives the same list.
                    objects = responseVO.getListDetailVo();
                    DetailAdapter detailAdapter = new DetailAdapter(getApplicationContext(), R.layout.new_detail, responseVO.getListDetailVo());
                    listView.setAdapter(detailAdapter);
                    break;
                case 1:
                    showAlertDialogWithAction(responseVO.getStrErrorMsg());
                    break;
                default:
                // Default falls through to case 2, so unknown statuses get the generic message.
                case 2:
                    Utility.showAlertDialogWithNoAction(QRCodeResult.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                    break;
            }
        }
    }

    // show alert dialog with action to perform
    private void showAlertDialogWithAction(String message) {
        // Has no cancel button. OK applies the same routing as the back and up paths.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(strFromCountry != null){
                            Intent intent = new Intent(QRCodeResult.this, CountrySelectionActivity.class);
                            intent.putExtra("From", "QRCode");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(QRCodeResult.this, MainActivity.class);
                            intent.putExtra("Id", id);
                            intent.putExtra("CountryName", strCountry);
                            intent.putExtra("JSON_Country", strResponseCountry);
                            intent.putExtra("From", "QRCode");
                            startActivity(intent);
                            finish();
                        }

                    }
                })
                .show();
    }
}
