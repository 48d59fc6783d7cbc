/*
 * A ViewPager adapter with nine pages. Each page is a SignSituationFragment that is created on
 * first request and cached in a field, with its TYPE set to a fixed code for that position. Any
 * position outside 0–8 falls back to the page-0 fragment, and every page title is empty.
 */
package cn.solbetix.statistics.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.solbetix.statistics.ui.SignSituationFragment;

public class SignSituationPagerAdapter extends FragmentPagerAdapter {
    /**
     * One cached instance per position; a field stays null until getItem is first called for that
     * index.
     */
    SignSituationFragment fragment0, fragment1, fragment2, fragment3, fragment4, fragment5, fragment6, fragment7, fragment8;

    public SignSituationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is empty for every position.
        return "";
    }

    @Override
    public SignSituationFragment getItem(int position) {
        // Position-to-TYPE order: 0, 10000, 10001, 128, 32, 16, 64, 4, 8. TYPE is set only when
        // the fragment is first created, so later calls return the same configured instance.
        if (position == 0) {
            if (fragment0 == null) {
                fragment0 = new SignSituationFragment();
                fragment0.TYPE = 0;
            }
            return fragment0;
        } else if (position == 1) {
            if (fragment1 == null) {
                fragment1 = new SignSituationFragment();
                fragment1.TYPE = 10000;
            }
            return fragment1;
        } else if (position == 2) {
            if (fragment2 == null) {
                fragment2 = new SignSituationFragment();
                fragment2.TYPE = 10001;
            }
            return fragment2;
        } else if (position == 3) {
            if (fragment3 == null) {
                fragment3 = new SignSituationFragment();
                fragment3.TYPE = 128;
            }
            return fragment3;
        } else if (position == 4) {
            if (fragment4 == null) {
                fragment4 = new SignSituationFragment();
                fragment4.TYPE = 32;
            }
            return fragment4;
        } else if (position == 5) {
            if (fragment5 == null) {
                fragment5 = new SignSituationFragment();
                fragment5.TYPE = 16;
            }
            return fragment5;
        } else if (position == 6) {
            if (fragment6 == null) {
                fragment6 = new SignSituationFragment();
                fragment6.TYPE = 64;
            }
            return fragment6;
        } else if (position == 7) {
            if (fragment7 == null) {
                fragment7 = new SignSituationFragment();
                fragment7.TYPE = 4;
            }
            return fragment7;
        } else if (position == 8) {
            if (fragment8 == null) {
                fragment8 = new SignSituationFragment();
                fragment8.TYPE = 8;
            }
            return fragment8;
        }
        // Out-of-range positions reuse fragment0 with TYPE 0.
        if (fragment0 == null) {
            fragment0 = new SignSituationFragment();
            fragment0.TYPE = 0;
        }
        return fragment0;
    }

    @Override
    public int getCount() {
        // Must match the nine positions handled in getItem.
        return 9;
    }
}
