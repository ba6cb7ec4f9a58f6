package dca.com.ctrackplus.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dca.com.ctrackplus.FragmentNewBusinessSigned;
import dca.com.ctrackplus.R;
import dca.com.ctrackplus.SignUpActivity;
import dca.com.ctrackplus.bean.Alert;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;

/**
 * @description : Lists the new business signed alerts. Row taps go to
 * FragmentNewBusinessSigned.myOnClickListener; the delete button deletes the alert on the server
 * and then removes it from the caller's list.
 */
public class BusinessSignedAlertAdapter extends RecyclerView.Adapter<BusinessSignedAlertAdapter.AlertViewHolder> {
    ArrayList<Alert> alerts;
    private Context context;
    int iDataCheck = -1, deletePosition;
    private String strResponse;
    private ProgressDialog pdia;

    public BusinessSignedAlertAdapter(Context context, ArrayList<Alert> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        holder.txtAlertTime.setText(alerts.get(position).getAlertTime());
        holder.txtAlertTitile.setText(alerts.get(position).getAlertTitle());
        holder.txtAlertDescription.setText(alerts.get(position).getAlertDescription());
    }

    @Override
    public BusinessSignedAlertAdapter.AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_alert, parent, false);
        view.setOnClickListener(FragmentNewBusinessSigned.myOnClickListener);
        return new AlertViewHolder(view);
    }

    public void removeItem(int position) {
        alerts.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, alerts.size());
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtAlertTime, txtAlertTitile, txtAlertDescription;
        Button btnDelete;

        AlertViewHolder(View row) {
            super(row);
            this.txtAlertTime = (TextView) row.findViewById(R.id.alert_time);
            this.txtAlertTitile = (TextView) row.findViewById(R.id.alert_title);
            this.txtAlertDescription = (TextView) row.findViewById(R.id.alert_description);
            this.txtAlertDescription.setSelected(true);
            this.btnDelete = (Button) row.findViewById(R.id.btn_delete);
            btnDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_delete) {
                new SendDeleteTask().execute(getAdapterPosition());
            }
        }
    }

    public Handler displaySendSales = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    removeItem(deletePosition);
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR
                        || iDataCheck == SignUpActivity.ERROR) {
                    Utility.showAlertDialogWithNoAction(context,
                            Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class SendDeleteTask extends AsyncTask<Integer, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(context);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                deletePosition = params[0];
                String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                String strWSResponce = new WebService().deleteNotification(android_id, alerts.get(deletePosition).getAlertId());
                strResponse = strWSResponce != null ? strWSResponce : "";
                // "true" in any case is a delete; other text a refusal; no reply a connection error.
                if (strResponse.equals("")) {
                    iDataCheck = SignUpActivity.CONNECTION_ERROR;
                } else if (strResponse.equalsIgnoreCase("true")) {
                    iDataCheck = SignUpActivity.SUCCESS;
                } else {
                    iDataCheck = SignUpActivity.ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = SignUpActivity.CONNECTION_ERROR;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (pdia.isShowing())
                pdia.dismiss();
            displaySendSales.sendMessage(new Message());
        }
    }
}
