/*
 * Supplies three pager pages (alerts, breakthroughs, new business signed) with titles taken from
 * Constant.msgListHashMap. Each page is a new fragment that gets the constructor's Bundle as its
 * arguments.
 */
package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dca.com.ctrackplus.FragmentAlert;
import dca.com.ctrackplus.FragmentBreakThroughs;
import dca.com.ctrackplus.FragmentNewBusinessSigned;
import dca.com.ctrackplus.utility.Constant;

import java.util.ArrayList;

public class AlertTabAdapter extends FragmentStatePagerAdapter {


    private Bundle mBundle;
    /**
     * The title list also sets the page count, so its three entries must match the three cases in
     * getItem.
     */
    private ArrayList<String> mTitleArrayList = new ArrayList<>();

    public AlertTabAdapter(Context activity, FragmentManager fm, Bundle bundle) {
        super(fm);

        mTitleArrayList.add((Constant.msgListHashMap.get("alert")));
        mTitleArrayList.add((Constant.msgListHashMap.get("alert_breakthroughs")));
        mTitleArrayList.add((Constant.msgListHashMap.get("new_business_signed")));

        mBundle = bundle;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position indexes the title list, valid from 0 to 2.
        return mTitleArrayList.get(position);
    }

    @Override
    public int getCount() {
        // Three, the number of titles added in the constructor.
        return mTitleArrayList.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment, and all three share the same Bundle object as
        // arguments.
        switch (position) {
            case 0:
                FragmentAlert fragmentAlert = new FragmentAlert();
                fragmentAlert.setArguments(mBundle);
                return fragmentAlert;
            case 1:
                FragmentBreakThroughs fragmentBreakThroughs = new FragmentBreakThroughs();
                fragmentBreakThroughs.setArguments(mBundle);
                return fragmentBreakThroughs;
            case 2:
                FragmentNewBusinessSigned fragmentNewBusinessSigned = new FragmentNewBusinessSigned();
                fragmentNewBusinessSigned.setArguments(mBundle);

                return fragmentNewBusinessSigned;
        }
        // Reached only for positions outside 0 to 2, which a count of three keeps the pager from
        // requesting.
        return null;
    }

}
