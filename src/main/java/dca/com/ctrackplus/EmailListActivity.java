/*
 * Shows the shared contact list Constant.emailAddresseList1 as a checkable list with a select-all
 * box. Selection state is kept on the ContactObject items themselves, so it lasts beyond this
 * screen. OK joins the selected addresses with commas into Constant.emailAddressesWithComma and
 * returns to RecommendationActivity; OK, cancel and back all return there with the incoming flag,
 * and back also clears the joined addresses. The country extras are passed on either as the
 * FromCountry marker or as Id, CountryName and JSON_Country, matching how they came in.
 */
package dca.com.ctrackplus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import dca.com.ctrackplus.adapters.EmailAddressesAdapter;
import dca.com.ctrackplus.bean.ContactObject;
import dca.com.ctrackplus.utility.Constant;

public class EmailListActivity extends AppCompatActivity {

    private String strMessage;

    private String strResponse, strTo;

    private int id;
    private String strCountry, strFromCountry, strResponseCountry;
    /**
     * Taken from the incoming intent (default 0) and handed back unchanged.
     */
    int flag;
    ListView lvContactList;

    String strEmails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_dialog);

        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 0);
        strFromCountry = intent.getStringExtra("FromCountry");

        if (strFromCountry == null) {

            strCountry = intent.getStringExtra("CountryName");
            id = intent.getIntExtra("Id", 0);
            strResponseCountry = intent.getStringExtra("JSON_Country");

        }


        CheckBox cb = (CheckBox) findViewById(R.id.select_all_cb);

        lvContactList = (ListView) findViewById(R.id.contact_list_lv);
        Button okButton = (Button) findViewById(R.id.btn_ok);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);

        updateData();

        {
            // The box starts checked only when every contact is selected. An empty list leaves
            // both flags false, so the box is unchecked.
            boolean anyChecked = false;
            boolean anyUnchecked = false;

            for (ContactObject model : Constant.emailAddresseList1) {
                if (model.isSelected()) {
                    anyChecked = true;
                } else {
                    anyUnchecked = true;
                }
            }

            // The listener is attached only after this call, so setting the starting state does
            // not rewrite every item's selection.
            cb.setChecked(anyChecked && !anyUnchecked);

        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                // Sets every item to the new state, then rebuilds the list so the rows show it.
                if (b) {
                    for (int i = 0; i < Constant.emailAddresseList1.size(); i++) {

                        Constant.emailAddresseList1.get(i).setSelected(true);


                    }
                } else {
                    for (int i = 0; i < Constant.emailAddresseList1.size(); i++) {

                        Constant.emailAddresseList1.get(i).setSelected(false);

                    }
                }

                updateData();
            }
        });

        lvContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A row tap flips the contact's selection.
                Constant.emailAddresseList1.get(i).setSelected(!Constant.emailAddresseList1.get(i).isSelected());

                updateData();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("LongLogTag")
            public void onClick(View view) {

                // For example, selecting a@x and b@y builds "a@x,b@y," and the trailing comma is
                // cut below.
                strEmails = "";


                for (ContactObject obj : Constant.emailAddresseList1) {
                    if (obj.isSelected()) {

                    	strEmails += obj.getContactEmail() + ",";

                    }
                }

                // With three characters or fewer, including when nothing is selected,
                // emailAddressesWithComma is cleared.
                if(strEmails.length() >3){

                    Constant.emailAddressesWithComma = strEmails.substring(0,strEmails.length() - 1);
                } else {
                    Constant.emailAddressesWithComma = "";
                }

                Log.e("Emails with comma from activity: ", Constant.emailAddressesWithComma);

                Intent intent = new Intent(EmailListActivity.this, RecommendationActivity.class);

                if (strFromCountry != null) {
                    intent.putExtra("FromCountry", "CountrySelection");
                } else {
                    intent.putExtra("Id", id);
                    intent.putExtra("CountryName", strCountry);
                    intent.putExtra("JSON_Country", strResponseCountry);
                }
                intent.putExtra("flag", flag);
                startActivity(intent);
                finish();


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(EmailListActivity.this, RecommendationActivity.class);
                if (strFromCountry != null) {
                    intent.putExtra("FromCountry", "CountrySelection");
                } else {
                    intent.putExtra("Id", id);
                    intent.putExtra("CountryName", strCountry);
                    intent.putExtra("JSON_Country", strResponseCountry);
                }
                intent.putExtra("flag", flag);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Builds a new adapter over the same shared list on every call, so the rows always show the
     * current selection.
     */
    private void updateData() {
        EmailAddressesAdapter adapter = new EmailAddressesAdapter(this, Constant.emailAddresseList1);

        lvContactList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        adapter.notifyDataSetChanged();

        lvContactList.invalidateViews();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back clears the shared address string before returning; cancel leaves it as it was.
        strEmails = "";
            Constant.emailAddressesWithComma = strEmails;

        Intent intent = new Intent(this, RecommendationActivity.class);
        if (strFromCountry != null) {
            intent.putExtra("FromCountry", "CountrySelection");
        } else {
            intent.putExtra("Id", id);
            intent.putExtra("CountryName", strCountry);
            intent.putExtra("JSON_Country", strResponseCountry);
        }
        intent.putExtra("flag", flag);
        startActivity(intent);
        finish();
    }
}
