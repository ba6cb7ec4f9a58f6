/*
 * Hosts a navigation drawer whose expandable list is built from a menu string fetched from the
 * server, and swaps content fragments into R.id.main when entries are picked. Startup runs as a
 * chain: onCreate starts GetMenuTask, its handler saves the menu text and starts
 * GetCountryListTask, and that task's handler builds the drawer and opens a first screen chosen
 * from the intent extras. Both tasks share strResponse and the static iDataCheck status, and they
 * hand results to the UI thread through Handlers. Constant.indexRefreshTop records how far the
 * chain got, so the retry button on the no-internet dialog can resume from that step.
 */
package dca.com.ctrackplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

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
import dca.com.ctrackplus.webservice.JSONParser;
import dca.com.ctrackplus.webservice.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> expandableListTitle;
    /**
     * Maps each group title to its child titles. getData builds it as a LinkedHashMap, so the
     * groups keep the order in which the server sent them.
     */
    HashMap<String, List<String>> expandableListDetail;
    List<String> headers;
    /**
     * Maps a menu entry name to "position,URL". The position picks the case in handleClick, and
     * the URL goes into the fragment's arguments.
     */
    HashMap<String, String> navigationMap;
    LinearLayout linearLayoutMain;
    public String strReportName;
    public String strFor;
    public String strFrom;
    String strUUID;
    /**
     * Holds the raw text of whichever web call ran last. Both tasks write it, so its content must
     * be copied out before the next task starts.
     */
    public String strResponse;
    public String strMenuData;
    public String strResponseCountry;
    SharedPreferences sharedPreferences;
    public String strURL;
    private Context mContext;
    private ProgressDialog pdia;
    public Dialog dialogConnection;
    /**
     * Static status that the background tasks write and the handlers read. It starts at -1, which
     * matches none of SUCCESS, CONNECTION_ERROR or ERROR.
     */
    public static int iDataCheck = -1;
    public static int SUCCESS = 1;
    public static int CONNECTION_ERROR = 2;
    public static int ERROR = 5;
    /**
     * Index in CountryList of the entry marked DefaultCountry. It is passed to
     * TopAdvertiserFragment as "Id".
     */
    public static int id;
    public static String strCountry;
    public static String tagFragment = "";
    private DrawerLayout mDrawerLayout;
    private Menu mMenu;
    private MenuInflater mMenuInflater;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Flat list position of the last clicked child, used to mark that row as checked.
     */
    int index;
    private BroadcastReceiver networkStateReceiver;

    /** AsyncTask to Fetch the Menu*/
    public class GetMenuTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                WebService webService = new WebService();
                // Runs on a worker thread. A null result and an empty string both end up as
                // CONNECTION_ERROR below.
                String menu = webService.getMenu(Constant.applicationName, Constant.OS_ID);
                if (menu != null) {
                    strResponse = menu.toString();
                } else {
                    strResponse = "";
                }
                if (strResponse != null && !strResponse.equals(""))
                    iDataCheck = SUCCESS;
                else
                    iDataCheck = CONNECTION_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This progress dialog stays up across both tasks. Only
            // GetCountryListTask.onPostExecute or showDialogInternet dismisses it.
            pdia = new ProgressDialog(mContext);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute already runs on the main thread. The empty message only forwards
            // control to the handler, which reads the outcome from iDataCheck.
            Message msg = new Message();
            getMenuHandler.sendMessage(msg);
        }
    }

    /** Handler to fetch the Menu */
    @SuppressLint("HandlerLeak")
    public Handler getMenuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The status is compared against SignUpActivity's status constants, not this
                // class's own.
                if (iDataCheck == SignUpActivity.SUCCESS) {
                    // The menu text must be copied before GetCountryListTask starts, because that
                    // task clears strResponse and then overwrites it.
                    strMenuData = strResponse;
                    // When offline here, nothing starts and indexRefreshTop keeps its earlier
                    // value of 1, so a retry repeats the menu fetch.
                    if (Utility.isOnline(MainActivity.this)) {
                        // Value 2 makes the retry button rerun GetCountryListTask.
                        Constant.indexRefreshTop=2;
                        new GetCountryListTask().execute();
                    }
                } else if (iDataCheck == SignUpActivity.CONNECTION_ERROR) {
                    // Value 1 makes the retry button rerun GetMenuTask.
                    Constant.indexRefreshTop=1;
                    showDialogInternet();
                } else if (iDataCheck == SignUpActivity.ERROR) {
                    Utility.showAlertDialogWithNoAction(MainActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /** AsyncTask to Fetch the GetCountryList */
    public class GetCountryListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                WebService webService = new WebService();
                String countryDetails = webService.getCountryDetails(strUUID, Constant.applicationName);
                if (countryDetails != null) {
                    strResponse = countryDetails.toString();
                } else {
                    strResponse = "";
                }
                if (strResponse != null && !strResponse.equals("")) {
                    // Expects IsSuccess plus a CountryList array whose objects carry
                    // DefaultCountry and ShortCountryName. A missing key throws JSONException,
                    // which the catch below turns into CONNECTION_ERROR.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.getString("IsSuccess").equalsIgnoreCase("1")) {
                        JSONArray jsonarr = jsonObject.getJSONArray("CountryList");
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject json_data = jsonarr.getJSONObject(i);
                            // When several entries are marked default, the last one wins: defaults
                            // at indexes 1 and 4 leave id at 4.
                            if(json_data.getInt("DefaultCountry")==1) {
                                id=i;
                                strCountry = json_data.getString("ShortCountryName");
                            }
                        }
                        // fall back to the first country when none is marked as default
                        if(strCountry == null || strCountry.equalsIgnoreCase("")){
                            // On an empty CountryList, getJSONObject(0) throws, and the result
                            // becomes CONNECTION_ERROR. On this fallback path id is not updated.
                            JSONObject json_data = jsonarr.getJSONObject(0);
                            strCountry = json_data.getString("ShortCountryName");
                        }
                        iDataCheck = SUCCESS;
                    } else {
                        // ERROR leaves strResponse in place so the handler can read ErrorMessage
                        // from it.
                        iDataCheck = ERROR;
                    }
                } else
                    iDataCheck = CONNECTION_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                iDataCheck = CONNECTION_ERROR;
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared response before the call so stale menu text is never parsed as
            // country data.
            strResponse = "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the dialog that GetMenuTask.onPreExecute opened.
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            Message msg = new Message();
            getCoutryHandler.sendMessage(msg);
        }
    }

    /** Handler to fetch the Country */
    @SuppressLint("HandlerLeak")
    public Handler getCoutryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SUCCESS) {
                    Constant.indexRefreshTop=3;
                    // The whole country JSON is kept for TopAdvertiserFragment's "JSON_Country"
                    // argument.
                    strResponseCountry = strResponse;

                    // The drawer is built only here, after both responses have arrived, so
                    // navigationMap and strCountry are ready before handleClick runs.
                    expandableListDetail = getData(strMenuData);
                    expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
                    listAdapter = new ExpandableListAdapter(MainActivity.this, expandableListTitle, expandableListDetail);
                    expListView.setAdapter(listAdapter);
                    if(tagFragment.equals("About")){
                        expListView.setSelection(1);
                    }
                    // The first screen is picked in this order: the "For" extra opens Alerts;
                    // otherwise "From" selects QR code or About; otherwise the first child of
                    // group 0; otherwise position 0 with group 0's entry. setItemChecked takes
                    // flat row indexes.
                    if (strFor != null) {
                        expListView.setItemChecked(2, true);
                        // Needs an "Alerts" key in navigationMap. Only the URL after the comma is
                        // used, and position 2 is hard-coded.
                        strURL = navigationMap.get("Alerts").split("\\,")[1];
                        Log.e("new position",navigationMap.get("Alerts")+"  2");
                        handleClick(2);
                    }else if (strFrom != null) {
                        if (strFrom.equalsIgnoreCase("QRCode")) {
                            expListView.setItemChecked(3, true);
                            handleClick(3);
                        } else if (strFrom.equalsIgnoreCase("FeedBack")) {
                            // "FeedBack" opens position 1, which is AboutusFragment.
                            expListView.setItemChecked(1, true);
                            handleClick(1);
                        }

                    }
                    else if (listAdapter.getChildrenCount(0) > 0) {
                        expListView.setItemChecked(1, true);
                        expListView.expandGroup(0);
                        String menuName = (String) listAdapter.getChild(0, 0);
                        // Example: first child "Daily" with navigation entry "Daily|0,u1" sets
                        // strURL to "u1" and strReportName to "Daily", and opens case 0.
                        strURL = navigationMap.get(menuName).split("\\,")[1];
                        strReportName = menuName;
                        handleClick(Integer.parseInt(navigationMap.get(menuName).split("\\,")[0]));
                    } else {
                        expListView.setItemChecked(0, true);
                        String menuName = (String) listAdapter.getGroup(0);
                        strURL = navigationMap.get(menuName).split("\\,")[1];
                        strReportName = menuName;
                        handleClick(0);
                    }

                } else if (iDataCheck == CONNECTION_ERROR) {
                    Constant.indexRefreshTop=2;
                    showDialogInternet();
                } else if (iDataCheck == ERROR) {
                    // strResponse still holds the country reply here. The dialog's OK button
                    // finishes the activity.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String erroMsg = jsonObject.getString("ErrorMessage");
                    showAlertDialogWithAction(erroMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utility.showAlertDialogWithNoAction(MainActivity.this, Constant.msgListHashMap.get("msg_something_went_wrong"));
            }
        }
    };

    /**
     * Updated by the expand listener and read by the group click listener, which collapses this
     * group.
     */
    int lastExpandedGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPreferences=getSharedPreferences(Constant.applicationName, Context.MODE_PRIVATE);
        // strUUID is null if it was never stored, and it is passed on as-is to getCountryDetails.
        strUUID=sharedPreferences.getString("UUID", null);
        // The messages must be loaded before the progress dialog setup below reads progress_msg
        // from Constant.msgListHashMap. When they are missing, the alert shows but onCreate
        // carries on.
        if (sharedPreferences.getString("Messages",null)!=null) {
            JSONParser parser = new JSONParser();
            Constant.msgListHashMap = parser.getMesssages(sharedPreferences.getString("Messages",null));
        }
        else{
            showAlertDialogWithAction("There is some problem, restart cTrackPlus");
        }
        /** Get data from Intent extras */

        Intent getIntent = getIntent();
        if (getIntent != null) {
            // "For" takes precedence. "From" is read only when "For" is absent.
            strFor = getIntent.getStringExtra("For");
            if (strFor == null)
                strFrom = getIntent.getStringExtra("From");
        }

        mContext = this;
        // A single Dialog instance that every showDialogInternet call reuses.
        dialogConnection = new Dialog(mContext);
        pdia = new ProgressDialog(mContext);
        pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
        pdia.setCancelable(false);
        // Value 0 means no fetch has started, and a retry then restarts the whole activity.
        Constant.indexRefreshTop=0;
        // Registers a receiver that shows the no-internet dialog whenever connectivity changes to
        // offline.
        checkInternetConnection();   // check for internet connection
        mMenuInflater = getMenuInflater();// gets a MenuInflater

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);// get toolbar
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);// get the menu navigation drawer
        expListView = (ExpandableListView) findViewById(R.id.list_slidermenu);// get the expandable list view
        linearLayoutMain = (LinearLayout) findViewById(R.id.main_whole);// Get Linear layout

        // When offline at start, no task runs and indexRefreshTop stays 0.
        if (Utility.isOnline(MainActivity.this)) {
            Constant.indexRefreshTop=1;
            new GetMenuTask().execute();
        }

        //save last expanded Group position
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                lastExpandedGroup = i;
            }
        });

        //Click on group view
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                boolean consumed = false;
                // Returning false for groups with children lets ExpandableListView expand or
                // collapse them itself. Childless groups act as direct links and return true to
                // consume the click.
                if (listAdapter.getChildrenCount(groupPosition) > 0) {
                    //to check group item background
                    parent.setItemChecked(groupPosition, true);
                    consumed = false;
                } else {
                    String menuName = (String) listAdapter.getGroup(groupPosition);
                    // Collapses the group that was last expanded, so its child rows do not stay
                    // open beside the chosen link.
                    parent.collapseGroup(lastExpandedGroup);
                    //to check group item background
                    parent.setItemChecked(groupPosition, true);
                    strURL = navigationMap.get(menuName).split("\\,")[1];
                    strReportName = menuName;
                    handleClick(Integer.parseInt(navigationMap.get(menuName).split("\\,")[0]));
                    mDrawerLayout.closeDrawers();
                    consumed = true;
                }
                return consumed;
            }
        });

        // Listview child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

                if (listAdapter.getChildrenCount(groupPosition) > 0) {
                    String menuName = (String) listAdapter.getChild(groupPosition, childPosition);
                    // setItemChecked counts visible group and child rows together, so the packed
                    // child position is converted to a flat one. Example: child 1 of an expanded
                    // group 0 is flat row 2.
                    index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
                    parent.setItemChecked(index, true);
                    strURL = navigationMap.get(menuName).split("\\,")[1];
                    strReportName = menuName;
                    handleClick(Integer.parseInt(navigationMap.get(menuName).split("\\,")[0]));
                    mDrawerLayout.closeDrawers();
                }
                // Always consumes the click, even for groups without children.
                return true;
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer and the action bar app icon
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            /** Called when drawer is closed */
            @SuppressLint("RestrictedApi")
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu, which calls onCreateOptionsMenu again.
                invalidateOptionsMenu();
            }

            /** Called when a drawer is opened */
            @SuppressLint("RestrictedApi")
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        //Setting the actionbarToggle to drawer layout
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        //calling sync state is necessary or else your hamburger icon wont show up
        mDrawerToggle.syncState();
    }

    // To format data properly to show on navigation drawer
    public HashMap<String, List<String>> getData(String menuStr) {

        // Input format is "groups$navigation". Groups are split by "&" as "Title|child1,child2",
        // and navigation entries as "Name|position,URL". Example: "A|B,C&D|-$B|0,u1&D|1,u2" gives
        // group A with children [B, C], an empty group D, and B mapped to "0,u1".
        HashMap<String, List<String>> expandableListDetail = new LinkedHashMap<String, List<String>>();
        navigationMap = new HashMap<String, String>();
        // A string without "$" makes index 1 throw ArrayIndexOutOfBoundsException. The country
        // handler catches that and shows msg_something_went_wrong, so the drawer stays unset.
        String strMenu = menuStr.split("\\$")[0];
        List<String> strMenuList = Arrays.asList(strMenu.split("\\&"));
        List<String> strNavigation = Arrays.asList(menuStr.split("\\$")[1].split("\\&"));// store navigation URL
        for (int i = 0; i < strNavigation.size(); i++) {
            // When a name appears twice, the later entry overwrites the earlier one.
            navigationMap.put(strNavigation.get(i).split("\\|")[0], strNavigation.get(i).split("\\|")[1]);
        }
        headers = new ArrayList<>();
        List<String> child = new ArrayList<>();
        for (int i = 0; i < strMenuList.size(); i++) {
            // Every group entry needs a "|". Without one, index 1 throws.
            headers.add(strMenuList.get(i).split("\\|")[0]);
            child.add(strMenuList.get(i).split("\\|")[1]);
        }
        for (int i = 0; i < child.size(); i++) {
            // Child text that contains a comma becomes child rows, and so does a single name
            // when the group has no navigation entry. Otherwise a single name with no comma
            // yields an empty group, which then acts as a direct link.
            if (child.get(i).contains(",") || !navigationMap.containsKey(headers.get(i))) {
                List<String> items = Arrays.asList(child.get(i).split("\\s*,\\s*"));
                expandableListDetail.put(headers.get(i), items);
            } else {
                expandableListDetail.put(headers.get(i), new ArrayList<String>());
            }
        }
        return expandableListDetail;
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    @SuppressLint("RestrictedApi")
    public void handleClick(int position) {
        // Insert the fragment by replacing any existing fragment
        FragmentManager fm = getSupportFragmentManager();
        // The transaction built below removes every fragment the manager currently holds, and then
        // replace inserts the new one into R.id.main.
        fm.popBackStack();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments() != null) {
            List<Fragment> fragmentList = fm.getFragments();
            if (fragmentList != null) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    Fragment frag = fragmentList.get(i);
                    if (frag != null) {
                        // Looks the fragment up by its tag, and removes the listed instance itself
                        // when that lookup finds nothing.
                        Fragment taggedFragment = fm.findFragmentByTag(fragmentList.get(i).getTag());
                        if (taggedFragment != null) {
                            ft.remove(taggedFragment);
                        } else {
                            ft.remove(fragmentList.get(i));
                        }
                    }
                }
            }

        }
        // The position comes from the number before the comma in a navigation entry, or from
        // hard-coded calls. Cases 0–4 commit the transaction, case 5 closes the activity, and
        // other values leave the removals uncommitted.
        switch (position) {
            case 0:

                // The values 3, 6, 5, 7 and 8 set in these cases let the retry button reopen the
                // same screen.
                Constant.indexRefreshTop=3;
                expListView.setSelection(0);
                Bundle bTopAdv = new Bundle();
                bTopAdv.putString("URL", strURL);
                bTopAdv.putString("ReportName", strReportName);
                // id and strCountry are static fields that GetCountryListTask sets.
                bTopAdv.putInt("Id", id);
                bTopAdv.putString("CountryName", strCountry);
                bTopAdv.putString("JSON_Country", strResponseCountry);
                TopAdvertiserFragment topAdvFragment = new TopAdvertiserFragment();
                topAdvFragment.setArguments(bTopAdv);
                ft.replace(R.id.main, topAdvFragment, TopAdvertiserFragment.class.getSimpleName());
                ft.commit();
                break;

            case 1:

                Constant.indexRefreshTop=6;
                expListView.setSelection(1);
                Bundle bAbout = new Bundle();
                AboutusFragment aboutusFragment = new AboutusFragment();
                aboutusFragment.setArguments(bAbout);
                ft.replace(R.id.main, aboutusFragment, AboutusFragment.class.getSimpleName());
                ft.commit();
                break;

            case 2:
                Constant.indexRefreshTop=5;
                expListView.setSelection(2);
                Bundle bAlert = new Bundle();
                bAlert.putString("URL", strURL);
                // "For" is passed on only when the activity was opened with it.
                if (strFor != null)
                    bAlert.putString("For", strFor);

                bAlert.putString("CountryName", strCountry);
                AlertFragment alertFragment = new AlertFragment();
                alertFragment.setArguments(bAlert);
                ft.replace(R.id.main, alertFragment, AlertFragment.class.getSimpleName());
                ft.commit();
                Log.e("MainActivity","Added AlertFragment");
                break;

            case 3:
                Constant.indexRefreshTop=7;
                expListView.setSelection(3);
                Bundle bQR = new Bundle();
                QRCodeFragment qrCodeFragment = new QRCodeFragment();
                qrCodeFragment.setArguments(bQR);
                ft.replace(R.id.main, qrCodeFragment, QRCodeFragment.class.getSimpleName());
                ft.commit();
                break;

            case 4:
                Constant.indexRefreshTop=8;
                expListView.setSelection(4);
                Bundle bReports = new Bundle();
                ReportsFragment reportsFragment = new ReportsFragment();
                reportsFragment.setArguments(bReports);
                ft.replace(R.id.main, reportsFragment, ReportsFragment.class.getSimpleName());
                ft.commit();
                break;

            case 5:
                expListView.setSelection(5);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu reference and inflates no items. Returning true lets the menu be shown.
        this.mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launching new activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a "TopAdv" tag finishes the activity. Anything else
        // relaunches MainActivity and finishes this instance.
        if((tagFragment.equalsIgnoreCase("TopAdv"))) {
            finish();
        }else {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
    private void showAlertDialogWithAction(String errorMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder
                .setMessage(errorMsg)
                .setPositiveButton(this.getString(R.string.string_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // OK closes the activity. This dialog serves both missing messages
                                // and server error replies.
                                finish();
                            }
                        });

        alertDialogBuilder.show();
    }
    /** Method to check connection, if no connection then Internet Dialog will be displayed to retry */
    private void checkInternetConnection() {
        // The receiver fires on every connectivity change, connected or not. The dialog appears
        // only when Utility.isOnline reports offline.
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Bundle extras = intent.getExtras();
                // The NetworkInfo extra is read, but the decision rests only on Utility.isOnline.
                NetworkInfo info = (NetworkInfo) extras.getParcelable("networkInfo");
                info.getState();
                if (!Utility.isOnline(mContext)) {
                    showDialogInternet();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkStateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    /** Show no Internet dialog */
    @SuppressLint("NewApi")
    public void showDialogInternet() {
        // The progress dialog is dismissed first so it does not stay above the connection dialog.
        if (pdia.isShowing()) {
            pdia.dismiss();
        }
        dialogConnection.setContentView(R.layout.no_internet_connection1);
        Window window = dialogConnection.getWindow();
        window.setDimAmount(0.75f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialogConnection.getWindow().getAttributes();
        dialogConnection.getWindow().setAttributes(wmlp);
        dialogConnection.show();
        // The buttons come from the no_internet_connection1 layout, looked up after setContentView
        // and show.
        Button btnRetry = (Button) dialogConnection.findViewById(R.id.retry_no_internet);
        Button btnExit = (Button) dialogConnection.findViewById(R.id.exit_no_internet);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConnection.dismiss();
                // Resumes according to indexRefreshTop. 0 restarts the activity, 1 refetches the
                // menu, 2 refetches countries, 3 and 4 reopen strReportName's entry, 5 reopens
                // Alerts, 6 reopens About, and 7 and 8 reopen QR code and sample reports.
                if (Utility.isOnline(mContext)) {
                    if(Constant.indexRefreshTop==0) {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else if(Constant.indexRefreshTop==1){
                        new GetMenuTask().execute();
                    }else if(Constant.indexRefreshTop==2){
                        new GetCountryListTask().execute();
                    }else if(Constant.indexRefreshTop==3){
                        // Needs strReportName to be a key in navigationMap. Otherwise get returns
                        // null and split throws.
                        handleClick(Integer.parseInt(navigationMap.get(strReportName).split("\\,")[0]));
                    }
                    else if(Constant.indexRefreshTop==4){
                        handleClick(Integer.parseInt(navigationMap.get(strReportName).split("\\,")[0]));
                    }
                    else if(Constant.indexRefreshTop==5){
                        handleClick(2);
                    }
                    else if(Constant.indexRefreshTop==6){
                        handleClick(1);
                    }
                    else if(Constant.indexRefreshTop>=7){
                        handleClick(Constant.indexRefreshTop-4);
                    }
                } else {
                    // Still offline, so the same dialog is shown again for another retry.
                    showDialogInternet();
                }

            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConnection.dismiss();
                finish();
            }
        });

    }
}
