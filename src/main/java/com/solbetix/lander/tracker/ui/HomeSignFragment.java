/*
 * Shows the home dashboard of sign alarms: a grid of counts per status, a list and ring chart of
 * the alarm types, and a province map of China highlighting regions that have alarms. subscribeUI
 * creates a HomeViewModel once and observes its loading flag, its sign statistics and its district
 * list; each observer rebuilds the shared lists and then notifies the adapters, the ring view or
 * the map. Pull-to-refresh, a user change, resuming and becoming visible again ask the view model
 * for data again. Leaving the page resets the map, and returning fetches the districts so the
 * highlights are drawn afresh.
 */
package com.solbetix.lander.tracker.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.ScreenUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.refresh.RefreshLayout;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.adapter.AlarmSignStatisticsAdapter;
import com.solbetix.lander.tracker.adapter.AlarmSignTypeAdapter;
import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.DistrictsModel;
import com.solbetix.lander.tracker.data.remote.model.SignAlarmModel;
import com.solbetix.lander.tracker.viewmodel.HomeViewModel;
import com.solbetix.lander.tracker.widget.AnnularChartView;
import com.wxy.chinamapview.model.ChinaMapModel;
import com.wxy.chinamapview.model.ProvinceModel;
import com.wxy.chinamapview.view.ChinaMapView;

import java.util.ArrayList;
import java.util.List;

public class HomeSignFragment extends BaseFragment implements View.OnClickListener {

    private RefreshLayout mRlRefresh;
    private HomeViewModel mHomeViewModel;
    private ListView mListView;
    private RecyclerView mSignStatictisRecyclerView;
    private AnnularChartView mRingView;
    /**
     * Backs the statistics grid adapter; it is refilled in place on each update, so the adapter
     * keeps the same list instance.
     */
    private List<SignAlarmModel> mSignAlarmModelList = new ArrayList<>();
    /**
     * Backs the alarm type list, and its counts feed the ring chart; it is a filtered copy of
     * mSignAlarmModelList.
     */
    private List<SignAlarmModel> mSignAlarmTypeList = new ArrayList<>();
    /**
     * One "ShowName/SignStatus/Count" entry per statistic, such as "name/16/5", passed to the
     * statistics component when a grid item is clicked.
     */
    private List<String> valueStrs = new ArrayList<>();
    private AlarmSignTypeAdapter alarmSignTypeAdapter;
    private AlarmSignStatisticsAdapter alarmSignStatisticsAdapter;
    private List<DistrictsModel> mSignDistrictList = new ArrayList<>();
    private ChinaMapModel chinaMapModel;
    /**
     * Ring chart palette, applied as a whole; the chart does not use the per-model Color set in
     * the observer.
     */
    private int[] colorsMark = {0xff4ECB73, 0xfff2637b, 0xfff2aa63, 0xff3AA1FF, 0xff36cbcb, 0xff973AFF, 0xffFBD437};
    /**
     * Per-status text colours chosen by index in the sign statistics observer; index 0 is the
     * fallback for statuses with no case.
     */
    private String[] colors = {"#333333", "#4ECB73", "#F2637B", "#F2AA63", "#3AA1FF", "#36CBCB", "#973AFF", "#FBD437"};
    private TextView mTvDetail;
    protected boolean isVisible;//fragment是否可见


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated and the views are bound before addListener and subscribeUI,
        // because both use the fields set in initView.
        View view = inflater.inflate(R.layout.fragment_sign_home, container, false);
        initView(view);
        addListener(view);
        subscribeUI();
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    private void initView(View view) {


        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.title_home);
        view.findViewById(R.id.rl_return).setVisibility(View.GONE);

        mListView = (ListView) view.findViewById(R.id.lv_alarm_type_list);
        mSignStatictisRecyclerView = (RecyclerView) view.findViewById(R.id.rv_sign_list);

