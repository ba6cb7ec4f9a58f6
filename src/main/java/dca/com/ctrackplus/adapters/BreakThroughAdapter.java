/*
 * Draws a table row by row: each data string is split on '^' into cells, and each cell becomes a
 * TextView added to the row's LinearLayout. Row 0 is styled as a header with a red background and
 * centered white scrolling text. The last row shows its first cell empty. Column widths come from
 * layout weights, so the second column is the widest.
 */
package dca.com.ctrackplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import dca.com.ctrackplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BreakThroughAdapter extends ArrayAdapter<String> {
    Context context;
    int layoutResourceId;
    List<String> data = new ArrayList<String>();
    LinearLayout linearMain;

    /**
     * data is the same list given to the ArrayAdapter superclass, so the adapter's count follows
     * it.
     */
    public BreakThroughAdapter(Context context, int layoutResourceId, List<String> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

    /*
    * A null convertView is inflated first; a recycled row has its cells and header
    * styling cleared, and either gets this position's cells built here.
    */
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        {
            // Kept in a field and set again on each call, so it holds the row being bound.
            linearMain = (LinearLayout) row.findViewById(R.id.linearLayout);
            linearMain.removeAllViews();
            linearMain.setBackground(null);
            // object item based on the position
            String strTextData = data.get(position);
            // The caret is escaped because split takes a regular expression, in which ^ alone is
            // an anchor; "1^Acme^5^7" gives four cells, while trailing empties are dropped, so
            // "1^Acme^^" gives two.
            List<String> cellTexts = new ArrayList<String>(Arrays.asList(strTextData.split("\\^")));
            LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // The row's weight is the cell count plus one, e.g. 5 for four cells.
            params.weight = cellTexts.size()+1;
            if(position==0) {
                linearMain.setBackgroundColor(Color.parseColor("#c11916"));
            }
            linearMain.setLayoutParams(params);
            LinearLayout.LayoutParams params2;
            // Cells have zero width and share the row's space by weight: with four cells the
            // weights .5, 2.5, 1 and 1 total 5, so the columns take 10%, 50%, 20% and 20%.
            for (int i=0;i<cellTexts.size();i++) {
                if(i==0){
                    params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .5f);
                }else if(i==1){
                    params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f);
                }else{
                    params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                }
                TextView textView = new TextView(context);
                // In the last row only the first cell is blanked; the other cells show their text.
                if(position==data.size()-1){
                    if(i==0){
                        textView.setText("");
                    }else {
                        textView.setText(cellTexts.get(i));
                    }
                }else{
                    textView.setText(cellTexts.get(i));
                }
                // Header cells are single-line, selected and focusable, which a TextView needs
                // before its marquee scrolls.
                if(position ==0) {
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setSelected(true);
                    textView.setFocusable(true);
                    textView.setSingleLine(true);
                    textView.setFocusableInTouchMode(true);
                    textView.setHorizontallyScrolling(true);
                    textView.setFreezesText(true);
                    // -1 makes the marquee repeat without end.
                    textView.setMarqueeRepeatLimit(-1);
                    // getDimension already returns pixels, so the size is set in px units to avoid
                    // scaling it twice.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.list_item_text_size));
                }else if(i==1){
                    textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setSelected(true);
                    textView.setFocusable(true);
                    textView.setSingleLine(true);
                    textView.setFocusableInTouchMode(true);
                    textView.setHorizontallyScrolling(true);
                    textView.setFreezesText(true);
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.list_item_text_size));
                }else{
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.list_item_text_size));
                }
                // 2dp converted for the screen density, e.g. 6px at density 3.0, used as every
                // side's margin.
                int px =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
                params2.setMargins(px,px,px,px);
                textView.setLayoutParams(params2);
                linearMain.addView(textView);
            }

        }

        return row;
    }
}
