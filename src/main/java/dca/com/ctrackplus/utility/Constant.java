package dca.com.ctrackplus.utility;

import dca.com.ctrackplus.bean.ContactObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description : Application wide settings and the state the screens share.
 */
public class Constant {

    /**
     * Address of the web service; every call posts to this address followed by "/" and its method
     * name. A run points it at its own server with the system property ctrack.service.
     */
    public static String webServiceAddress = System.getProperty("ctrack.service", "http://localhost:8765");

    /** The application's name sent to the service; also the name of the SharedPreferences file. */
    public static String applicationName = "cTrack";

    /** The "os" value sent with the menu and report addresses (1 is Android). */
    public static int OS_ID = 1;

    /** Report period: 1 yesterday, 2 last week, 3 last month. */
    public static int SELECTDATE = 1;

    /** How far MainActivity's start-up chain got, so that a retry resumes from there. */
    public static int indexRefreshTop = 0;

    /** Message texts sent by the service, keyed by their names. */
    public static HashMap<String, String> msgListHashMap = new HashMap<String, String>();

    /** The phone's contacts that have an e-mail address. */
    public static ArrayList<ContactObject> emailAddresseList1 = new ArrayList<ContactObject>();

    /** The recipients chosen on the share screen, comma-separated. */
    public static String emailAddressesWithComma = "";

    public static boolean flagAdvertiseWebViewVisibility = false;

    public static boolean flagPrivacyWebViewVisibility = false;

    public static String format_yyyy_MM_dd = "yyyy-MM-dd";
}
