/*
 * Shows a navigation drawer whose expandable menu is downloaded from a web service, and swaps the
 * matching fragment into the main container when an entry is picked. onCreate reads the "For" or
 * "From" extra, and if the device is online it starts GetMenuTask. The task stores the raw text in
 * strResponse and a status in iDataCheck, then signals displaySendSales on the main thread. That
 * handler runs getData to fill the adapter and navigationMap, then opens a first screen chosen by
 * the extras. Group and child clicks only work after this, because listAdapter and navigationMap
 * are set there; they look up "position,url", store the url in strURL, and call handleClick.
 */
package dca.com.ctrackplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dca.com.ctrackplus.adapters.ExpandableListAdapter;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CountrySelectionActivity extends AppCompatActivity {

    private Context mContext;
    private ProgressDialog pdia;
    private MenuInflater mMenuInflater;
    private Menu mMenu;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    ExpandableListView expListView;
    /**
     * Static, so it is shared by every instance of this activity; it is reassigned on each
     * onCreate from the "For" extra, which is null when the extra is absent.
     */
    public static String strFor;
    ExpandableListAdapter listAdapter;
    /**
     * Stays -1 until GetMenuTask sets SUCCESS or CONNECTION_ERROR; the handler has no branch for
     * -1, so it would show nothing.
     */
    int iDataCheck = -1;
    public String strFrom;
    /**
     * Holds the part after the comma of a navigationMap value; it must be set before
     * handleClick(2), which passes it to AlertFragment as "URL".
     */
    public String strURL;
    /**
     * Static; onBackPressed compares it with "Selection" to choose between finishing and
     * restarting this activity.
     */
    public static String tagFragment;

    List<String> expandableListTitle;
    HashMap<String, List<String>> expandableListDetail;
    /**
     * Maps a menu label to a "position,url" string; getData rebuilds it on every call.
     */
    HashMap<String, String> navigationMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selection);


        Intent myIntent = getIntent();

        // "From" is read only when "For" is missing, so at most one of strFor and strFrom is
        // non-null in the handler.
        if (myIntent != null) {
            strFor = myIntent.getStringExtra("For");
            if (strFor != null) {
                Log.e("Hello", strFor);
            } else {
                strFrom = myIntent.getStringExtra("From");
            }
        }
        mContext = this;
        mMenuInflater = getMenuInflater();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mToolbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        expListView = findViewById(R.id.list_slidermenu);

        // When offline the task never runs, so the list gets no adapter and no items, and only the
        // alert is shown.
        if (Utility.isOnline(CountrySelectionActivity.this)) {
            new GetMenuTask().execute();
        } else {
            Utility.showAlertDialogWithNoAction(CountrySelectionActivity.this, Constant.msgListHashMap.get("msg_no_internet_connection"));
        }

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // A group with children returns false so the list expands or collapses it as
                // usual; a childless group acts as a leaf entry.
                if (listAdapter.getChildrenCount(groupPosition) > 0) {
                    parent.setItemChecked(groupPosition, true);
                } else {
                    String selected = (String) listAdapter.getGroup(groupPosition);
                    parent.setItemChecked(groupPosition, true);
                    // For a navigationMap value "2,x", strURL becomes "x" and handleClick gets 2.
                    strURL = navigationMap.get(selected).split("\\,")[1];
                    handleClick(Integer.parseInt(navigationMap.get(selected).split("\\,")[0]));
                    mDrawerLayout.closeDrawers();
                    // Returning true consumes the click, so the empty group is not toggled.
                    return true;
                }
                return false;
            }
        });


        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                Log.e("Hello", listAdapter.getChildrenCount(groupPosition) + "");
                if (listAdapter.getChildrenCount(groupPosition) > 0) {

                    String selected = (String) listAdapter.getChild(
                            groupPosition, childPosition);
                    // setItemChecked expects a flat list index, so the group and child pair is
                    // first packed and then turned into a flat position.
                    parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
                    Log.e("Hello", navigationMap.get(selected));
                    strURL = navigationMap.get(selected).split("\\,")[1];
                    handleClick(Integer.parseInt(navigationMap.get(selected).split("\\,")[0]));
                    mDrawerLayout.closeDrawers();
                }
                // Always consumes the click, even when nothing was selected.
                return true;
            }
        });


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        DrawerLayout drawerView = mDrawerLayout;
        // Both accessibility strings use app_name. Calling invalidateOptionsMenu on open and close
        // re-runs onCreateOptionsMenu.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerView, mToolbar, R.string.app_name,
                R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // setting the drawer listener for the toggle
        drawerView.setDrawerListener(mDrawerToggle);

        // Brings the toolbar's drawer indicator into line with the drawer's current open or closed
        // state.
        mDrawerToggle.syncState();
    }

    // Response format: "title|child1,child2&...$name|position,url&..."
    public HashMap<String, List<String>> getData(String strResponse) {
        // LinkedHashMap keeps the server's group order, which sets the adapter's group positions
        // and so the flat indexes used by the handler.
        HashMap<String, List<String>> expandableListDetail = new LinkedHashMap<String, List<String>>();
        // Index 0 is the menu part and index 1 the navigation part; a response with no "$" throws,
        // and the exception reaches the handler's catch block.
        String[] str = strResponse.split("\\$");
        navigationMap = new HashMap<>();
        List<String> menuStringList = Arrays.asList(str[0].split("\\&"));
        List<String> navigationStringList = Arrays.asList(strResponse.split("\\$")[1].split("\\&"));

        // Each "name|position,url" entry becomes a map pair; for example, "About|1,u" maps About
        // to "1,u".
        for (int m = 0; m < navigationStringList.size(); m++) {
            navigationMap.put(navigationStringList.get(m).split("\\|")[0], navigationStringList.get(m).split("\\|")[1]);
        }

        List<String> titleList = new ArrayList<String>();
        List<String> childStringList = new ArrayList<String>();
        // Splits each "title|children" entry into parallel lists of titles and raw child strings,
        // kept in the same index order.
        for (int i = 0; i < menuStringList.size(); i++) {
            titleList.add(menuStringList.get(i).split("\\|")[0]);
            childStringList.add(menuStringList.get(i).split("\\|")[1]);
        }

        for (int i = 0; i < childStringList.size(); i++) {
            // A child string with a comma, or a lone child of a group with no navigation entry,
            // becomes a child list. For example, "A|x, y" gives A→[x, y] and "C|z" gives C→[z],
            // but "B|B" with a "B|position,url" entry gives B→[], a leaf.
            if (childStringList.get(i).contains(",") || !navigationMap.containsKey(titleList.get(i))) {
                // The regex also trims spaces around each comma, so "x , y" yields "x" and "y".
                List<String> newList = Arrays.asList(childStringList.get(i).split("\\s*,\\s*"));
                expandableListDetail.put(titleList.get(i), newList);
            } else {
                expandableListDetail.put(titleList.get(i), new ArrayList<>());
            }
        }
        return expandableListDetail;
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog, doInBackground fetches the menu off the
     * main thread, and onPostExecute closes the dialog and hands over to displaySendSales.
     */
    public class GetMenuTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                WebService jsonWS = new WebService();
                String strResult = jsonWS.getMenu("", 0);
                if (strResult != null)
                    strResponse = strResult.toString();
                else
                    strResponse = "";
                // A null result, an empty string or any exception all end as CONNECTION_ERROR.
                if (strResponse != null && !strResponse.equals("")) {
                    iDataCheck = SUCCESS;
                } else {
                    iDataCheck = CONNECTION_ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            // The handler runs its work on the main thread, where getData and the adapter setup
            // happen.
            displaySendSales.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(CountrySelectionActivity.this);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper.
     */
    public Handler displaySendSales = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The task stores this class's status codes, but these checks read
                // SignUpActivity's, so both sets must hold equal values for any branch to run.
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    // setting list adapter
                    expandableListDetail = getData(strResponse);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    listAdapter = new ExpandableListAdapter(CountrySelectionActivity.this, expandableListTitle, expandableListDetail);
                    expListView.setAdapter(listAdapter);
                    // Chooses the first screen. "For" opens position 2 with the url of the
                    // "Alerts" entry, "QRCode" opens 3, "FeedBack" opens 1, and no extras opens 0.
                    // Any other "From" value opens nothing.
                    if (strFor != null) {
                        expListView.setItemChecked(2, true);
                        strURL = navigationMap.get("Alerts").split("\\,")[1];
                        handleClick(2);
                    } else if (strFrom != null) {
                        if (strFrom.equalsIgnoreCase("QRCode")) {
                            expListView.setItemChecked(3, true);
                            handleClick(3);
                        } else if (strFrom.equalsIgnoreCase("FeedBack")) {
                            expListView.setItemChecked(1, true);
                            handleClick(1);
                        }
                    } else {
                        expListView.setItemChecked(0, true);
                        handleClick(0);
                    }
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    Utility.showAlertDialogWithNoAction(CountrySelectionActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == SignUpActivity.ERROR) {
                    Utility.showAlertDialogWithNoAction(CountrySelectionActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utility.showAlertDialogWithNoAction(CountrySelectionActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
            }
        }
    };

    /**
     * Status codes written by GetMenuTask into iDataCheck.
     */
    public static int SUCCESS = 1;
    public static int CONNECTION_ERROR = 2;
    public static int ERROR = 5;
    public String strResponse;

    /**
     * First pops the back stack and queues the removal of every attached fragment in one
     * transaction. The case then adds its own replacement and commits everything together. For a
     * position outside 0 to 4, nothing is committed, so no fragment is removed.
     */
    public void handleClick(int iPosition) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //Remove all fragment
        if (fragmentManager.getFragments() != null) {
            List<Fragment> mFragmentList = getSupportFragmentManager().getFragments();
            if (mFragmentList != null) {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (mFragmentList.get(i) != null) {
                        // Uses the fragment found by its tag when there is one, and falls back to
                        // the list entry itself.
                        Fragment myFrag = fragmentManager.findFragmentByTag(mFragmentList.get(i).getTag());
                        if (myFrag != null) {
                            fragmentTransaction.remove(myFrag);
                        } else
                            fragmentTransaction.remove(mFragmentList.get(i));
                    }
                }
            }
        }

        // Positions match the first number of the navigationMap values and the fixed indexes used
        // in the handler.
        switch (iPosition) {
            case 0:
                expListView.setSelection(0);
                Bundle args = new Bundle();
                fragmentTransaction.replace(R.id.main, new SelectionFragment(), SelectionFragment.class.getSimpleName());
                fragmentTransaction.commit();
                break;

            case 1:
                expListView.setSelection(1);
                Bundle args1 = new Bundle();
                args1.putString("FromCountry", "CountrySelection");
                AboutusFragment pAboutusFragment = new AboutusFragment();
                pAboutusFragment.setArguments(args1);
                fragmentTransaction.replace(R.id.main, pAboutusFragment, AboutusFragment.class.getSimpleName());
                fragmentTransaction.commit();
                break;

            case 2:
                expListView.setSelection(2);
                Bundle args2 = new Bundle();
                args2.putString("URL", strURL);
                // "FromCountry" is set in both branches; only the "For" value differs.
                if (strFor != null) {
                    args2.putString("For", strFor);
                    args2.putString("FromCountry", "CountrySelection");
                } else {
                    args2.putString("FromCountry", "CountrySelection");
                }
                AlertFragment pAlertFragment = new AlertFragment();
                pAlertFragment.setArguments(args2);
                fragmentTransaction.replace(R.id.main, pAlertFragment, AlertFragment.class.getSimpleName());
                fragmentTransaction.commit();
                break;

            case 3:
                expListView.setSelection(3);
                Bundle args3 = new Bundle();
                args3.putString("FromCountry", "CountrySelection");
                QRCodeFragment pQRCodeFragment = new QRCodeFragment();
                pQRCodeFragment.setArguments(args3);
                fragmentTransaction.replace(R.id.main, pQRCodeFragment, QRCodeFragment.class.getSimpleName());
                fragmentTransaction.commit();
                break;

            case 4:
                expListView.setSelection(4);
                Bundle args4 = new Bundle();
                args4.putString("FromCountry", "CountrySelection");
                ReportsFragment pReportsFragment = new ReportsFragment();
                pReportsFragment.setArguments(args4);
                fragmentTransaction.replace(R.id.main, pReportsFragment, ReportsFragment.class.getSimpleName());
                fragmentTransaction.commit();
                break;

            case 5:
                expListView.setSelection(5);
                // Finishes the activity; the queued removals are never committed.
                finish();
                break;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu but inflates no items; returning true still lets the menu be shown.
        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home button so that it opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // For a non-"Selection" screen, it starts a fresh instance with no extras. That instance's
        // onCreate sets strFor to null, so it opens position 0. The current instance then
        // finishes. Before any screen has set the tag, it only finishes.
        if (tagFragment != null && !tagFragment.equalsIgnoreCase("Selection")) {
            Intent appStart = new Intent(this, CountrySelectionActivity.class);
            appStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(appStart);
            finish();
        } else {
            finish();
        }
    }
}
