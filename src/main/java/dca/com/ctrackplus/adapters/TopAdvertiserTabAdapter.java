/*
 * Supplies a view pager with two tabs: position 0 builds a FragmentTopAdvertiser and position 1 a
 * FragmentTopAdvertiserChannel. Each fragment gets the Bundle passed to the constructor as its
 * arguments. Tab titles come from two message lookups done once in the constructor. The page count
 * is the size of that title list, so titles and pages stay in step.
 */
package dca.com.ctrackplus.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dca.com.ctrackplus.FragmentTopAdvertiser;
import dca.com.ctrackplus.FragmentTopAdvertiserChannel;
import dca.com.ctrackplus.utility.Constant;

import java.util.ArrayList;

/**
 * @description This class is used to show top advertiser tabs
 */
public class TopAdvertiserTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Filled in the constructor in tab order, so index 0 is the duration title and index 1 the
     * channel title, matching the positions built in getItem.
     */
    private ArrayList<String> mTitleArrayList = new ArrayList<>();
    private Bundle mBundle;

    public TopAdvertiserTabAdapter(Context context, FragmentManager fm, Bundle bundle) {
        super(fm);
        mTitleArrayList.add(Constant.msgListHashMap.get("top_advertiser_by_duration"));

        mTitleArrayList.add(Constant.msgListHashMap.get("top_advertiser_of_channel"));
        mBundle = bundle;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleArrayList.get(position);
    }

    @Override
    public int getCount() {
        return mTitleArrayList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The same Bundle instance is set as arguments on whichever fragment is built, so both
        // tabs read identical arguments.
        switch (position) {
            case 0:
                FragmentTopAdvertiser fragmentTopAdvertiser = new FragmentTopAdvertiser();
                fragmentTopAdvertiser.setArguments(mBundle);
                return fragmentTopAdvertiser;

            case 1:
                FragmentTopAdvertiserChannel fragmentTopAdvertiserChannel = new FragmentTopAdvertiserChannel();
                fragmentTopAdvertiserChannel.setArguments(mBundle);
                return fragmentTopAdvertiserChannel;
            default:
                return null;
        }
    }
}
