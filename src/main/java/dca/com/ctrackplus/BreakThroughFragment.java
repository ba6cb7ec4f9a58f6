/*
 * Shows a horizontal strip of country images and a list of break-through rows for the selected
 * country between two dates. The strip comes from a country-list JSON passed in the fragment
 * arguments: parseJSONCountry fills countries and turns the caller's Id into a strip position,
 * then setCountryImage builds one image-and-name column per country. Tapping an image, or changing
 * a date in either picker, starts GetBreakThroughDate with the selected country and the whole days
 * between the two labels. The task records a status in iDataCheck and the raw reply in
 * strResponse, then messages displayData, which reads both on the UI thread and fills the list or
 * shows the no-data panel. The shared id field is at once the strip position, the index into
 * countries and the image view id.
 */
package dca.com.ctrackplus;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import dca.com.ctrackplus.adapters.BreakThroughAdapter;
import dca.com.ctrackplus.bean.Country;
import dca.com.ctrackplus.utility.Constant;
import dca.com.ctrackplus.utility.Utility;
import dca.com.ctrackplus.webservice.WebService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BreakThroughFragment extends Fragment {
    private View view;

    private String country;
    /**
     * Strip position of the selected country after parseJSONCountry. If the caller's entry has no
     * Flag 1, it keeps the caller's raw Id.
     */
    int id;
    private Context context;
    private LinearLayout linearLayout;
    private LinearLayout linearLayout1;
    private LinearLayout lvDate;
    private TextView tvFromDate;
    private TextView tvToDate;
    /**
     * Raw reply of the last fetch. doInBackground writes it and displayData reads it once the task
     * has finished.
     */
    private String strResponse;
    private String strResponseCountry;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Filled in order by parseJSONCountry, so an index here equals the view id of that country's
     * image.
     */
    private ArrayList<Country> countries = new ArrayList<>();
    private ProgressDialog pdia;
    /**
     * Status codes stored in iDataCheck by the fetch and matched by displayData.
     */
    private static int SUCCESS = 1, CONNECTION_ERROR = 2, INTERNET_UNAVAILABLE = 3, NO_DATA_ERROR = 4, ERROR = 5, Fail = 0;
    /**
     * Stays -1 until the first fetch finishes, and no branch of displayData matches -1.
     */
    private int iDataCheck = -1;

    /**
     * Both calendars start at the creation moment and then hold the last picked dates, or the
     * dates parsed from the labels when an image is tapped.
     */
    private Calendar myCalendarFrom = Calendar.getInstance();
    private Calendar myCalendarTo = Calendar.getInstance();
    /**
     * Label text captured when a picker opens or a fetch starts. Null until that picker has been
     * opened.
     */
    private String oldFromDate, oldToDate;
    private FrameLayout frNoData;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_break_thorugh, container, false);


        // Records this fragment's tag in a static field of MainActivity.
        MainActivity.tagFragment = "BreakThrough";
        // getArguments() must be non-null here; otherwise onCreateView throws before any view is
        // built.
        country = getArguments().getString("CountryName");
        id = getArguments().getInt("Id");
        strResponseCountry = getArguments().getString("JSON_Country");
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScroll);
        linearLayout1 = (LinearLayout) view.findViewById(R.id.l1);
        // Must run before setCountryImage, which builds one column per entry in countries and
        // highlights id.
        parseJSONCountry(strResponseCountry);
        setCountryImage();


        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so the child views have real positions; getLeft() is 0 before
                // layout. id is the selected country's position in the strip (see
                // parseJSONCountry).
                horizontalScrollView.smoothScrollTo(linearLayout.getChildAt(id).getLeft(), 0);
            }
        });


        // The labels start with the layout's text. A flag tap parses them with
        // Constant.format_yyyy_MM_dd, so that text must match that pattern or the tap only shows
        // an alert.
        tvFromDate = (TextView) view.findViewById(R.id.from_date);
        tvToDate = (TextView) view.findViewById(R.id.to_date);
        frNoData = (FrameLayout) view.findViewById(R.id.no_data_available);
        listView = (ListView) view.findViewById(R.id.list);

        Toolbar myToolbar = (Toolbar) (getActivity()).findViewById(R.id.my_awesome_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);

        // The period button sits on the activity's toolbar and stays hidden while this fragment
        // shows.
        btnSelectPeriod = (Button) myToolbar.findViewById(R.id.btn_select_period);

        if (btnSelectPeriod.getVisibility() == View.VISIBLE) {
            btnSelectPeriod.setVisibility(View.INVISIBLE);
        }


        tvFromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captured before the dialog so updateLabel can tell whether the picked date
                // changed the label.
                oldFromDate = tvFromDate.getText().toString();
                DatePickerDialog dp = new DatePickerDialog(context, fromDate, myCalendarFrom
                        .get(Calendar.YEAR), myCalendarFrom.get(Calendar.MONTH),
                        myCalendarFrom.get(Calendar.DAY_OF_MONTH));
                // The picker cannot go past myCalendarMax, the moment this fragment instance was
                // created.
                dp.getDatePicker().setMaxDate(myCalendarMax.getTimeInMillis());
                dp.show();
            }
        });

        tvToDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oldToDate = tvToDate.getText().toString();

                DatePickerDialog dp = new DatePickerDialog(context, toDate, myCalendarTo
                        .get(Calendar.YEAR), myCalendarTo.get(Calendar.MONTH),
                        myCalendarTo.get(Calendar.DAY_OF_MONTH));
                dp.getDatePicker().setMaxDate(myCalendarMax.getTimeInMillis());

                dp.show();
            }
        });

        return view;
    }

    /**
     * Keeps only entries with Flag 1, in response order; their positions become the view ids and
     * the values of id. The caller's Id indexes the whole CountryList, so it is turned into the
     * strip position of that country. A failure part way leaves the entries added so far and
     * shows a generic alert.
     */
    public void parseJSONCountry(String result) {
        JSONObject job = null;
        // The caller's Id is kept here because id is overwritten inside the loop. Example: Flags
        // [1, 0, 1] with Id 2 keep entries 0 and 2 as strip positions 0 and 1, so id becomes 1.
        int listIndex = id;
        try {
            job = new JSONObject(result);
            String isSuccess = job.getString("IsSuccess");
            if (isSuccess.equalsIgnoreCase("1")) {
                JSONArray jArray = job.getJSONArray("CountryList");

                for (int l = 0; l < jArray.length(); l++) {
                    JSONObject jOb = jArray.getJSONObject(l);
                    int flag = jOb.getInt("Flag");

                    if (flag == 1) {
                        if (l == listIndex) {
                            id = countries.size();
                        }
                        Country countryClass = new Country();
                        int CountryID = jOb.getInt("CountryID");
                        String ShortCountryName = jOb.getString("ShortCountryName");
                        // The Base64 text is kept as raw bytes, and setCountryImage later decodes
                        // them as a bitmap.
                        byte[] Image = Base64.decode(jOb.getString("Image"), Base64.DEFAULT);

                        countryClass.setCountryId(CountryID);
                        countryClass.setCountryName(ShortCountryName);
                        countryClass.setImage(Image);

                        countries.add(countryClass);
                    }

                }
            }
        } catch (Exception e) {
            Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
        }
    }

    /**
     * Adds one vertical column per country to the l1 strip, with the image above its short name
     * and a 10 dp right margin. It then highlights the column at id.
     */
    public void setCountryImage() {
        linearLayout = (LinearLayout) view.findViewById(R.id.l1);
        LinearLayout.LayoutParams lpImage = null;
        int w = 30;
        for (int i = 0; i < countries.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpLinear.rightMargin = getPixelsToDP(10);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(lpLinear);

            ImageView imageView = new ImageView(context);
            TextView textView = new TextView(context);

            // Fixed pixel sizes per density bucket, e.g. 90 px at high density. A density outside
            // these six cases takes the size of the nearest bucket, the higher one on a tie.
            switch (getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    w = 30;
                    lpImage = new LinearLayout.LayoutParams(w, w);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    w = 60;
                    lpImage = new LinearLayout.LayoutParams(w, w);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    w = 90;
                    lpImage = new LinearLayout.LayoutParams(w, w);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    w = 120;
                    lpImage = new LinearLayout.LayoutParams(w, w);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    w = 150;
                    lpImage = new LinearLayout.LayoutParams(w, w);
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    w = 180;
                    lpImage = new LinearLayout.LayoutParams(w, w);
                    break;
                default:
                    int dpi = getResources().getDisplayMetrics().densityDpi;
                    // Example: a 420 dpi screen falls in the 400 to 559 range and gets 150 px
                    // images.
                    w = dpi < 140 ? 30 : dpi < 200 ? 60 : dpi < 280 ? 90 : dpi < 400 ? 120 : dpi < 560 ? 150 : 180;
                    lpImage = new LinearLayout.LayoutParams(w, w);
                    break;
            }
            byte[] imageB = countries.get(i).getImage();
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so such a
            // country shows an empty image view.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageB, 0, imageB.length));
            imageView.setLayoutParams(lpImage);
            // Id i lets setSelected find this image inside column i, and lets the click handler
            // index countries.
            imageView.setId(i);
            textView.setText(countries.get(i).getCountryName());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        countries.get(v.getId()).getCountryId();
                        String CountryName = countries.get(v.getId()).getCountryName();

                        SimpleDateFormat month_date = new SimpleDateFormat(Constant.format_yyyy_MM_dd, Locale.US);
                        // Resets both calendars to the shown labels. An unparsable label throws
                        // here and goes to the catch, so no fetch starts.
                        myCalendarFrom.setTime(month_date.parse(tvFromDate.getText().toString()));
                        myCalendarTo.setTime(month_date.parse(tvToDate.getText().toString()));
                        country = CountryName;
                        // Set before the task starts because doInBackground reads
                        // countries.get(id).
                        id = v.getId();
                        Toast.makeText(context, country, Toast.LENGTH_SHORT).show();
                        setSelected(v.getId());

                        if (Utility.isOnline(context))
                            new GetBreakThroughDate().execute(tvFromDate.getText().toString() + " 00:00:00", tvToDate.getText().toString() + " 23:59:59");
                        else
                            Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_no_internet_connection"));
                    } catch (Exception e) {
                        Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
                    }
                }
            });
            linearLayout.addView(imageView);
            linearLayout.addView(textView);
            // The local column shadows the field, so this.linearLayout is needed to reach the
            // strip.
            this.linearLayout.addView(linearLayout);
        }
        setSelected(id);
    }

    /**
     * Converts a dp count to pixels, rounded to nearest. Example: 10 dp at density 2.75 gives
     * (int)(27.5 + 0.5) = 28.
     */
    private int getPixelsToDP(int dimensionDP) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dimensionDP * density + 0.5f);
    }

    /**
     * Leaves the image whose view id equals id fully opaque and fades every other image to 0.2. An
     * id outside the strip fades them all.
     */
    public void setSelected(int id) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Column i holds the image with view id i, so this finds that column's image.
            View iv = linearLayout.getChildAt(i).findViewById(i);

            if (iv.getId() == id) {
                iv.setAlpha(1.0f);
            } else {
                iv.setAlpha(0.2f);
            }
        }
    }

    private Button btnSelectPeriod;

    /**
     * Stores the picked day in myCalendarFrom. updateLabel then clamps it, shows it and may start
     * a fetch.
     */
    DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendarFrom.set(Calendar.YEAR, year);
            myCalendarFrom.set(Calendar.MONTH, monthOfYear);
            myCalendarFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };
    /**
     * Fixed when the fragment instance is created, and used as both the pickers' max date and the
     * clamp in updateLabel.
     */
    private Calendar myCalendarMax = Calendar.getInstance();
    /**
     * Works like fromDate, but for the to calendar.
     */
    DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            myCalendarTo.set(Calendar.YEAR, year);
            myCalendarTo.set(Calendar.MONTH, monthOfYear);
            myCalendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    /**
     * Parses with one pattern and formats with another, both in the default locale. Input that
     * does not match inputFormat throws ParseException to the caller.
     */
    public static String formatDate(String inputDate, String inputFormat, String outputFormat) throws ParseException {
        SimpleDateFormat inputSDF = new SimpleDateFormat(inputFormat);
        Date d = inputSDF.parse(inputDate);

        SimpleDateFormat outputSDF = new SimpleDateFormat(outputFormat);
        String outputText = outputSDF.format(d);
        return outputText;
    }

    private void updateLabel() {
        // Uses the same pattern and US locale as the flag-tap handler, so the labels written here
        // parse back there.
        SimpleDateFormat month_date = new SimpleDateFormat(Constant.format_yyyy_MM_dd, Locale.US);

        // myCalendarMax is taken when the fragment is created, so neither label can show a date
        // later than that moment even if the picker allowed it.
        if (myCalendarFrom.getTime().after(myCalendarMax.getTime())) {
            tvFromDate.setText(month_date.format(myCalendarMax.getTime()));
        } else {
            tvFromDate.setText(month_date.format(myCalendarFrom.getTime()));
        }

        if (myCalendarTo.getTime().after(myCalendarMax.getTime())) {
            tvToDate.setText(month_date.format(myCalendarMax.getTime()));
        } else {
            tvToDate.setText(month_date.format(myCalendarTo.getTime()));
        }

        if (oldFromDate != null) {
            if (oldToDate != null) {
                // A fetch starts when either label differs from the value captured when its
                // picker was opened or the last fetch started, so a failed fetch, which calls
                // this again, is not repeated. Nothing is fetched until both pickers have been
                // opened once, since the old values stay null until then.
                if (!oldFromDate.equalsIgnoreCase(tvFromDate.getText().toString()) || !oldToDate.equalsIgnoreCase(tvToDate.getText().toString())) {
                    if (Utility.isOnline(context)) {
                        // Captured before the task starts, so later calls with unchanged labels
                        // start no second fetch.
                        oldFromDate = tvFromDate.getText().toString();
                        oldToDate = tvToDate.getText().toString();
                        new GetBreakThroughDate().execute(tvFromDate.getText().toString() + " 00:00:00", tvToDate.getText().toString() + " 23:59:59");
                    } else
                        Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_no_internet_connection"));
                }
            }
        }
    }

    /**
     * Class used to get List of all BreakThrough Data
     */
    public class GetBreakThroughDate extends AsyncTask<String, Void, Void> {
        String strFromDate, strToDate;

        @Override
        protected Void doInBackground(String... params) {
            try {
                strFromDate = params[0];
                strToDate = params[1];
                // Any exception here, including an id outside countries, is recorded as
                // CONNECTION_ERROR.
                strResponse = new WebService().getBreakThrough(countries.get(id).getCountryId(), "", strFromDate, strToDate);
                // A null or empty reply counts as a connection error. A reply containing "NoData"
                // anywhere counts as no data, and anything else as success.
                if (!(strResponse == null || strResponse.equals(""))) {
                    if (!strResponse.contains("NoData")) {
                        Log.e("Response", strResponse);
                        iDataCheck = SUCCESS;
                    } else {
                        iDataCheck = NO_DATA_ERROR;
                    }
                } else {
                    iDataCheck = CONNECTION_ERROR;
                }
            } catch (Exception e) {
                iDataCheck = CONNECTION_ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once doInBackground has set iDataCheck and strResponse, then
            // hands off to displayData to render them.
            if (pdia.isShowing()) {
                pdia.dismiss();
            }
            displayData.sendMessage(new Message());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each fetch makes a new non-cancelable dialog and stores it in pdia, replacing the
            // earlier one. onPostExecute dismisses whichever pdia holds then.
            pdia = new ProgressDialog(context);
            pdia.setMessage(Constant.msgListHashMap.get("progress_msg"));
            pdia.setCancelable(false);
            pdia.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    // Shows the result of the last fetch according to iDataCheck
    public Handler displayData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (iDataCheck == SUCCESS) {
                    frNoData.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    // Line breaks are removed first, then the reply is split on '|' into one row
                    // per piece. Example: "a|b\r\n|c" becomes "a|b|c" and gives rows a, b and c.
                    // String.split drops trailing empty pieces.
                    String strArr = strResponse.replaceAll("(\\r|\\n)", "");
                    ArrayList<String> items = new ArrayList<String>(Arrays.asList(strArr.split("\\|")));
                    BreakThroughAdapter breakThroughAdapter = new BreakThroughAdapter(context, R.layout.row_break_through, items);
                    listView.setAdapter(breakThroughAdapter);
                } else if (iDataCheck == CONNECTION_ERROR) {
                    // Refreshes the labels. The old values were stored when the fetch started, so
                    // unchanged labels start no new fetch.
                    updateLabel();
                    Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
                } else if (iDataCheck == ERROR) {
                    updateLabel();
                    // This branch reads strResponse as a JSON object and shows its ErrorMessage.
                    JSONObject job = new JSONObject(strResponse);
                    String strError = job.getString("ErrorMessage");
                    Utility.showAlertDialogWithNoAction(context, strError);
                } else if (iDataCheck == NO_DATA_ERROR) {
                    // The no-data panel and the list swap visibility, so only one shows at a time.
                    frNoData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                // Any failure while rendering, such as a malformed ErrorMessage reply, ends in the
                // generic alert.
                Utility.showAlertDialogWithNoAction(context, Constant.msgListHashMap.get("msg_something_went_wrong"));
            }
        }
    };
}
