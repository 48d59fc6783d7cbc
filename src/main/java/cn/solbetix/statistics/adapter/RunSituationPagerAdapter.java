/*
 * Supplies three pages for day, week and month. Each page is a RunSituationFragment created once,
 * cached in a field and given DATE_TYPE 2, 3 or 4, the same period codes RunSituationAdapter
 * reads. Any other position returns the day page, and all page titles are empty.
 */
package cn.solbetix.statistics.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.solbetix.statistics.ui.RunSituationFragment;

public class RunSituationPagerAdapter extends FragmentPagerAdapter {
    public RunSituationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    RunSituationFragment day;//日、周、月
    RunSituationFragment week;
    RunSituationFragment month;


    /**
     * The local is set only when the cached field is null and is then replaced by the field, so
     * each position always returns the same instance.
     */
    @Override
    public RunSituationFragment getItem(int position) {
        RunSituationFragment fragment = null;
        if (position == 0) {
            if (day == null) {
                fragment = new RunSituationFragment();
                fragment.DATE_TYPE = 2;
                day = fragment;
            }
            fragment = day;
        } else if (position == 1) {
            if (week == null) {
                fragment = new RunSituationFragment();
                fragment.DATE_TYPE = 3;
                week = fragment;
            }
            fragment = week;
        } else if (position == 2) {
            if (month == null) {
                fragment = new RunSituationFragment();
                fragment.DATE_TYPE = 4;
                month = fragment;
            }
            fragment = month;
        }else {
            if (day == null) {
                fragment = new RunSituationFragment();
                fragment.DATE_TYPE = 2;
                day = fragment;
            }
            fragment = day;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Only positions 0 to 2 are requested.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is an empty string.
        return "";
    }
}
