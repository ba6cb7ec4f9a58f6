/*
 * Shows a swipeable list of alerts parsed from a JSON reply passed in the fragment arguments, and
 * deletes an alert on the server when its row is swiped left. onCreateView parses the JSON into
 * alerts on the first view only, binds the list to an AlertAdapter, attaches the swipe callback
 * and may open the first alert at once. A swipe starts SendDeleteTask, which records the position
 * in deletePosition and the outcome in iDataCheck. Its onPostExecute posts to displaySendSales,
 * which removes the row on success or shows a retry or closing dialog. Row taps go through
 * MyOnClickListener, exposed in the static myOnClickListener field.
 */
package dca.com.ctrackplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dca.com.ctrackplus.adapters.AlertAdapter;
import dca.com.ctrackplus.bean.Alert;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAlert extends Fragment {

    private Context context;
    /**
     * Passed to AlertAdapter; parseJSON appends to it, and SendDeleteTask and the tap dialogs
     * index into it by adapter position.
     */
    public ArrayList<Alert> alerts = new ArrayList<>();
    private RecyclerView recyclerView;
    AlertAdapter alertAdapter;
    /**
     * strResponse first holds the JSON from the arguments and is then overwritten by
     * SendDeleteTask with each delete reply.
     */
    String strResponse, strFor, strUUID;
    private ProgressDialog pdia;
    SharedPreferences sharedPreferences;
    public static View.OnClickListener myOnClickListener;
    /**
     * Reused by onChildDraw for every swipe frame rather than allocated each time.
     */
    private Paint p = new Paint();

    public static int CONNECTION_ERROR = 2, SUCCESS = 1, ERROR = 5;
    /**
     * deletePosition is written by SendDeleteTask before its call and read afterwards by the
     * handler and the retry dialog; iDataCheck works the same way for the outcome.
     */
    int iDataCheck = -1, deletePosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity; showAlertDialogWithAction casts it to Activity to finish it.
        context = getActivity();
        View view = inflater.inflate(R.layout.alert_fragment, container, false);

        sharedPreferences = context.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        strUUID = sharedPreferences.getString("UUID", null);
        Bundle arguments = getArguments();
        if (arguments != null) {
            strResponse = arguments.getString("JSON");
            strFor = arguments.getString("For");
        }

        // Runs before the adapter is built, so the adapter starts with every parsed alert. A
        // malformed reply shows an error dialog and leaves alerts holding any items added before
        // the failure. Only the first view parses; a recreated view shows the list kept here,
        // deletions included.
        if (alertAdapter == null)
            parseJSON(strResponse);
        myOnClickListener = new MyOnClickListener(context);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // A new adapter is built for each view, but it is given the same alerts list, so the rows
        // survive view recreation.
        alertAdapter = new AlertAdapter(context, alerts);
        recyclerView.setAdapter(alertAdapter);

        // strFor must parse as an integer, or this throws. When it is "0" the first alert, if
        // any, opens at once.
        if (strFor != null && Integer.parseInt(strFor) == 0 && !alerts.isEmpty()) {
            showPopupDialogForAlert();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static row listener when it is this screen's, so it keeps neither this
        // fragment nor its activity once they are gone.
        if (myOnClickListener instanceof MyOnClickListener && ((MyOnClickListener) myOnClickListener).context == context) {
            myOnClickListener = null;
        }
    }

    /**
     * Expects an object whose IsSuccess, read as a string, equals "1"; only then is the OLDAlerts
     * array read. Entries with AlertType 0 are kept in order and all others are skipped, so types
     * 0, 1, 0 give two alerts. Null or empty input adds nothing; a missing key or bad JSON throws
     * and is caught below.
     */
    private void parseJSON(String json) {
        try {
            if ((json != null) && (!json.equals(""))) {
                JSONObject jsonObject = new JSONObject(json);
                String strIsSuccess = jsonObject.getString("IsSuccess");
                if (strIsSuccess.equalsIgnoreCase("1")) {
                    JSONArray getAlertsArray = jsonObject.getJSONArray("OLDAlerts");
                    for (int i = 0; i < getAlertsArray.length(); i++) {
                        JSONObject alertsJSONObject = getAlertsArray.getJSONObject(i);
                        int alertType = alertsJSONObject.getInt("AlertType");
                        if (alertType == 0) {
                            Alert alert = new Alert();
                            alert.setAlertId(alertsJSONObject.getInt("ID"));
                            alert.setAlertTime(alertsJSONObject.getString("SendDate"));
                            alert.setAlertTitle(alertsJSONObject.getString("Header"));
                            alert.setAlertDescription(alertsJSONObject.getString("Text"));
                            alerts.add(alert);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
        }
    }

    /**
     * No drag directions and only left swipes are enabled.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false rejects every move, so rows cannot be reordered.
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDirection) {
            if (swipeDirection == ItemTouchHelper.LEFT) {
                // The swiped row is drawn back in place here; it is removed from the adapter only
                // after the server confirms in displaySendSales.
                int swipePosition = viewHolder.getAdapterPosition();
                alertAdapter.notifyItemChanged(swipePosition);
                if (Utility.isOnline(context))
                    new SendDeleteTask().execute(swipePosition);
                else {
                    // With no connection the alert is not deleted, and OK on this dialog closes
                    // the activity.
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // While a row slides left, paints a grey band over the uncovered area to its right and
            // a close icon in a square one third of the row height. For a row 150 px tall, width
            // is 50, so the icon fills the box from right - 100 to right - 50 and from top + 50 to
            // bottom - 50.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                float height = ((float) itemView.getBottom()) - itemView.getTop();
                float width = height / 3;

                if (!(dX > 0)) {
                    p.setColor(Color.parseColor("#eeeeee"));
                    RectF background = new RectF(((float) itemView.getRight() + dX), (itemView.getTop() - dY), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_close_red);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(bmp, null, icon_dest, p);
                }
            }
            // The superclass call moves the row by dX; the background is drawn before it so the
            // row slides over the band.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    /**
     * Shows the first alert in a dialog with cancel and share buttons; callers must ensure alerts
     * is not empty. It also clears the static strFor on CountrySelectionActivity once the dialog
     * is up.
     */
    private void showPopupDialogForAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View popEmail = inflater.inflate(R.layout.alert_notification, null);
        builder.setView(popEmail);
        TextView alertTitleTextView = popEmail.findViewById(R.id.alert_title);
        TextView alertTimeTextView = popEmail.findViewById(R.id.alert_time);
        TextView alertDescTextView = popEmail.findViewById(R.id.alert_description);
        final Button btnCancel = popEmail.findViewById(R.id.btn_cancel);
        final Button btnShare = popEmail.findViewById(R.id.btn_share);

        alertTitleTextView.setText(alerts.get(0).getAlertTitle());
        alertTimeTextView.setText(alerts.get(0).getAlertTime());
        alertDescTextView.setText(alerts.get(0).getAlertDescription());

        final AlertDialog getMessage = builder.create();
        getMessage.setCancelable(true);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        getMessage.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getMessage.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessage.dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessage.dismiss();
                // The shared text joins a fixed header with the alert's title and description and
                // is sent as plain text through the system chooser.
                String message = "Notfication from cTrack\nhttp://play.google.com/store/apps/details?id=dca.com.ctrack"
                        + "\n\nSubject : " + alerts.get(0).getAlertTitle()
                        + "\nDescription : " + alerts.get(0).getAlertDescription();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                context.startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        CountrySelectionActivity.strFor = null;
    }

    /**
     * Keeps the context it was built with, so onDestroy can tell whether the static listener
     * belongs to this screen.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private final Context context;

        private MyOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // v must be a row view directly inside recyclerView; its adapter position selects the
            // alert shown.
            int selectedItemPosition = recyclerView.getChildAdapterPosition(v);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View popEmail = inflater.inflate(R.layout.alert_notification, null);
            builder.setView(popEmail);
            TextView alertTitleTextView = popEmail.findViewById(R.id.alert_title);
            TextView alertTimeTextView = popEmail.findViewById(R.id.alert_time);
            TextView alertDescTextView = popEmail.findViewById(R.id.alert_description);
            final Button btnCancel = popEmail.findViewById(R.id.btn_cancel);
            final Button btnShare = popEmail.findViewById(R.id.btn_share);

            alertTitleTextView.setText(alerts.get(selectedItemPosition).getAlertTitle());
            alertTimeTextView.setText(alerts.get(selectedItemPosition).getAlertTime());
            alertDescTextView.setText(alerts.get(selectedItemPosition).getAlertDescription());

            final AlertDialog getMessage = builder.create();
            getMessage.setCancelable(true);
            getMessage.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getMessage.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMessage.dismiss();
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMessage.dismiss();
                    String message = "Notfication from cTrack\nhttp://play.google.com/store/apps/details?id=dca.com.ctrack"
                            + "\n\nSubject : " + alerts.get(selectedItemPosition).getAlertTitle()
                            + "\nDescription : " + alerts.get(selectedItemPosition).getAlertDescription();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    context.startActivity(Intent.createChooser(sendIntent, "Share"));
                }
            });
        }
    }

    /**
     * OK repeats the delete for the last deletePosition when online; offline it shows the
     * no-connection dialog, whose OK closes the activity.
     */
    private void showAlertDialogWithRetryDelete(String strTitle) {
        new android.app.AlertDialog.Builder(context).setMessage(strTitle)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Utility.isOnline(context))
                            new SendDeleteTask().execute(deletePosition);
                        else
                            showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                    }
                }).show();
    }

    /**
     * Runs on the thread that built the fragment. On success the row at deletePosition is removed
     * from the adapter. A connection failure offers a retry, and a server refusal shows a dialog
     * whose OK closes the activity.
     */
    public Handler displaySendSales = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    alertAdapter.removeItem(deletePosition);
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    showAlertDialogWithRetryDelete(Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == SignUpActivity.ERROR) {
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showAlertDialogWithAction(String strTitle) {
        new android.app.AlertDialog.Builder(context).setMessage(strTitle)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                }).show();
    }

    /**
     * Takes the adapter position of the swiped row as its only parameter.
     */
    public class SendDeleteTask extends AsyncTask<Integer, Void, Void> {
        @Override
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
                // Stored before the network call so the handler and the retry act on the same row.
                deletePosition = params[0];
                WebService webService = new WebService();
                // The server is sent the alert's ID, not its list position.
                String response = webService.deleteNotification(strUUID, alerts.get(deletePosition).getAlertId());
                // Same mapping as the feedback send: null or empty reply is CONNECTION_ERROR,
                // "true" ignoring case is SUCCESS, other text is ERROR.
                if (response != null) {
                    strResponse = response.toString();
                } else {
                    strResponse = "";
                }
                if (strResponse != null && !strResponse.equals("")) {
                    if (strResponse.equalsIgnoreCase("true")) {
                        iDataCheck = SignUpActivity.SUCCESS;
                    } else {
                        iDataCheck = SignUpActivity.ERROR;
                    }
                } else {
                    iDataCheck = SignUpActivity.CONNECTION_ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = SignUpActivity.CONNECTION_ERROR;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pdia.isShowing())
                pdia.dismiss();
            // Hands the outcome to the main-thread handler; the message itself carries nothing.
            displaySendSales.sendMessage(new Message());
        }
    }
}
