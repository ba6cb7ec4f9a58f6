/*
 * Binds each DetailVO to a row inflated from the layout id given to the constructor, writing its
 * label into tvLabel and its value into tvData.
 */
package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dca.com.ctrackplus.R;
import dca.com.ctrackplus.bean.DetailVO;

import java.util.List;

/**
 * @description : Adapter of the certificate detail rows: the label, and the value beside it.
 */
public class DetailAdapter extends ArrayAdapter<DetailVO> {

    /**
     * This layout must contain tvLabel and tvData, or getView fails on a null view.
     */
    private int layoutResourceId;

    public DetailAdapter(Context context, int layoutResourceId, List<DetailVO> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Both texts are rewritten on
            // every call, so a reused row never shows stale values.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        TextView tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
        TextView tvData = (TextView) convertView.findViewById(R.id.tvData);

        DetailVO detailVO = getItem(position);
        tvLabel.setText(detailVO.getStrLabelName());
        tvData.setText(detailVO.getStrValue());
        return convertView;
    }
}
