/*
 * Shows a list of Alert items in a RecyclerView, filling each row's time, title and description
 * text, and lets a row's delete button remove that alert on the server and then from the list. A
 * delete tap starts SendDeleteTask with the row's position. onPreExecute shows a blocking progress
 * dialog. doInBackground calls WebService.deleteNotification and writes a result code to
 * iDataCheck and the index to deletePosition. onPostExecute dismisses the dialog and posts to
 * displaySendSales, which reads those two shared fields and either removes the row or shows an
 * error dialog.
 */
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

import dca.com.ctrackplus.FragmentAlert;
import dca.com.ctrackplus.R;
import dca.com.ctrackplus.SignUpActivity;
import dca.com.ctrackplus.bean.Alert;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {
    /**
     * The caller's list object itself, so removeItem also shrinks the list the caller holds.
     */
    ArrayList<Alert> alerts;
    private Context context;
    /**
     * iDataCheck carries the delete result from the background task to the handler; its start
     * value of -1 matches none of the codes the handler checks, so the handler does nothing with
     * it. deletePosition is the index the latest delete task was started with.
     */
    int iDataCheck = -1, deletePosition;
    public static int SUCCESS = 1, CONNECTION_ERROR = 2, ERROR = 5;
    private String strResponse;
    /**
     * Built in onPreExecute and dismissed in onPostExecute of SendDeleteTask.
     */
    private ProgressDialog pdia;

    public AlertAdapter(Context context, ArrayList<Alert> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        // Each bind reads the Alert at this position afresh, so rows show the list's current
        // contents after a removal.
        holder.txtAlertTime.setText(alerts.get(position).getAlertTime());
        holder.txtAlertTitile.setText(alerts.get(position).getAlertTitle());
        holder.txtAlertDescription.setText(alerts.get(position).getAlertDescription());
    }

    @Override
    public AlertAdapter.AlertViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        // Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_alert, parent, false);

        // Taps on the row outside the delete button go to the static listener that FragmentAlert
        // exposes; the button gets its own listener in the holder.
        view.setOnClickListener(FragmentAlert.myOnClickListener);

        AlertViewHolder alertHolder = new AlertViewHolder(view);

        return alertHolder;

    }

    /**
     * The data is removed before notifying, so getItemCount already reports the smaller size; the
     * range-changed call makes later rows rebind with their new indexes, e.g. deleting index 1 of
     * 3 makes the former index 2 bind as index 1.
     */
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
            // A TextView only runs a marquee while it is selected.
            this.txtAlertDescription.setSelected(true);

            this.btnDelete = (Button) row.findViewById(R.id.btn_delete);
            btnDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete:
                    // getAdapterPosition() can be NO_POSITION (-1) during a layout change; such a
                    // tap deletes nothing and may be repeated.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        removeAt(getAdapterPosition());
                    break;
            }
        }

        /**
         * Nothing is removed here; a new task is made for each tap because an AsyncTask can
         * execute only once, and the row stays until the handler sees a success code.
         */
        public void removeAt(int position) {
            SendDeleteTask task = new SendDeleteTask();
            task.execute(position);
        }


    }


    /**
     * Built with the Looper of the thread that creates the adapter; handleMessage ignores the
     * message contents and acts only on iDataCheck and deletePosition.
     */
    public Handler displaySendSales = new Handler() {
        public void handleMessage(Message msg) {
            try {

                if (iDataCheck == (SignUpActivity.SUCCESS)) {
                    removeItem(deletePosition);

                } else if (iDataCheck == (SignUpActivity.CONNECTION_ERROR)) {

                    // Connection failures and server refusals end in the same message here, though
                    // the task records them as different codes.
                    Utility.showAlertDialogWithNoAction(context,
                            Constant.msgListHashMap.get("msg_something_went_wrong"));


                } else if (iDataCheck == (SignUpActivity.ERROR)) {
                    Utility.showAlertDialogWithNoAction(context,
                            Constant.msgListHashMap.get("msg_something_went_wrong"));

                }

            } catch (Exception e) {
                // An exception here, such as ArrayList.remove throwing for an index past the end,
                // is printed and the handler returns normally.
                e.printStackTrace();
            }

        }
    };

    public class SendDeleteTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {


            try {
                // Stored before the network call so the handler later removes this same index.
                deletePosition = params[0];
                WebService cWebservice = new WebService();

                // The device's ANDROID_ID is sent together with the alert id to identify which
                // notification to delete.
                String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                String strWSResponce = cWebservice.deleteNotification(android_id,alerts.get(deletePosition).getAlertId());

                // A null reply becomes "", so the single empty check below maps it to
                // CONNECTION_ERROR.
                if (strWSResponce != null) {

                    strResponse = strWSResponce.toString();
                } else {
                    strResponse = "";
                }

                if (strResponse == null
                        || strResponse.equals("")) {
                    iDataCheck = (SignUpActivity.CONNECTION_ERROR);

                } else {
                    // Any letter case of "true" counts as success, e.g. "TRUE"; any other
                    // non-empty reply, e.g. "false", becomes ERROR.
                    if (strResponse.equalsIgnoreCase("true")) {
                        iDataCheck = (SignUpActivity.SUCCESS);



                    } else {
                        iDataCheck = (SignUpActivity.ERROR);

                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the lookup or the call is reported as a connection error.
                iDataCheck = (SignUpActivity.CONNECTION_ERROR);
            }


            return null;
        }

        /**
         * Runs on the UI thread after doInBackground; the dialog is dismissed before the handler
         * may open an error dialog.
         */
        protected void onPostExecute(Void result) {
            if (pdia.isShowing())
                pdia.dismiss();
            // An empty Message is enough because the handler checks no fields of it.
            displaySendSales.sendMessage(new Message());

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog stays up and covers the list until onPostExecute
            // dismisses it.
            pdia = new ProgressDialog(context);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();

        }

        /**
         * Nothing publishes progress, so this is never given work.
         */
        protected void onProgressUpdate(Void... values) {

        }

    }


}
