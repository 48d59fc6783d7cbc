/*
 * Shows the home screen: a grid of function shortcuts, a grid of vehicle counts per run status,
 * and a list of alarm counts per type, each backed by a list field that its adapter reads
 * directly. initView builds the views and adapters, addListener wires the buttons, and subscribeUI
 * creates the two view models and observes their data. Each observer clears and refills a shared
 * list before notifying its adapter. Data loads on the first resume, on pull-to-refresh and when
 * the login user changes; vehicle statistics also reload through a polling runnable that runs
 * between onResume and onPause. Taps open other components through CC calls, and when one returns
 * a selected device, the hosting MainActivity switches to that device's location page.
 */
package com.solbetix.lander.tracker.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.widget.refresh.RefreshLayout;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.adapter.AlarmTypeAdapter;
import com.solbetix.lander.tracker.adapter.DeviceStateAdapter;
import com.solbetix.lander.tracker.adapter.FunListAdapter;
import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;
import com.solbetix.lander.tracker.data.remote.model.AppFunModel;
import com.solbetix.lander.tracker.data.remote.model.VehicleStatisModel;
import com.solbetix.lander.tracker.edittab.SpaceItemDecoration;
import com.solbetix.lander.tracker.viewmodel.AlarmDataViewModel;
import com.solbetix.lander.tracker.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnClickListener so the alarm setting and more-alarm buttons registered in addListener
 * share one handler, which tells them apart by view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created once in subscribeUI and null until then, which is why the polling runnable and
     * refreshLoginUser check it before use.
     */
    private HomeViewModel mHomeViewModel;

    private AlarmDataViewModel alarmDataViewModel;
    /**
     * Each adapter is built in initView around one of the list fields below. The observers refill
     * those same list objects, so a list field must only be cleared and refilled, never
     * reassigned, or its adapter would keep showing the old list.
     */
    private FunListAdapter mFunctionAdapter;
    private DeviceStateAdapter mDeviceStateAdapter;
    private AlarmTypeAdapter mAlarmTypeAdapter;

    private RefreshLayout mRlRefresh;
    private ImageView mIvAlarmSeting;
    private ListView mLvAlarmTypeList;
    /**
     * The GD shortcut also sends this whole list to the edit page.
     */
    private ArrayList<AppFunModel> mAppFunModels = new ArrayList<>();

    private ArrayList<VehicleStatisModel> mVehicleStatisModels = new ArrayList<>();

    private ArrayList<AlarmStatisticsModel.AlarmDateBean> mAlarmDateBeans = new ArrayList<>();

    /**
     * Intent extra key under which funClick passes the shortcut list to ComFunEditActivity.
     */
    public static final String NEW_FUN_LIST="new_fun_list";


    /**
     * Polling task handed to reStartPolling. It reloads only vehicle statistics, and skips the
     * fetch before the view model exists or while isBackground() is true.
     */
    Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            if (mHomeViewModel != null) {
                if(!isBackground())
                  mHomeViewModel.getVehicleStatis(mUser.UserId);
            }
        }
    };

    /**
     * initView must run before subscribeUI, because the observers use the adapters and the refresh
     * layout that initView assigns.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        addListener(view);
        subscribeUI();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the vehicle polling with 15 * 1000 as its interval on every resume; onPause
        // cancels it, so polling only runs while the fragment is resumed.
        reStartPolling(mRunnable, 15 * 1000);

        // The full load of all three data sets happens only on the first resume. Later resumes
        // rely on polling, pull-to-refresh and refreshLoginUser.
        if(isF) {
            mHomeViewModel.getUserAPPFuns(mUser);
            mHomeViewModel.getVehicleStatis(mUser.UserId);
            alarmDataViewModel.getAlarmStatis(mUser.UserId);
            isF = false;
        }

    }
    /**
     * True until the first onResume has requested shortcuts, vehicle statistics and alarm
     * statistics.
     */
    boolean isF = true;
    @Override
    public void onPause() {
        super.onPause();
        cancelPolling();

    }


    private void addListener(View view) {
        // The header's right icon opens the device list. A device selected there comes back in the
        // result, and the page switches to it. getActivity() is cast to MainActivity, so the
        // fragment must be hosted by that activity.
        view.findViewById(R.id.iv_head_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CC.obtainBuilder("component_device")
                        .setActionName("device_open_device_list")
                        .cancelOnDestroyWith(HomeFragment.this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    Device of_device = (Device) result.getDataItem("map_key_selected_device");
                                    ((MainActivity) getActivity()).changeCurrentPage2Location(of_device);
                                }
                            }
                        });
            }
        });
        // All three ids route to this fragment's onClick.
        int[] ids = {R.id.iv_setting,  R.id.tv_show_more_alram,R.id.iv_more_alarm_type};
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).setOnClickListener(this);
        }

    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.app_name);
        view.findViewById(R.id.rl_return).setVisibility(View.GONE);
        // Three columns, with vertical scrolling switched off so the grid does not scroll on its
        // own.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        RecyclerView rvFunList = (RecyclerView) view.findViewById(R.id.rv_fun_list);
        mFunctionAdapter = new FunListAdapter(getContext(), mAppFunModels);
        rvFunList.setLayoutManager(layoutManager);
        rvFunList.setAdapter(mFunctionAdapter);
        rvFunList.addItemDecoration(new SpaceItemDecoration());
        mFunctionAdapter.setOnItemClickListener(new FunListAdapter.OnItemClickListener() {
            @Override
            public void click(AppFunModel model) {
                funClick(model);
            }
        });
        mLvAlarmTypeList = (ListView) view.findViewById(R.id.lv_alarm_type_list);
        mAlarmTypeAdapter=new AlarmTypeAdapter(getContext(),mAlarmDateBeans);
        mLvAlarmTypeList.setAdapter(mAlarmTypeAdapter);
        mIvAlarmSeting = (ImageView) view.findViewById(R.id.iv_setting);
        mRlRefresh= (RefreshLayout) view.findViewById(R.id.rl_refresh);
        mRlRefresh.setColorSchemeResources(R.color.main_light_blue,R.color.refresh,R.color.main_light_blue,R.color.refresh);
        mRlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads all three data sets. The spinner stops through the
                // isLoading observer in subscribeUI, not here.
                mHomeViewModel.getUserAPPFuns(mUser);
                alarmDataViewModel.getAlarmStatis(mUser.UserId);
                mHomeViewModel.getVehicleStatis(mUser.UserId);
            }
        });
        // Four columns for the status cells, with vertical scrolling also switched off.
        GridLayoutManager layoutManagerDevice = new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        RecyclerView rvDeviceList= (RecyclerView) view.findViewById(R.id.rv_device_list_s);
        mDeviceStateAdapter = new DeviceStateAdapter(getContext(), mVehicleStatisModels);
        rvDeviceList.setLayoutManager(layoutManagerDevice);
        rvDeviceList.setAdapter(mDeviceStateAdapter);
        mDeviceStateAdapter.setOnItemClickListener(new DeviceStateAdapter.OnItemClickListener() {
            @Override
            public void click(VehicleStatisModel model) {
                // Tapping a status cell opens the device list, filtered by that cell's RunStatus.
                openDeviceListPage(model.RunStatus);
            }
        });
        // Ties the refresh gesture to the alarm list's scroll position, so a downward swipe inside
        // the list is not taken as a refresh.
        mLvAlarmTypeList.setOnScrollListener(onScrollListener);

    }
    // Only allow pull-to-refresh while the alarm list is scrolled to its top
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            View firstView = view.getChildAt(firstVisibleItem);
            // Refresh is enabled only when item 0 is the first visible item and its view is
            // missing or sits at top 0. For example, once the list scrolls so that item 2 is
            // first, refresh is disabled and a downward swipe scrolls the list back instead.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mRlRefresh.setEnabled(true);
            } else {
                mRlRefresh.setEnabled(false);
            }
        }
    };

    /**
     * Dispatches on the shortcut's FC code; a code with no case, including the empty one, does
     * nothing. Each CC call passes the shortcut's FN as page_title, so the opened page shows the
     * tapped shortcut's name.
     */
    public void funClick(AppFunModel model) {
        switch (model.FC) {
            case "GD":
                // Opens the shortcut editor with the current list; putParcelableArrayListExtra
                // requires AppFunModel to be Parcelable.
                Intent intent = new Intent(getContext(), ComFunEditActivity.class);
                intent.putParcelableArrayListExtra(NEW_FUN_LIST,mAppFunModels);
                startActivity(intent);
                break;
            case "YXGK":
                CC.obtainBuilder("component_statistics")
                        .cancelOnDestroyWith(this)
                        .addParam("page_title", model.FN)
                        .setActionName("statistics_open_run_situation")
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    Device of_device = (Device) result.getDataItem("map_key_selected_device");
                                    ((MainActivity) getActivity()).changeCurrentPage2Location(of_device);
                                }
                            }
                        });
                break;
            case "SBDW":
                CC.obtainBuilder("component_device")
                        .cancelOnDestroyWith(this)
                        .setActionName("device_open_device_location")
                        .addParam("page_title", model.FN)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    Device of_device = (Device) result.getDataItem("map_key_selected_device");
                                    ((MainActivity) getActivity()).changeCurrentPage2Location(of_device);


                                }

                            }
                        });
                break;
            // This case and LCTJ use call() with no result callback, so no device is returned and
            // the page is not switched afterwards.
            case "WLTJ":
                CC.obtainBuilder("component_fence")
                        .cancelOnDestroyWith(this)
                        .setActionName("fence_open_fence_statistics_list")
                        .addParam("page_title", model.FN)
                        .build()
                        .call();
                break;
            case "LCTJ":
                CC.obtainBuilder("component_statistics")
                        .cancelOnDestroyWith(this)
                        .setActionName("statistics_open_mileage_stastistics")
                        .addParam("page_title", model.FN)
                        .build()
                        .call();
                break;
            case "":
                break;

        }
    }

    private void subscribeUI() {

        // Prevents a second set of observers when the view is created again. The existing
        // observers read the adapter fields when they fire, so they reach the adapters that the
        // new initView built.
        if (mHomeViewModel != null) {
            return;
        }
        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository()))
                .get(HomeViewModel.class);
        // The loading flag drives the refresh spinner for every request made through this view
        // model.
        mHomeViewModel.getIsLoading().observe(this,new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {

                mRlRefresh.setRefreshing(aBoolean);
            }
        });
        // The LiveData returned by this first call is the one observed. The later calls in
        // onResume, onRefresh and refreshLoginUser discard their return value.
        mHomeViewModel.getUserAPPFuns(mUser).observe(this, new Observer<List<AppFunModel>>() {
            @Override
            public void onChanged(@Nullable List<AppFunModel> appFunModels) {
                    if(appFunModels!=null){
                    // Sorting uses AppFunModel's natural ordering, so the model must implement
                    // Comparable; a null list leaves the current shortcuts untouched.
                    Collections.sort(appFunModels);
                    mAppFunModels.clear();
                    mAppFunModels.addAll(appFunModels);
                    mFunctionAdapter.notifyDataSetChanged();
                    }

            }
        });

        mHomeViewModel.getVehicleStatis(mUser.UserId).observe(this, new Observer<List<VehicleStatisModel>>() {
            @Override
            public void onChanged(@Nullable List<VehicleStatisModel> vehicleStatisModels) {
               // Pick the display color for each run status
               for (VehicleStatisModel model:vehicleStatisModels){
                   // Each model's Color is set here, before the adapter reads it. A RunStatus
                   // value with no case keeps this starting color.
                   int color= Color.parseColor("#333333");
                   switch (model.RunStatus) {
                       case "1":
                           color = Color.parseColor("#08B810");
                           break;
                       case "2":
                           color = Color.parseColor("#3989FF");
                           break;
                       case "3":
                           color = Color.parseColor("#999999");
                           break;
                       case "4":
                           color = Color.parseColor("#29AB91");
                           break;
                       case "5":
                           color = Color.parseColor("#F39826");
                           break;
                       case "9":
                           color = Color.parseColor("#333333");
                           break;
                       case "10":
                           color = Color.parseColor("#FF5C5C");
                           break;
                   }
                    model.Color=color;
               }

                // The list is replaced only after every model has its color, so the adapter never
                // draws an uncolored cell.
                mVehicleStatisModels.clear();
                mVehicleStatisModels.addAll(vehicleStatisModels);
                mDeviceStateAdapter.notifyDataSetChanged();



            }
        });

        // Uses the same factory pattern with its own repository instance, scoped to this fragment.
        alarmDataViewModel = ViewModelProviders.of(this, new AlarmDataViewModel.Factory(new AppDataRepository()))
                .get(AlarmDataViewModel.class);
        alarmDataViewModel.getAlarmStatis(mUser.UserId).observe(this, new Observer<AlarmStatisticsModel>() {
            @Override
            public void onChanged(@Nullable AlarmStatisticsModel alarmStatisticsModel) {
                // Rows are replaced only when Code is 1 and Data is present. Otherwise the
                // previous alarm rows stay on screen.
                if(alarmStatisticsModel.Code==1&&alarmStatisticsModel.Data!=null){
                    mAlarmDateBeans.clear();
                    mAlarmDateBeans.addAll(alarmStatisticsModel.Data);
                    // total is a static field shared by all AlarmDateBean instances, so it is
                    // reset before summing. For example, counts 3, 5 and 2 leave it at 10.
                    AlarmStatisticsModel.AlarmDateBean.total=0;
                    for(AlarmStatisticsModel.AlarmDateBean b:mAlarmDateBeans){
                        AlarmStatisticsModel.AlarmDateBean.total+=b.Count;
                    }
                    mAlarmTypeAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        LogUtil.e("刷新用户信息，重新获取数据");
        // Either view model can still be null if this runs before subscribeUI, so each reload is
        // guarded separately.
        if (mHomeViewModel != null) {
            mHomeViewModel.getUserAPPFuns(mUser);
            mHomeViewModel.getVehicleStatis(mUser.UserId);
        }
        if (alarmDataViewModel != null) {
            alarmDataViewModel.getAlarmStatis(mUser.UserId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting) {
            // The request code 1586 is matched in onActivityResult to reload alarms after the
            // settings page returns.
            startActivityForResult(new Intent(getActivity(), AlarmMonitoringInfoSettingActivity.class),1586);
        }else if(v.getId() == R.id.tv_show_more_alram||v.getId() ==R.id.iv_more_alarm_type){
            startActivity(new Intent(getActivity(), AlarmMonitoringInfoActivity.class));

        }

    }

    /**
     * condition is the tapped cell's RunStatus, sent to the device list as device_key_condition.
     */
    private void openDeviceListPage(String condition) {
        LogUtil.e("condition " + condition);
        CC.obtainBuilder("component_device")
                .setActionName("device_open_device_list")
                .addParam("device_key_condition", condition)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            Device of_device = (Device) result.getDataItem("map_key_selected_device");
                            ((MainActivity) getActivity()).changeCurrentPage2Location(of_device);

                        }
                    }
                });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the alarm settings page reloads alarm statistics. Shortcuts
        // and vehicle statistics are left unchanged.
        if(requestCode==1586&&resultCode==Activity.RESULT_OK){
            alarmDataViewModel.getAlarmStatis(mUser.UserId);
        }
    }
}
