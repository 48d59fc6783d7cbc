package cn.solbetix.msg.ui;

import android.app.NotificationManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.SPUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.base.utils.UserUtil;
import cn.solbetix.msg.R;
import cn.solbetix.msg.adapter.MsgPagerAdapter;
import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.local.Alarm;
import cn.solbetix.msg.viewmodel.MsgViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MsgFragment extends BaseFragment implements View.OnClickListener {

    private MsgViewModel mMsgViewModel;
    private Observer<List<Alarm>> mNetObserver;
    private boolean mIsLoading;
    private ViewPager mVpMsgContainer;
    private TabLayout mTabLayout;
    private int mCurrentIndex = 0;
    private boolean mIsVisibleToUser;
    private MsgRepository mMsgRepository;
    private View mVItemPushUnread;
    private View mVItemPushUnread1;
    private int mParamItem;
    private Thread mThread;
    private LiveData<List<Alarm>> mDbAlarms;
    List<Alarm> llkcAlarms = new ArrayList<>();
    List<Alarm> gggAlarms = new ArrayList<>();
    List<Alarm> otherAlarms = new ArrayList<>();
    private MsgPagerAdapter mMsgPagerAdapter;
    private static final int toOldDayCount = -1;
    private MsgDC mDynamicComponent = new MsgDC();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(v);
        addListener(v, R.id.rl_return, R.id.iv_head_right);
        CC.registerComponent(mDynamicComponent);
        subscribeUI();
        return v;
    }

    protected void addListener(View parent, int... ids) {
        for (int id : ids) {
            View view = parent.findViewById(id);
            view.setOnClickListener(this);
        }
    }

    private void initView(View v) {
        RelativeLayout rlHeaderRoot = (RelativeLayout) v.findViewById(R.id.rl_head_root);
        if (Build.VERSION.SDK_INT < 19) {
            LinearLayout.LayoutParams rlHeaderRootLP = (LinearLayout.LayoutParams) rlHeaderRoot.getLayoutParams();
            rlHeaderRootLP.height = ScreenUtil.dip2px(getActivity(), 48);
            rlHeaderRoot.setLayoutParams(rlHeaderRootLP);
        }
        ImageView ivHeadRight = (ImageView) v.findViewById(R.id.iv_head_right);
        ivHeadRight.setVisibility(View.VISIBLE);
        ivHeadRight.setImageResource(R.mipmap.msg_icon_delete);
        if (mParamItem == 1) {
            ImageView headReturn = (ImageView) v.findViewById(cn.solbetix.base.R.id.head_iv_back);
            TextView titleView = (TextView) v.findViewById(cn.solbetix.base.R.id.tv_title);
            rlHeaderRoot.setBackgroundColor(Color.parseColor("#1DBFC0"));
            headReturn.setImageResource(cn.solbetix.base.R.mipmap.icon_return_white);
            titleView.setTextColor(Color.parseColor("#ffffff"));
            ivHeadRight.setImageResource(R.mipmap.icon_delete_white);
        }
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.msg_center_text);

        mVpMsgContainer = (ViewPager) v.findViewById(R.id.vp_msg_container);
        mVpMsgContainer.setOffscreenPageLimit(2);
        mMsgPagerAdapter = new MsgPagerAdapter(getChildFragmentManager());
        mVpMsgContainer.setAdapter(mMsgPagerAdapter);
        mTabLayout = (TabLayout) v.findViewById(R.id.tl_tab);
        mTabLayout.setupWithViewPager(mVpMsgContainer);
        for (int i = 0; i < mMsgPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.msg_item_tab_layout_custom);
                TextView tvTabItem = (TextView) tab.getCustomView().findViewById(R.id.tv_menu_item);
                View vTabIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                String title = "";
                if (i == 0) {
                    title = getString(R.string.msg_title_alarm);
                    vTabIndicator.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    title = getString(R.string.msg_title_traffic_card);
                    mVItemPushUnread = tab.getCustomView().findViewById(R.id.v_new_alarm);
                } else if (i == 2) {
                    title = getString(R.string.msg_title_notice);
                    mVItemPushUnread1 = tab.getCustomView().findViewById(R.id.v_new_alarm);
                }
                tvTabItem.setText(title);
            }
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentIndex = tab.getPosition();
                int itemWidth = tab.getCustomView().findViewById(R.id.tv_menu_item).getWidth();
                View vTabIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                ViewGroup.LayoutParams layoutParams = vTabIndicator.getLayoutParams();
                layoutParams.width = itemWidth;
                vTabIndicator.setLayoutParams(layoutParams);
                vTabIndicator.setVisibility(View.VISIBLE);
                if (tab.getPosition() == 1) {
                    mVItemPushUnread.setVisibility(View.GONE);
                } else if (tab.getPosition() == 2) {
                    mVItemPushUnread1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View vTabIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                vTabIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void subscribeUI() {
        mMsgRepository = new MsgRepository(getContext().getApplicationContext(), mUser);
        MsgViewModel.Factory factory = new MsgViewModel.Factory(mMsgRepository);
        mMsgViewModel = ViewModelProviders.of(this, factory).get(MsgViewModel.class);

        mMsgViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean b) {
                mIsLoading = b;
                if (getActivity() != null) {
                    if (mIsLoading && mIsVisibleToUser) {
                        mLoadingDialog.show();
                    } else {
                        mLoadingDialog.dismiss();
                    }
                }
            }
        });

        getDBData();

        mNetObserver = new Observer<List<Alarm>>() {
            @Override
            public void onChanged(@Nullable List<Alarm> alarms) {
                if (alarms.size() > 0) {
                    for (Alarm alarm : alarms) {
                        if (alarm.AlarmCode.startsWith("LLK") && alarm.AlarmCode.endsWith("C")) {
                            alarm.AlarmCode = "LLKC";
                        } else if (alarm.AlarmCode.startsWith("LLK")) {
                            alarm.AlarmCode = "LLK";
                        } else if (alarm.AlarmCode.startsWith("GGG")) {
                            alarm.AlarmCode = "GGG";
                        }
                        if ("GGG".equals(alarm.AlarmCode)) {
                            setNewAlarmType(103);
                        } else if ("LLK".equals(alarm.AlarmCode) || "LLKC".equals(alarm.AlarmCode)) {
                            setNewAlarmType(102);
                        }
                        alarm.AlarmTime = alarm.AlarmTime.substring(0, 19).replace("T", " ");
                    }
                    mMsgRepository.insertAlarms(alarms);
                    long l = MsgFragment.convertTimeToLong(alarms.get(0).AlarmTime);
                    LogUtil.e(alarms.get(0).AlarmTime + " " + l);
                    SPUtil.putLong(mUser.UserId + "refresh_start_time", l);
                }
                SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
                getDBData();
            }
        };

        if (mParamItem != 0) {
            int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
            if (newAlarmCount > 0) {
                mIsVisibleToUser = true;
                if (UserUtil.isAgent(mUser)) {
                    requestNetData();
                }
            }
            LogUtil.e("newAlarmCount " + newAlarmCount);
        }
        LogUtil.e("mParamItem " + mParamItem);
    }

    /**
     * 字符串时间转成毫秒
     */
    public static Long convertTimeToLong(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date date = sdr.parse(time);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            if (getActivity() == null) {
                return;
            }
            getActivity().finish();
        } else if (id == R.id.iv_head_right) {
            int currentItem = mVpMsgContainer.getCurrentItem();
            mMsgPagerAdapter.getItem(currentItem).cleanMsg();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (mUser == null) {
            mUser = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        }
        int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
        if (newAlarmCount > 0) {
            if (UserUtil.isAgent(mUser)) {
                requestNetData();
            }
        }
        if (getActivity() != null) {
            if (mIsLoading && mIsVisibleToUser) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.dismiss();
            }
        }

        if (mMsgPagerAdapter != null && !mIsVisibleToUser) {
            LogUtil.e("mCurrentIndex" + mCurrentIndex);
            mMsgPagerAdapter.getItem(mCurrentIndex).setRead();
            getDBData();
        }
    }

    public void setNewAlarmType(int alarmType) {
        if (alarmType == 102) {
            mVItemPushUnread.setVisibility(View.VISIBLE);
        } else {
            mVItemPushUnread1.setVisibility(View.VISIBLE);
        }

    }

    public void setType(Integer item) {
        mParamItem = item;
    }

    public void getDBData() {
        if (mDbAlarms != null) {
            mDbAlarms.removeObservers(this);
        }
        mDbAlarms = mMsgRepository.queryAlarms();
        mDbAlarms.observe(this, new Observer<List<Alarm>>() {
            @Override
            public void onChanged(@Nullable final List<Alarm> alarmList) {
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Thread worker = Thread.currentThread();
                            final List<Alarm> llkc = new ArrayList<>();
                            final List<Alarm> ggg = new ArrayList<>();
                            final List<Alarm> other = new ArrayList<>();
                            for (int i = 0; i < alarmList.size(); i++) {
                                if (alarmList.get(i).AlarmCode != null) {
                                    if (alarmList.get(i).AlarmCode.startsWith("LLK")) {
                                        llkc.add(alarmList.get(i));
                                    } else if (alarmList.get(i).AlarmCode.equals("GGG")) {
                                        ggg.add(alarmList.get(i));
                                    } else {
                                        other.add(alarmList.get(i));
                                    }
                                }
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (worker != mThread) {
                                            return;
                                        }
                                        llkcAlarms = llkc;
                                        gggAlarms = ggg;
                                        otherAlarms = other;
                                        mMsgPagerAdapter.getItem(0).setData(otherAlarms);
                                        mMsgPagerAdapter.getItem(1).setData(llkcAlarms);
                                        mMsgPagerAdapter.getItem(2).setData(gggAlarms);
                                    }
                                });
                            }
                        }
                    });
                    mThread.start();
                }
        });
    }


    public void requestNetData() {
        if (!mIsVisibleToUser) {
            return;
        }

        if (getContext() != null) {
            LogUtil.e("移除通知");
            NotificationManager notificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

        long lastAlarmTime = SPUtil.getLong(mUser.UserId + "refresh_start_time", 0L);
        String startTime;
        lastAlarmTime += 1000;
        if (lastAlarmTime == 1000) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, toOldDayCount);
            startTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(cal.getTimeInMillis()), "");
        } else {
            startTime = TimeUtil.getStringFromLong(lastAlarmTime);
        }

        String endTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(System.currentTimeMillis()), "");
        mMsgViewModel.getAlarm(startTime, endTime, 1, 500).observe(this, mNetObserver);
    }

    @Override
    public void onDestroyView() {
        if (mParamItem == 0) {
            CC.obtainBuilder("component_msg").setActionName("msg_stop_msg_service").build().call();
        }
        SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
        if (getContext() != null) {
            LogUtil.e("移除通知");
            NotificationManager notificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        CC.unregisterComponent(mDynamicComponent);
        for (int i = 0; i < mMsgPagerAdapter.getCount(); i++) {
            mMsgPagerAdapter.getItem(i).setRead();
        }
        if (mThread != null && Thread.State.RUNNABLE == mThread.getState()) {
            try {
                mThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mThread = null;
            }
        }
        super.onDestroyView();
    }

    public class MsgDC implements IDynamicComponent, IMainThread {

        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_msg_list_refresh_list":
                    int newAlarmCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + newAlarmCount);
                    if (newAlarmCount > 0) {
                        if (UserUtil.isAgent(mUser)) {
                            requestNetData();
                        } else {
                            getDBData();
                        }
                    }
                    break;

            }

            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_msg_list";
        }

        @Override
        public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
            return true;
        }
    }

}
