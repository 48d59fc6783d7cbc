/*
 * Supplies the main screen's pages: four for agent accounts and three otherwise. For non-agents
 * getItem shifts each position up by one, which drops the home page and makes page 0 the location
 * page. The message and user pages come from other components through synchronous CC calls.
 * setPrimaryItem records the page currently shown in currentFragment.
 */
package com.solbetix.lander.tracker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.billy.cc.core.component.CC;
import com.solbetix.lander.tracker.ui.HomeFragment;
import com.solbetix.lander.tracker.ui.HomeSignFragment;
import com.solbetix.lander.tracker.ui.LocationFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private boolean mIsAgent;
    private int indexType;//1：首页使用 HomeSignFragment，其他：HomeFragment
    /**
     * Set by setPrimaryItem to the fragment the pager treats as primary; null until the first
     * call.
     */
    public Fragment currentFragment;

    public MainPagerAdapter(FragmentManager fm, boolean isAgent,int indexType) {
        super(fm);
        mIsAgent = isAgent;
        this.indexType=indexType;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        if (!mIsAgent) {
            // Example: a non-agent at position 2 becomes 3 and gets the user page.
            position++;
        }
        switch (position) {
            case 0:
                if(indexType==1){
                    return new HomeSignFragment();
                }
                return new HomeFragment();
            case 1:
                return new LocationFragment();
            case 2:
                // The message fragment is fetched from its component and read from the result
                // under its data key.
                return (Fragment) CC.obtainBuilder("component_msg").setActionName("get_message_fragment").build()
                        .call().getDataItem("msg_key_msg_fragment");
            case 3:
                return (Fragment) CC.obtainBuilder("component_user").setActionName("user_get_main_fragment").build()
                        .call().getDataItem("user_key_main_fragment");
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mIsAgent ? 4 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles.
        return "";
    }
}
