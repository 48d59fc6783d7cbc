/*
 * Shows a vertical list of per-district sign statistics fetched through a HomeViewModel and bound
 * to a SignStatisticsAdapter. onCreate builds the views first, so the adapter exists before the
 * item listener is set and before data arrives. The data observer clears and refills the one list
 * object that the adapter holds, adds a per-district total, and then tells the adapter to redraw.
 */
package com.solbetix.lander.tracker.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.adapter.SignStatisticsAdapter;
import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.DistrictsModel;
import com.solbetix.lander.tracker.interfaces.OnItemClickListener;
import com.solbetix.lander.tracker.viewmodel.AlarmDataViewModel;
import com.solbetix.lander.tracker.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

public class SignMonitoringInfoActivity extends BaseActivity {

    private int pageIndex = 1;
    private int pageSize = 10;
    private int userId;

    private RecyclerView mRecyclerView;
    private RefreshLayout mRefresh;

    private HeaderAndFooterWrapper mAdapter;
    private boolean isLoading;

    /**
     * The adapter is given this exact list in initView, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old contents.
     */
    private List<DistrictsModel> mSignDistrictList = new ArrayList<>();

    private AlarmDataViewModel mAlarmDataViewModel;
    private SignStatisticsAdapter mSignAdapter;
    private HomeViewModel mHomeViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_statistics_info);

        // initView must run before initListen and subscribeUI, because both of them use
        // mSignAdapter, which is created there.
        initView();
        addListener(R.id.rl_return);
        initListen();

        subscribeUI();
    }

    private void initListen() {
        mSignAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void setOnItemClickListener(int position) {
            }

            @Override
            public void setOnItemLongClickListener(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the return button registered through addListener in onCreate closes the screen;
        // clicks from any other id are ignored.
        if (v.getId()==R.id.rl_return)
            finish();
    }

    private void initView() {

        TextView textView = findViewById(R.id.tv_title);
        textView.setText(R.string.text_sign_china_map_statistics);

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        mRecyclerView.setHasFixedSize(true);
        mSignAdapter = new SignStatisticsAdapter(this,mSignDistrictList);
        mRecyclerView.setAdapter(mSignAdapter);

    }
    /**
     * This guard makes the observer register at most once per activity instance, even if
     * subscribeUI is called again.
     */
    private void subscribeUI() {
        // Update the list when the data changes
        if (mHomeViewModel != null) {
            return;
        }
        // The factory passes a repository into the ViewModel; ViewModelProviders keeps the same
        // ViewModel for this activity across configuration changes.
        HomeViewModel.Factory factory = new HomeViewModel.Factory(new AppDataRepository());
        mHomeViewModel = ViewModelProviders.of(this, factory)
                .get(HomeViewModel.class);

        // The request uses the signed-in user's AgentId and is observed with this activity as
        // lifecycle owner, so updates are delivered only while the screen is active.
        mHomeViewModel.getDistrictsList(mUser.AgentId, 100000).observe(this, new Observer<List<DistrictsModel>>() {

            @Override
            public void onChanged(List<DistrictsModel> districtsModels) {
                // The list is cleared and refilled on every change, an empty result included.
                mSignDistrictList.clear();
                if (districtsModels.size()>0){
                    for (DistrictsModel districtsModel:districtsModels){
                        // The total is the sum of five counters, written back into the model
                        // object so the adapter can read it; for example 3+0+2+1+4 gives
                        // TotalCount 10.
                        districtsModel.TotalCount = districtsModel.CoughCount+districtsModel.SBTCount+districtsModel.SHRCount+districtsModel.SBPCount+districtsModel.LBOCount;
                        mSignDistrictList.add(districtsModel);
                    }
                    LogUtil.e(mSignDistrictList.toString());
                }
                // The adapter is notified even for an empty result, so a cleared list is shown as
                // empty rather than keeping stale rows.
                mSignAdapter.notifyDataSetChanged();
            }
        });
    }
}
