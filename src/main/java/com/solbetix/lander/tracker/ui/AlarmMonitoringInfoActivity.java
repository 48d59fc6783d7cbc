/*
 * Shows the logged-in user's alarm statistics in a vertical list. onCreate reads the user id, then
 * builds the list and its AlarmStatisticsAdapter, then attaches the item listener, then subscribes
 * to AlarmDataViewModel. initListen must follow initView because it uses milAdapter. The view
 * model's loading flag shows or hides the shared loading dialog. The statistics request asks for
 * page pageIndex of pageSize rows. A successful reply is appended to mDataList, which the adapter
 * holds by reference, and the adapter is then refreshed. The back control rl_return finishes the
 * activity.
 */
package com.solbetix.lander.tracker.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.widget.refresh.HeaderAndFooterWrapper;
import cn.solbetix.base.widget.refresh.RefreshLayout;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.adapter.AlarmStatisticsAdapter;
import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;
import com.solbetix.lander.tracker.interfaces.OnItemClickListener;
import com.solbetix.lander.tracker.viewmodel.AlarmDataViewModel;

import java.util.ArrayList;
import java.util.List;

public class AlarmMonitoringInfoActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private int userId;
    private AlarmStatisticsAdapter milAdapter;
    /**
     * The adapter receives this exact list instance, so the list must be changed in place (addAll,
     * clear) and never reassigned, or the adapter would keep showing the old one.
     */
    private List<AlarmStatisticsModel.AlarmDateBean> mDataList = new ArrayList<>();
    private HeaderAndFooterWrapper mAdapter;

    private RefreshLayout mRefresh;
    private int pageIndex = 1;
    private int pageSize = 10;
    private AlarmDataViewModel mAlarmDataViewModel;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_statistics_info);
        // The user id is read once here and used for every request this screen makes.
        userId = mUser.UserId;
        initView();
        // rl_return is registered so that its clicks reach onClick below.
        addListener(R.id.rl_return);
        initListen();
        subscribeUI();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.alarm_monitoring_info);
        mRecyclerView = findViewById(R.id.recyclerview);
        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        //设置Adapter
        mRecyclerView.setHasFixedSize(true);
        milAdapter = new AlarmStatisticsAdapter(this, mDataList);
        mRecyclerView.setAdapter(milAdapter);
    }

    private void subscribeUI() {
        ViewModelProvider.Factory factory = new AlarmDataViewModel.Factory(new AppDataRepository());
        mAlarmDataViewModel = ViewModelProviders.of(this, factory).get(AlarmDataViewModel.class);
        mAlarmDataViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                isLoading = aBoolean;
                if (isLoading) {
                    // The dialog is shown only when it is not already up, so overlapping loads do
                    // not show it twice.
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // The dialog is shown before the request is made, so it is up even before the first
        // loading value arrives.
        mLoadingDialog.show();
        // The observer is bound to this activity's lifecycle, so results are delivered only while
        // it is started and stop after it is destroyed.
        mAlarmDataViewModel.getAlarmStatisticsList(userId, pageIndex, pageSize).observe(this, new Observer<AlarmStatisticsModel>() {
            @Override
            public void onChanged(@Nullable AlarmStatisticsModel model) {
                // The dialog is dismissed whatever the reply code is.
                mLoadingDialog.dismiss();
                if (model.Code == 1) {
                    // Each successful emission appends rather than replaces. Two deliveries of 10
                    // rows would show 20.
                    mDataList.addAll(model.Data);
                    milAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initListen() {
        milAdapter.setItemClickListener(new OnItemClickListener() {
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
        // rl_return is the only view with an action here.
        switch (v.getId()) {
            case R.id.rl_return:
                finish();
                break;
            default:
                break;

        }
    }
}
