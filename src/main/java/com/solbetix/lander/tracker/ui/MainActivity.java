/*
 * Hosts the main tabbed pager and connects it to other components through CC calls. onCreate sets
 * the language, builds the tabs, logs in automatically or restarts the map loop, starts the
 * message service and registers MsgDC, which updates the new-alarm badge when another component
 * calls it. Tab positions move by one for non-agent users, who have no home tab, so the message
 * tab is at 2 for agents and at 1 otherwise. Back must be pressed twice within two seconds; the
 * second press finishes the activity, and onDestroy then ends the whole process.
 */
package com.solbetix.lander.tracker.ui;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.base.widget.dialog.DialogSimple;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.adapter.MainPagerAdapter;

public class MainActivity extends BaseActivity {

    private boolean mZHEdition;
    private TextView mTvNewMsg;
    /**
     * Holds -1 until a tab is selected; MsgDC compares it with the message tab position to decide
     * whether to show the badge.
     */
    private int selectedTabPostion = -1;
    private ImageView mIvTipsTop, mIvTipsBottom;
    private View.OnClickListener tipsClick = new View.OnClickListener() {
        // Counts taps on either tip image: the first tap shows the second top tip, the second
        // shows the bottom tip, the third hides both and stores that the tips were seen, and later
        // taps do nothing.
        int count = 0;

        @Override
        public void onClick(View v) {
            switch (count) {
                case 0:
                    mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once2);
                    mIvTipsBottom.setVisibility(View.GONE);
                    break;
                case 1:
                    mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once3);
                    mIvTipsBottom.setBackgroundColor(Color.parseColor("#50000000"));
                    mIvTipsBottom.setVisibility(View.VISIBLE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
                case 2:
                    SPUtil.putBoolean("tips_first_show", false);
                    mIvTipsBottom.setVisibility(View.GONE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
            }
            ++count;
        }
    };
    private MsgDC mDynamicComponent = new MsgDC();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the layout is inflated after the
        // language is chosen.
        MultilingualUtil.setLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);
        initView();
        addListener();
        // With no extra the activity logs in automatically; a manual login only restarts the map
        // loop.
        boolean isLogin = getIntent().getBooleanExtra("is_auto_login",true);
        if(isLogin){
            LogUtil.e("自动登录");
            autoLogin();
        }else{
            LogUtil.e("手动登陆");
            CC.obtainBuilder("component_dynamic_main_map")
                    .setActionName("dynamic_main_map_restart_loop")
                    .build().call();
        }
        CC.obtainBuilder("component_msg")
                .setActionName("msg_start_msg_service")
                .build()
                .call();


        // Registers MsgDC so other components can reach it by name; onDestroy unregisters it.
        CC.registerComponent(mDynamicComponent);

        mZHEdition = false;
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // The flag comes from the application's meta-data and decides whether the update
            // component checks for updates on start.
            mZHEdition = bundle.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mZHEdition)
            CC.obtainBuilder("component_update")
                    .setActionName("update_check_and_update")
                    .addParam("update_key_auto_check", true)
                    .setContext(this)
                    .build().call();
        setHeadStyle(1);

    }
    private void autoLogin(){
        CC.obtainBuilder("component_user")
                .setActionName("user_login_without_interface_return")
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (!result.isSuccess()) {
                    // A failed login shows an error dialog; closing it opens the login screen and
                    // finishes this activity.
                    new DialogSimple(MainActivity.this).setMessage(R.string.user_check_error).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CC.obtainBuilder("component_user")
                                    .setActionName("user_open_login")
                                    .build().call();
                            finish();
                        }
                    }).show();
                } else {
                    CC.obtainBuilder("component_dynamic_main_map")
                            .setActionName("dynamic_main_map_restart_loop")
                            .build().call();
                }
            }
        });

    }

    private void initView() {

        mVp_content = (ViewPager) findViewById(R.id.vp_content);
        // A limit of three pages on each side keeps all four tab fragments alive while the user
        // switches tabs.
        mVp_content.setOffscreenPageLimit(3);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        tabLayout.setupWithViewPager(mVp_content);
        mIvTipsTop = (ImageView) findViewById(R.id.iv_tips_top);
        mIvTipsBottom = (ImageView) findViewById(R.id.iv_tips_bottom);

        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), UserUtil.isAgent(mUser),mUser.IndexType);
        mVp_content.setAdapter(mPagerAdapter);

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                //为tab绑定自定义样式
                tab.setCustomView(R.layout.item_tab_layout_custom);
                TextView tv_menu = (TextView) tab.getCustomView().findViewById(R.id.tv_menu_item);
                ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.iv_icon);
                String title = "";
                // Non-agents get one extra to the index because they have no home tab; for example
                // a non-agent's tab 1 falls into case 2 and becomes the message tab.
                switch (i + (UserUtil.isAgent(mUser) ? 0 : 1)) {
                    case 0:
                        title = getResources().getString(R.string.title_home);
                        icon.setImageResource(R.drawable.selector_menu_home);
                        break;
                    case 1:
                        title = getResources().getString(R.string.title_location);
                        icon.setImageResource(R.drawable.selector_menu_location);
                        break;
                    case 2:
                        title = getResources().getString(R.string.title_msg);
                        mTvNewMsg = (TextView) tab.getCustomView().findViewById(R.id.tv_new_msg);
                        icon.setImageResource(R.drawable.selector_menu_msg);
                        break;
                    case 3:
                        title = getResources().getString(R.string.title_mine);
                        icon.setImageResource(R.drawable.selector_menu_me);
                        break;
                }
                tv_menu.setText(title);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                selectedTabPostion = tab.getPosition();

                // Hides the badge when the message tab is selected: position 2 for agents and 1
                // for others.
                if (tab.getPosition() == 1 + (UserUtil.isAgent(mUser) ? 1 : 0))
                    mTvNewMsg.setVisibility(View.GONE);

                // Agents see the tips when they open the location tab; non-agents see them at
                // start-up, where location is the first tab.
                if (selectedTabPostion == 1 && UserUtil.isAgent(mUser)) {
                    showTips();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (!UserUtil.isAgent(mUser)) {
            showTips();
        }
        // The new-alarm count is stored per user under the user id followed by "new_alarm_count";
        // counts above 99 show as "99+".
        int alarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
        if (alarmCount > 0) {
            mTvNewMsg.setVisibility(View.VISIBLE);
            mTvNewMsg.setText(" " + (alarmCount > 99 ? "99+" : alarmCount) + " ");
        }
    }

    private MainPagerAdapter mPagerAdapter;
    private ViewPager mVp_content;

    public void changeCurrentPage2Location(final Device device) {
        // Selects page 1, then waits 201 ms before casting the adapter's current fragment to
        // LocationFragment and giving it the device.
        mVp_content.setCurrentItem(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LocationFragment) mPagerAdapter.currentFragment).changeDevice(device, true);
            }
        }, 201);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        _exit();
    }

    private static final boolean DEVELOPER_MODE = false;
    private long mExitTime = 0;
    private boolean exit = false;

    private void _exit() {
        // mExitTime starts at 0, so the first press always shows the toast; a second press within
        // 2000 ms finishes the activity.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            exit = true;
        }
    }

    @Override
    protected void onDestroy() {
        CC.unregisterComponent(mDynamicComponent);
        LogUtil.e("销毁 " + getLocalClassName());
        super.onDestroy();
        if (exit) {
            exit = false;
            // Runs only after a double back press, and ends the whole process once the activity
            // has been destroyed.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void showTips() {
        // The tips appear only when DEVELOPER_MODE is true and the stored flag has not yet been
        // cleared by the third tap.
        if (DEVELOPER_MODE && SPUtil.getBoolean("tips_first_show", true)) {
            mIvTipsBottom.setVisibility(View.VISIBLE);
            mIvTipsTop.setVisibility(View.VISIBLE);
            mIvTipsTop.setOnClickListener(tipsClick);
            mIvTipsBottom.setOnClickListener(tipsClick);
        }

    }
    /**
     * A component other code can call under the name from getName; every action runs on the main
     * thread, so it can change views directly.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_main_msg_receive_msg_count":
                    int count = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + count);
                    // The badge is shown only when the count is positive and the message tab (2
                    // for agents, 1 for others) is not the selected one.
                    if (count > 0
                            && ((UserUtil.isAgent(mUser) && selectedTabPostion != 2) || (!UserUtil.isAgent(mUser) && selectedTabPostion != 1))
                    ) {
                        mTvNewMsg.setVisibility(View.VISIBLE);
                        mTvNewMsg.setText(" " + (count > 99 ? "99+" : count) + " ");
                    }
                    break;
            }
            // A success result is sent for every action, known or not, before onCall returns
            // false.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            return true;
        }
    }
}
