package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.view.ViewGroup;

import dca.com.ctrackplus.FragmentNewBusinessSigned;
import dca.com.ctrackplus.bean.Alert;

import java.util.ArrayList;

/**
 * @description : Lists the new business signed alerts as AlertAdapter lists alerts (rows, the
 * delete button's server delete), but row taps go to FragmentNewBusinessSigned.myOnClickListener.
 */
public class BusinessSignedAlertAdapter extends AlertAdapter {

    public BusinessSignedAlertAdapter(Context context, ArrayList<Alert> alerts) {
        super(context, alerts);
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AlertViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(FragmentNewBusinessSigned.myOnClickListener);
        return holder;
    }
}
