/*
 * Hosts a bottom sheet in which the user ticks which alarm types to monitor, then saves the
 * choice. initDialog must run first: it creates the sheet, its two-column grid and the adapter
 * over mDataList, which subscribeUI and initListen both use. subscribeUI loads the current
 * settings, fills the list and shows the sheet. It also prepares the saveSetting observer that the
 * confirm button attaches later. initListen maps checkbox taps onto each bean's IsCheck. On
 * confirm it sends the checked AMIds as one comma-separated string. Dismissing the sheet finishes
 * the activity, and a successful save returns RESULT_OK.
 */
package com.solbetix.lander.tracker.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.ScreenUtil;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.adapter.AlarmMonitoringInfoAdapter;
import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;
import com.solbetix.lander.tracker.interfaces.OnItemAlarmSettingClickListener;
import com.solbetix.lander.tracker.viewmodel.AlarmDataViewModel;

import java.util.ArrayList;
import java.util.List;

public class AlarmMonitoringInfoSettingActivity extends BaseActivity {

    private int userId;
    private RecyclerView mRecycleView;
    private AlarmMonitoringInfoAdapter adapter;
    private List<AlarmDataModel.AlarmDataBean> mDataList = new ArrayList<>();
    private BottomSheetDialog bottomSheetDialog;
    private View dialogView;
    private Button mBtnConfirm;
    private AlarmDataViewModel alarmDataViewModel;
    private boolean isLoading;
    private Observer<BaseModel> saveSetting;
    private StringBuilder strBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the width and is only
        // as tall as its content.
        this.getWindow().setLayout(-1, -2);
        //适配先设置语言
        MultilingualUtil.setLanguage(this);
        userId = mUser.UserId;
        initDialog();
        subscribeUI();
        initListen();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    private void initDialog() {
        bottomSheetDialog = new BottomSheetDialog(this);
        // The view is inflated with no parent, so its root layout params take effect only when it
        // becomes the sheet's content in subscribeUI.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_monitoring_info_setting, null);
        mRecycleView = dialogView.findViewById(R.id.mRecycleView);
        mBtnConfirm = dialogView.findViewById(R.id.mBtnConfirm);
        //创建GridLayoutManager实例
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mRecycleView.setLayoutManager(manager);
        // The adapter holds mDataList by reference; later clear and addAll calls change what it
        // shows.
        adapter = new AlarmMonitoringInfoAdapter(this, mDataList);
        mRecycleView.setAdapter(adapter);
    }

    private void initListen() {
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the sheet any way ends this host. The check skips finish when the
                // activity is already finishing, for example after a successful save.
                if (!isFinishing()) {
                    finish();
                }

            }
        });
        adapter.setOnItemClickListener(new OnItemAlarmSettingClickListener() {
            @Override
            public void setOnItemClickListener(int position, boolean isChecked) {
                // The tick is written straight into the bean as 1 or 0; the confirm handler later
                // reads these same beans.
                if (isChecked) {
                    mDataList.get(position).IsCheck = 1;
                } else {
                    mDataList.get(position).IsCheck = 0;
                }
            }

            @Override
            public void setOnItemLongClickListener(int position) {

            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are joined and the trailing comma is cut. For example, checked AMIds 3
                // and 7 give "3,7," and then "3,7". With none checked, lastIndexOf returns -1 and
                // an empty string is sent.
                strBuilder = new StringBuilder();
                for (AlarmDataModel.AlarmDataBean bean : mDataList) {
                    if (bean.IsCheck == 1) {
                        strBuilder.append(bean.AMId);
                        strBuilder.append(",");
                    }
                }
                int index = strBuilder.lastIndexOf(",");
                if (index > 0) {
                    strBuilder.delete(index, index + 1);
                }
                // Each tap makes a new save request and attaches saveSetting to its result.
                // saveSetting is created in subscribeUI, so it exists before any tap.
                alarmDataViewModel.saveAlarmMoniteringSetting(userId, strBuilder.toString()).observe(AlarmMonitoringInfoSettingActivity.this, saveSetting);
                // Outside taps cannot close the sheet while the save runs; saveSetting turns them
                // back on.
                bottomSheetDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    private void subscribeUI() {
        ViewModelProvider.Factory factory = new AlarmDataViewModel.Factory(new AppDataRepository());
        alarmDataViewModel = ViewModelProviders.of(this, factory).get(AlarmDataViewModel.class);
        alarmDataViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                isLoading = aBoolean;
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        alarmDataViewModel.getAlarmMoniteringSettingList(userId).observe(this, new Observer<AlarmDataModel>() {
            @Override
            public void onChanged(@Nullable AlarmDataModel model) {
                if (model.Code == 1) {
                    // The list is rebuilt and the sheet shown only if the sheet is not already up,
                    // so a second emission does not reset ticks the user is making.
                    if (bottomSheetDialog != null && !bottomSheetDialog.isShowing()) {
                        mDataList.clear();
                        mDataList.addAll(model.Data);
                        // Above 12 items, more than six rows in the two-column grid, the list is
                        // fixed at 200 dp tall and scrolls, rather than growing the sheet.
                        if (model.Data.size() > 12) {
                            ViewGroup.LayoutParams layoutParams = mRecycleView.getLayoutParams();
                            layoutParams.height = ScreenUtil.dip2px(AlarmMonitoringInfoSettingActivity.this, 200.0f);
                            mRecycleView.setLayoutParams(layoutParams);
                        }
                        adapter.notifyDataSetChanged();
                        // The content is set just before each show, so the sheet is built only
                        // once data is present.
                        bottomSheetDialog.setContentView(dialogView);
                        bottomSheetDialog.show();
                    }
                } else {
                    // Any reply code other than 1 closes the screen without showing the sheet.
                    finish();
                }

            }
        });
        saveSetting = new Observer<BaseModel>() {
            @Override
            public void onChanged(@Nullable BaseModel model) {
                mLoadingDialog.dismiss();
                // After any reply, outside taps can close the sheet again. Only code 1 closes the
                // screen with RESULT_OK; otherwise the sheet stays open for another try.
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                if (model.Code == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

}
