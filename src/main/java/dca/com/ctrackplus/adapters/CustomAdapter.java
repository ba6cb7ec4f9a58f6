package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dca.com.ctrackplus.MainActivity;
import dca.com.ctrackplus.R;
import dca.com.ctrackplus.bean.Country;

import java.util.ArrayList;

/**
 * @description : Adapter of the country grid: flag and short name per country. A country the user
 * does not subscribe to (Flag 0) is dimmed and takes no taps; a tap on a subscribed one opens
 * MainActivity with its list position, name and the whole country reply.
 */
public class CustomAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Country> countries;
    /**
     * The country list reply the grid was built from, passed on as "JSON_Country".
     */
    private String strResponseCountry;

    public CustomAdapter(Context context, ArrayList<Country> countries, String strResponseCountry) {
        this.context = context;
        this.countries = countries;
        this.strResponseCountry = strResponseCountry;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_country_item, parent, false);
        }
        ImageView imgFlag = (ImageView) convertView.findViewById(R.id.img_flag);
        TextView tvCountryName = (TextView) convertView.findViewById(R.id.tv_country_name);

        final Country country = countries.get(position);
        byte[] image = country.getImage();
        // Bytes that are no image give a null bitmap, so the cell shows the name only.
        if (image != null) {
            imgFlag.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } else {
            imgFlag.setImageBitmap(null);
        }
        tvCountryName.setText(country.getCountryName());

        // Cells are recycled, so the state is set for both cases every time.
        if (country.getFlag() == 0) {
            imgFlag.setAlpha(0.1f);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        } else {
            imgFlag.setAlpha(1f);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("Id", position);
                    intent.putExtra("CountryName", country.getCountryName());
                    intent.putExtra("JSON_Country", strResponseCountry);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
