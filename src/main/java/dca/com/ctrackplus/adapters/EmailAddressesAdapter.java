package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import dca.com.ctrackplus.R;
import dca.com.ctrackplus.bean.ContactObject;

import java.util.ArrayList;

/**
 * @description : Adapter of the contact lists: name, email and a check box that shows and sets
 * whether the contact is picked. The state lives on the ContactObject, so it outlasts the list.
 */
public class EmailAddressesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ContactObject> contacts;

    public EmailAddressesAdapter(Context context, ArrayList<ContactObject> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_email_address, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.name);
        TextView tvEmail = (TextView) convertView.findViewById(R.id.email);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

        final ContactObject contactObject = contacts.get(position);
        tvName.setText(contactObject.getContactName());
        tvEmail.setText(contactObject.getContactEmail());
        checkBox.setChecked(contactObject.isSelected());
        // A click listener, not a change listener: binding and the row tap handlers that call
        // setChecked do not write the state back a second time.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactObject.setSelected(checkBox.isChecked());
            }
        });
        return convertView;
    }
}