        alarmSignTypeAdapter = new AlarmSignTypeAdapter(getContext(), mSignAlarmTypeList);
        mListView.setAdapter(alarmSignTypeAdapter);
        // Five columns, with vertical scrolling turned off so the grid does not scroll on its own
        // inside the page.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mSignStatictisRecyclerView.setLayoutManager(layoutManager);
        alarmSignStatisticsAdapter = new AlarmSignStatisticsAdapter(getContext(), mSignAlarmModelList);
        mSignStatictisRecyclerView.setAdapter(alarmSignStatisticsAdapter);


        mRingView = (AnnularChartView) view.findViewById(R.id.acv_sign);


        mRlRefresh = (RefreshLayout) view.findViewById(R.id.rl_refresh);
        mRlRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        mRlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The map is reset first so provinces with no alarms in the new data lose their
                // old highlight; the returned values of the two requests are not read here.
                mapView.setDefault();
                mHomeViewModel.getSignStatis(mUser.AgentId);
                mHomeViewModel.getDistrictsList(mUser.AgentId, 100000);
            }
        });

        mapView = (ChinaMapView) view.findViewById(R.id.map);
        // Keeps the map's model so the districts observer can change province colours and counts
        // on it directly.
        chinaMapModel =mapView.getChinaMapModel();
        mapView.setScaleMax(1);

        mTvDetail = (TextView) view.findViewById(R.id.tv_china_detail);


    }

    private void addListener(View view) {
        alarmSignStatisticsAdapter.setOnItemClickListener(new AlarmSignStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onClick(SignAlarmModel model) {
                // Until the first statistics arrive valueStrs is empty, so clicks are ignored.
                if (valueStrs.size() == 0)
                    return;
                CC.obtainBuilder("component_statistics")
                        .addParam("page_title", model.ShowName)
                        .addParam("value_str", valueStrs)
                        .addParam("type", model.SignStatus)
                        .cancelOnDestroyWith(HomeSignFragment.this)
                        .setActionName("statistics_open_sign_situation")
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                // On success the component returns a selected device, and the main
                                // activity switches to its location page with it.
                                if (result.isSuccess()) {
                                    Device device = (Device) result.getDataItem("map_key_selected_device");
                                    ((MainActivity) getActivity()).changeCurrentPage2Location
                                            (device);
                                }
                            }
                        });
            }
        });

        mapView.setOnProvinceClickLisener(new ChinaMapView.onProvinceClickLisener() {
            @Override
            public void onSelectProvince(ProvinceModel provinceModel) {
                // The toast showing "province:count" is offset 60 dp from its default position,
                // converted to pixels for this screen.
                int height = ScreenUtil.dip2px(getActivity(), 60.0F);
                ToastHelper.showToastYOffset(provinceModel.getName() + ":"+ provinceModel.getCount() , height);
            }
        });

        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignMonitoringInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void subscribeUI() {
        // Returns early when the view model already exists, so a second onCreateView does not
        // register a second set of observers.
        if (mHomeViewModel != null) return;
        mHomeViewModel = ViewModelProviders.of(this, new HomeViewModel.Factory(new AppDataRepository())).get(HomeViewModel.class);
        mHomeViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                mRlRefresh.setRefreshing(isLoading);
            }
        });
        mHomeViewModel.getSignStatis(mUser.AgentId).observe(this, new Observer<List<SignAlarmModel>>() {
            @Override
            public void onChanged(List<SignAlarmModel> signAlarmModels) {
                valueStrs.clear();
                for (SignAlarmModel model : signAlarmModels) {
                    // Statuses with no matching case keep this fallback; for example SignStatus 16
                    // becomes colors[4], "#3AA1FF", while 5 stays "#333333".
                    int color = Color.parseColor(colors[0]);
                    switch (model.SignStatus) {
                        case 0:
                            color = Color.parseColor(colors[0]);
                            break;
                        case 4:
                            color = Color.parseColor(colors[6]);
                            break;
                        case 8:
                        color = Color.parseColor(colors[7]);
                        break;
                        case 16:
                            color = Color.parseColor(colors[4]);
                            break;
                        case 32:
                            color = Color.parseColor(colors[3]);
                            break;
                        case 64:
                            color = Color.parseColor(colors[5]);
                            break;
                        case 128:
                            color = Color.parseColor(colors[2]);
                            break;
                        case 10000:
                            color = Color.parseColor(colors[1]);
                            break;
                        case 10001:
                            color = Color.parseColor(colors[2]);
                            break;
                    }
                    // The colour is written onto the model itself, so the grid adapter can read it
                    // from each item.
                    model.Color = color;
                    valueStrs.add(model.ShowName + "/" + model.SignStatus + "/" + model.Count);
                }

                // The grid gets every status, including 0 and 10001.
                mSignAlarmModelList.clear();
                mSignAlarmModelList.addAll(signAlarmModels);
                alarmSignStatisticsAdapter.notifyDataSetChanged();

                mSignAlarmTypeList.clear();
                for (SignAlarmModel model : mSignAlarmModelList) {
                    // Statuses 0 and 10001 are left out of the type list and the ring chart; for
                    // example statuses 0, 4 and 16 give a two-slice ring.
                    if (model.SignStatus == 0 || model.SignStatus == 10001)
                        continue;
                    mSignAlarmTypeList.add(model);
                }
                float[] data = new float[mSignAlarmTypeList.size()];
                for (int i = 0; i < mSignAlarmTypeList.size(); ++i) {
                    data[i] = mSignAlarmTypeList.get(i).Count;
                }
                alarmSignTypeAdapter.notifyDataSetChanged();
                mRingView.setColors(colorsMark);
                mRingView.setData(data);
            }
        });

        mHomeViewModel.getDistrictsList(mUser.AgentId, 100000).observe(this, new Observer<List<DistrictsModel>>() {
            @Override
            public void onChanged(List<DistrictsModel> districtsModels) {

                //先清空数据集
                mSignDistrictList.clear();
                // An empty result leaves the map as it was, without a redraw.
                if (districtsModels.size() > 0) {
                    for (DistrictsModel model : districtsModels) {
                        // A district's total is the sum of its five counts, and only districts
                        // whose total is above zero are highlighted.
                        model.TotalCount = model.CoughCount + model.SBTCount + model.SHRCount + model.SBPCount + model.LBOCount;
                        if (model.TotalCount > 0) {
                            mSignDistrictList.add(model);
                        }
                    }

                    for (DistrictsModel model : mSignDistrictList) {
                        for (ProvinceModel provinceModel : chinaMapModel.getProvinceslist()) {
                            // A district is matched to a province by comparing its DistrictId with
                            // the province id; provinces with no match keep their current colour
                            // and count.
                            if (model.DistrictId == provinceModel.getId()) {
                                provinceModel.setColor(ContextCompat.getColor(getContext(), R.color.sign_text_alarm_color));
                                provinceModel.setCount(model.TotalCount);
                            }

                        }
                    }
                    // One redraw after all provinces are updated, rather than one per province.
                    mapView.notifyDataChanged();
                }
            }
        });

    }

    private ChinaMapView mapView;


    @Override
    public void refreshLoginUser(User user) {
        super.refreshLoginUser(user);
        LogUtil.e("刷新用户信息，重新获取数据");
        // Before subscribeUI has run there is no view model, so nothing is requested yet.
        if (mHomeViewModel != null) {
            mapView.setDefault();
            mapView.notifyDataChanged();
            mHomeViewModel.getSignStatis(mUser.AgentId);
            mHomeViewModel.getDistrictsList(mUser.AgentId, 100000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cleared the map, so the regions are fetched again to colour it.
        mHomeViewModel.getDistrictsList(mUser.AgentId, 100000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets highlights when the fragment leaves so stale colours aren't shown on return;
        // onResume colours the map afresh.
        mapView.setDefault();
        mapView.notifyDataChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, which is why the view model and the map are
        // null-checked here.
        if (getUserVisibleHint()) {
            isVisible = true;
            // Leaving the page cleared the map; coming back colours it again.
            if (mHomeViewModel != null) {
                mHomeViewModel.getDistrictsList(mUser.AgentId, 100000);
            }
        } else {
            isVisible = false;
            if (mapView != null) {
                mapView.setDefault();
                mapView.notifyDataChanged();
            }
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        // Only forwards to the superclass.
        return super.getUserVisibleHint();
    }
}
