/*
 * Supplies three pages, each a MsgListFragment with MSG_TYPE set to 101, 102 or 103. Each fragment
 * is created on first request and cached in a field, so later getItem calls for that position
 * return the same instance.
 */
package cn.solbetix.msg.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.solbetix.msg.ui.MsgListFragment;

public class MsgPagerAdapter extends FragmentPagerAdapter {

    MsgListFragment gaojing;
    MsgListFragment liugliangka;
    MsgListFragment gonggao;
    public MsgPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public MsgListFragment getItem(int i) {
        // An index outside 0 to 2 falls back to the first page's fragment, creating it if needed.
        switch (i){
            case 0:
                if (gaojing==null){
                    gaojing=new MsgListFragment();
                    // MSG_TYPE is set right after construction, before the fragment is returned to
                    // the pager.
                    gaojing.MSG_TYPE=101;
                }
                return gaojing;
            case 1:
                if (liugliangka==null){
                    liugliangka=new MsgListFragment();
                    liugliangka.MSG_TYPE=102;
                }
                return liugliangka;
            case 2:
                if (gonggao==null){
                    gonggao=new MsgListFragment();
                    gonggao.MSG_TYPE=103;
                }
                return gonggao;
            default:
                if (gaojing==null){
                    gaojing=new MsgListFragment();
                    gaojing.MSG_TYPE=101;
                }
                return gaojing;
        }
    }

    @Override
    public int getCount() {
        // Fixed at three, matching cases 0 to 2 in getItem.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page reports an empty title.
        return "";
    }
}
