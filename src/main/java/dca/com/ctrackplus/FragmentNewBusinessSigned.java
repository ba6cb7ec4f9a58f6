/*
 * Shows alerts from a JSON reply passed in the fragment arguments, keeping only entries of
 * AlertType 2, in a list whose rows can be tapped for a detail popup or swiped left to delete. A
 * left swipe starts SendDeleteTask, which calls the web service off the main thread and stores the
 * swiped index in deletePosition and the outcome in iDataCheck. onPostExecute then sends a message
 * to displaySendSales, which reads those fields and removes the row, offers a retry or shows a
 * dialog that finishes the activity. The detail popup and the startup popup for the first alert
 * share one layout, and both can pass the alert's text to a share chooser.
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

import dca.com.ctrackplus.adapters.BusinessSignedAlertAdapter;
import dca.com.ctrackplus.bean.Alert;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewBusinessSigned extends Fragment {
    /**
     * Index of the row being deleted, written by doInBackground and read later by the handler and
     * by the retry dialog, which sends the same index again.
     */
    int deletePosition;
    private RecyclerView recyclerView;
    public static int CONNECTION_ERROR = 2, SUCCESS = 1, ERROR = 5;
    /**
     * The same list object is handed to the adapter, so popups and the delete task index it with
     * adapter positions.
     */
    public ArrayList<Alert> businessSignedAlrts = new ArrayList<>();
    public static View.OnClickListener myOnClickListener;
    BusinessSignedAlertAdapter businessSignedAlertAdapter;
    private Context context;
    /**
     * One Paint is reused by every onChildDraw call; only its colour is set there.
     */
    private Paint p = new Paint();
    /**
     * strResponse first holds the JSON argument and is later overwritten with the reply text of
     * each delete request; strFor is the raw "For" argument, parsed as an int only in
     * onCreateView.
     */
    String strUUID, strResponse, strFor;
    SharedPreferences sharedPreferences;
    private ProgressDialog pdia;
    /**
     * Starts at -1 and is set by each delete task before its message reaches the handler, which
     * compares it with the SignUpActivity codes.
     */
    int iDataCheck = -1;

    /**
     * Drag directions are 0 and only LEFT is allowed for swipes, so rows can be swiped left but
     * never dragged.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false rejects any move, so the list order never changes through this
            // helper.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // The row is drawn back in place here. It is removed only in displaySendSales after the
            // server confirms, so on failure the swiped row stays in the adapter.
            if (swipeDir == ItemTouchHelper.LEFT) {
                int position = viewHolder.getAdapterPosition();
                businessSignedAlertAdapter.notifyItemChanged(position);
                if(Utility.isOnline(context)) {
                    // The position becomes deletePosition inside the task; the row itself stays
                    // until the server answers.
                    new SendDeleteTask().execute(position);
                }
                else{
                    // The OK button of this dialog finishes the host activity.
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Drawing only happens while a swipe is in progress; at other times only the default
            // row drawing below runs.
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                // The icon is a square whose side is a third of the row height: for a 150px row,
                // width is 50, so the icon spans right-100 to right-50 across and top+50 to
                // bottom-50 down, one icon width in from the right edge.
                float width = height / 3;

                // A left swipe gives dX of zero or less, so the grey rectangle runs from right+dX
                // to the right edge and grows with the swipe: dX of -200 shades the rightmost
                // 200px. dY is 0 for a horizontal swipe, so the top is the row's top.
                if (!(dX > 0)) {
                    p.setColor(Color.parseColor("#eeeeee"));
                    RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop() - dY, (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, p);

                    // The icon resource is decoded again on each draw call during the swipe.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_close_red);
                    RectF icon_dest = new RectF((float) itemView.getRight() - 2*width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float)itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, p);
                }
            }
            // The helper's draw pass runs before the rows are drawn, so the row moved by super
            // covers the background and the grey area shows only in the gap it leaves.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity serves as context for every dialog, the task and the listener, and
        // onDestroy compares against it.
        context = getActivity();
        final View view = inflater.inflate(R.layout.businesssignedalert_fragment, container, false);

        sharedPreferences = context.getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        // UUID is null if it was never stored; it is passed unchanged to deleteNotification.
        strUUID = sharedPreferences.getString("UUID", null);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            strResponse = bundle.getString("JSON");
            strFor = bundle.getString("For");
        }
        // Runs before the adapter is built, so the adapter starts with the parsed list. A null or
        // empty argument leaves the list empty. Only the first view parses; a recreated view
        // shows the list kept here, deletions included.
        if (businessSignedAlertAdapter == null)
            parseJSON(strResponse);

        // A new listener is made for each created view and replaces any earlier static one.
        myOnClickListener = new MyOnClickListener(context);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        // Attaching here lets simpleItemTouchCallback handle swipes and drawing for this list.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        businessSignedAlertAdapter = new BusinessSignedAlertAdapter(context, businessSignedAlrts);
        recyclerView.setAdapter(businessSignedAlertAdapter);

        // For value 2 shows the first alert, if any, in a popup at once. This throws if strFor is
        // not numeric.
        if(strFor != null && Integer.parseInt(strFor) == 2 && !businessSignedAlrts.isEmpty()){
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
     * Proceeds only when IsSuccess equals "1" ignoring case, then keeps OLDAlerts entries whose
     * AlertType is 2 in reply order: types [1, 2, 2] give two alerts at indexes 0 and 1. A missing
     * key or bad JSON jumps to the catch, which shows a generic dialog and keeps any alerts added
     * before the failure.
     */
    private void parseJSON(String strJson) {
        try{
            if (strJson != null && !strJson.equals("")) {
                JSONObject jsonObject = new JSONObject(strJson);
                Alert alert;
                if (jsonObject.getString("IsSuccess").equalsIgnoreCase("1"))  {
                    JSONArray arrayOld = jsonObject.getJSONArray("OLDAlerts");
                    for (int index = 0; index < arrayOld.length(); index++) {
                        JSONObject jsonObjectChild = arrayOld.getJSONObject(index);
                        if (jsonObjectChild.getInt("AlertType") == 2) {
                            alert = new Alert();
                            alert.setAlertId(jsonObjectChild.getInt("ID"));
                            alert.setAlertTime(jsonObjectChild.getString("SendDate"));
                            alert.setAlertTitle(jsonObjectChild.getString("Header"));
                            alert.setAlertDescription(jsonObjectChild.getString("Text"));
                            businessSignedAlrts.add(alert);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utility.showAlertDialogWithNoAction(context,Constant.msgListHashMap.get("msg_something_went_wrong"));
        }
    }

    /**
     * Always shows index 0, so the caller must ensure the list is not empty.
     */
    private void showPopupDialogForAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.businesssigned_notification, null);
        builder.setView(dialogView);

        TextView txtAlertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        TextView txtAlertTime = (TextView) dialogView.findViewById(R.id.alert_time);
        TextView txtAlertMsg = (TextView) dialogView.findViewById(R.id.alert_description);
        Button dismissButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button shareBtn = (Button) dialogView.findViewById(R.id.btn_share);

        txtAlertTitle.setText(businessSignedAlrts.get(0).getAlertTitle());
        txtAlertTime.setText(businessSignedAlrts.get(0).getAlertTime());
        txtAlertMsg.setText(businessSignedAlrts.get(0).getAlertDescription());

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // A transparent window background lets only the inflated layout's own background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                // The shared text is a fixed header followed by the first alert's title and
                // description on separate lines.
                String sharebody = "Notfication from cTrack\nhttp://play.google.com/store/apps/details?id=dca.com.ctrack" + "\n" + "\n" + "Subject : " + businessSignedAlrts.get(0).getAlertTitle() + "\n" + "Description : " + businessSignedAlrts.get(0).getAlertDescription();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharebody);
                // The chooser lets the user pick the receiving app; no result is read back.
                context.startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
        // After the popup is shown, the static strFor on CountrySelectionActivity is set to null;
        // this fragment's own strFor is left as it was.
        CountrySelectionActivity.strFor = null;
    }

    /**
     * Keeps its own context so onDestroy can tell whether the static listener belongs to this
     * screen.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private final Context context;
        private MyOnClickListener(Context context) {
            this.context = context;
        }
        @Override
        public void onClick(View v) {
            // The clicked view must be a direct child of the list; its adapter position selects
            // both the text shown and the text shared.
            int selectedItemPosition = recyclerView.getChildAdapterPosition(v);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.businesssigned_notification, null);
            builder.setView(dialogView);

            TextView txtAlertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
            TextView txtAlertTime = (TextView) dialogView.findViewById(R.id.alert_time);
            TextView txtAlertMsg = (TextView) dialogView.findViewById(R.id.alert_description);
            Button dismissButton = (Button) dialogView.findViewById(R.id.btn_cancel);
            Button shareBtn = (Button) dialogView.findViewById(R.id.btn_share);

            txtAlertTitle.setText(businessSignedAlrts.get(selectedItemPosition).getAlertTitle());
            txtAlertTime.setText(businessSignedAlrts.get(selectedItemPosition).getAlertTime());
            txtAlertMsg.setText(businessSignedAlrts.get(selectedItemPosition).getAlertDescription());

            final AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                    // Uses the position captured when the row was clicked, not the row's position
                    // at share time.
                    String sharebody = "Notfication from cTrack\nhttp://play.google.com/store/apps/details?id=dca.com.ctrack" + "\n" + "\n" + "Subject : " + businessSignedAlrts.get(selectedItemPosition).getAlertTitle() + "\n" + "Description : " + businessSignedAlrts.get(selectedItemPosition).getAlertDescription();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharebody);
                    context.startActivity(Intent.createChooser(sharingIntent, "Share"));
                }
            });
        }
    }

    /**
     * Each run handles one index and writes its results to fragment fields instead of returning
     * them, so the handler reads state from the most recent run.
     */
    public class SendDeleteTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            try {
                deletePosition = params[0];
                WebService webService = new WebService();
                // The alert is looked up by index on the background thread while the list is still
                // unchanged, since rows are removed only later on success.
                String str = webService.deleteNotification(strUUID, businessSignedAlrts.get(deletePosition).getAlertId());
                if (str != null) {
                    strResponse = str.toString();
                } else {
                    strResponse = "";
                }

                if (strResponse != null && !strResponse.equals("")) {
                    // "true" in any case means success; any other non-empty reply is a server
                    // error, and a null or empty reply, like any exception, counts as a connection
                    // error.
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
            // pdia was created in onPreExecute of this run and is dismissed only if it is still
            // showing.
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            // The message carries no data; the handler reads iDataCheck and deletePosition set in
            // doInBackground.
            displaySendSales.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(context);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            // Not cancelable, so the user cannot dismiss it while the request runs.
            pdia.setCancelable(false);
            pdia.show();
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the fragment.
     */
    public Handler displaySendSales = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    // Only a confirmed delete removes the row; a code matching none of the three
                    // branches does nothing.
                    businessSignedAlertAdapter.removeItem(deletePosition);
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    // A connection error offers a retry; a server error at the next branch gives
                    // no retry and finishes the activity.
                    showAlertDialogWithRetryDelete(Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == SignUpActivity.ERROR) {
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The only button is OK, which resends the delete for the same deletePosition when online, or
     * shows the no-connection dialog, whose OK finishes the activity.
     */
    private void showAlertDialogWithRetryDelete(String msg) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        alertDialog.setMessage(msg).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(Utility.isOnline(context)) {
                    new SendDeleteTask().execute(deletePosition);
                }
                else{
                    showAlertDialogWithAction(Constant.msgListHashMap.get("msg_no_internet_connection"));
                }
            }
        }).show();
    }

    /**
     * Used for the no-connection case and server errors; the cast holds because context came from
     * getActivity().
     */
    private void showAlertDialogWithAction(String strMSG) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        alertDialog.setMessage(strMSG).setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Activity activity = (Activity)context;
                activity.finish();
            }
        }).show();
    }
}
