/*
 * Lists Alert items in a RecyclerView and deletes one on the server when its row's delete button
 * is tapped, removing the row only after the server replies "true". Row taps outside the button go
 * to FragmentBreakThroughs' static listener. The delete path runs in order: SendDeleteTask's
 * onPreExecute opens a progress dialog, doInBackground sets deletePosition and the iDataCheck
 * result code, onPostExecute posts to displaySendSales, and that handler removes the row or shows
 * an error.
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

import dca.com.ctrackplus.FragmentBreakThroughs;
import dca.com.ctrackplus.R;
import dca.com.ctrackplus.SignUpActivity;
import dca.com.ctrackplus.bean.Alert;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;

public class BreakThroughAlertAdapter extends RecyclerView.Adapter<BreakThroughAlertAdapter.AlertViewHolder> {
    /**
     * The same list object the caller passed in, so removals here are seen by the caller too.
     */
    ArrayList<Alert> alerts;
    private Context context;
    /**
     * iDataCheck starts at -1, a value none of the handler's checks match; deletePosition holds
     * the index of the latest delete request.
     */
    int iDataCheck = -1, deletePosition;
    public static int SUCCESS = 1, CONNECTION_ERROR = 2, ERROR = 5;
    private String strResponse;
    private ProgressDialog pdia;

    public BreakThroughAlertAdapter(Context context, ArrayList<Alert> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        // Values are read from the list at bind time, so indexes that shift after a removal show
        // the right alert.
        holder.txtAlertTime.setText(alerts.get(position).getAlertTime());
        holder.txtAlertTitile.setText(alerts.get(position).getAlertTitle());
        holder.txtAlertDescription.setText(alerts.get(position).getAlertDescription());
    }

    @Override
    public BreakThroughAlertAdapter.AlertViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        // Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_alert, parent, false);

        // The whole row's tap goes to FragmentBreakThroughs' shared listener, separate from the
        // delete button.
        view.setOnClickListener(FragmentBreakThroughs.myOnClickListener);

        AlertViewHolder alertHolder = new AlertViewHolder(view);

        return alertHolder;

    }

    /**
     * Shrinking the list before notifying keeps getItemCount consistent with the removal; rows
     * from this index on rebind, e.g. after deleting index 0 of 2 the remaining alert binds at
     * index 0.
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
            // Selection is what lets a marquee on this TextView scroll.
            this.txtAlertDescription.setSelected(true);

            this.btnDelete = (Button) row.findViewById(R.id.btn_delete);
            btnDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete:
                    // May be -1 while the list is laying out; such a tap deletes nothing.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        removeAt(getAdapterPosition());
                    break;
            }
        }

        /**
         * A fresh task per tap, since one AsyncTask instance can only run once; the row is removed
         * later by the handler, not here.
         */
        public void removeAt(int position) {
            SendDeleteTask task = new SendDeleteTask();
            task.execute(position);
        }


    }


    /**
     * Bound to the Looper of the thread that builds the adapter; the message content is ignored.
     */
    public Handler displaySendSales = new Handler() {
        public void handleMessage(Message msg) {
            try {

                if (iDataCheck == (SignUpActivity.SUCCESS)) {
                    removeItem(deletePosition);

                } else if (iDataCheck == (SignUpActivity.CONNECTION_ERROR)) {

                    // Connection failures and server refusals show the same text to the user.
                    Utility.showAlertDialogWithNoAction(context,
                            Constant.msgListHashMap.get("msg_something_went_wrong"));


                } else if (iDataCheck == (SignUpActivity.ERROR)) {
                    Utility.showAlertDialogWithNoAction(context,
                            Constant.msgListHashMap.get("msg_something_went_wrong"));

                }

            } catch (Exception e) {
                // Errors such as an out-of-range index passed to removeItem are printed and the
                // handler returns without removing anything.
                e.printStackTrace();
            }

        }
    };

    public class SendDeleteTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {


            try {
                // Recorded before the network call so the handler removes the index this task
                // deleted.
                deletePosition = params[0];
                WebService cWebservice = new WebService();

                // The device's ANDROID_ID goes with the alert id in the delete request.
                String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                String strWSResponce = cWebservice.deleteNotification(android_id,alerts.get(deletePosition).getAlertId());

                // Null is turned into "", so the next check treats no reply as a connection error.
                if (strWSResponce != null) {

                    strResponse = strWSResponce.toString();
                } else {
                    strResponse = "";
                }

                if (strResponse == null
                        || strResponse.equals("")) {
                    iDataCheck = (SignUpActivity.CONNECTION_ERROR);

                } else {
                    // "true" in any letter case means deleted; other text, e.g. "false", means the
                    // server refused.
                    if (strResponse.equalsIgnoreCase("true")) {
                        iDataCheck = (SignUpActivity.SUCCESS);



                    } else {
                        iDataCheck = (SignUpActivity.ERROR);

                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                // An exception anywhere in the request counts as a connection error.
                iDataCheck = (SignUpActivity.CONNECTION_ERROR);
            }


            return null;
        }

        /**
         * On the UI thread; the progress dialog is dismissed before the handler acts.
         */
        protected void onPostExecute(Void result) {
            if (pdia.isShowing())
                pdia.dismiss();
            // The handler needs no data in the message, only the shared fields.
            displaySendSales.sendMessage(new Message());

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so it blocks the screen until onPostExecute closes it.
            pdia = new ProgressDialog(context);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();

        }

        /**
         * No progress is ever published, so this body stays empty.
         */
        protected void onProgressUpdate(Void... values) {

        }

    }


}
