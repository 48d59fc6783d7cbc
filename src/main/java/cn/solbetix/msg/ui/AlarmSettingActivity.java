/*
 * Lets the user switch push subscriptions for each alarm type, taking them from the launch intent,
 * and sends them to the server only when the user leaves with a changed selection. initView puts
 * the intent's AlarmSettingModel subscriptions into the adapter's list and records a baseline
 * string of subscribed AmIds. The master checkbox rewrites every PushTag. finish rebuilds the same
 * string and, if it differs from the baseline, asks whether to save. saveSetting then posts the
 * whole model and closes the screen only on success.
 */
package cn.solbetix.msg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.base.widget.dialog.DialogSimple;
import cn.solbetix.msg.R;
import cn.solbetix.msg.adapter.MsgSetAdapter;
import cn.solbetix.msg.data.remote.GetAlarmSettingRequest;
import cn.solbetix.msg.data.remote.model.AlarmSettingModel;
import cn.solbetix.msg.data.remote.model.AlarmSubscriptionModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AlarmSettingActivity extends BaseActivity {

    /**
     * Filled by addAll from mAlarmSettingModel, so it holds the same objects that saveSetting
     * serializes; a PushTag changed through this list or the adapter ends up in the posted model.
     */
    private List<AlarmSubscriptionModel> mMsgSetModelList = new ArrayList<>();
    private MsgSetAdapter mMsgSetAdapter;
    private AlarmSettingModel mAlarmSettingModel;
    /**
     * Baseline taken in initView, for example "3,7," when the items with AmId 3 and 7 have PushTag
     * 1; finish compares against it to detect edits.
     */
    private String settingValueS = "";
    String settingValue = "";
    Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        initView();
        addListener(R.id.rl_return,R.id.cb_alarmsetting);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return){
            finish();
        }else if (id == R.id.cb_alarmsetting){
            // Checked turns on every subscription (PushTag 1) and unchecked turns all of them off,
            // overwriting any single-row choices; the adapter is then notified so each row
            // redraws.
            boolean ischeck = ((CheckBox)v).isChecked();
            int isCheck = ischeck?1:0;
            for (AlarmSubscriptionModel model : mMsgSetModelList){
                model.PushTag = isCheck;
            }
            mMsgSetAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.alarmsetting);
        RecyclerView msgSetLv = findViewById(R.id.rv_msg_set);
        msgSetLv.setLayoutManager(new LinearLayoutManager(this));
        mMsgSetAdapter = new MsgSetAdapter(this,mMsgSetModelList);
        msgSetLv.setAdapter(mMsgSetAdapter);
        CheckBox cb_alarmsetting = findViewById(R.id.cb_alarmsetting);
        Intent intent = getIntent();
        // The extra "alarm_setting" must hold an AlarmSettingModel whose AlarmSubscriptionModels
        // list is present, because the next line reads it directly.
        mAlarmSettingModel = (AlarmSettingModel) intent.getSerializableExtra("alarm_setting");
        mMsgSetModelList.addAll(mAlarmSettingModel.AlarmSubscriptionModels);
        // The master box starts checked as soon as one subscription has PushTag 1, not only when
        // all of them do.
        for (AlarmSubscriptionModel list: mMsgSetModelList){
            if (list.PushTag == 1){
                cb_alarmsetting.setChecked(true);
                break;
            }
        }
        mMsgSetAdapter.notifyDataSetChanged();
        // Built in list order with the same loop as finish, so an untouched selection gives an
        // identical string.
        StringBuilder stringBuilder = new StringBuilder();
        for (AlarmSubscriptionModel list: mMsgSetModelList){
            if (list.PushTag == 1){
                stringBuilder.append(list.AmId);
                stringBuilder.append(",");
            }
        }
        settingValueS = stringBuilder.toString();
    }

    @Override
    public void finish() {
        StringBuilder stringBuilder = new StringBuilder();
        for (AlarmSubscriptionModel list : mMsgSetModelList){
            if (list.PushTag == 1){
                stringBuilder.append(list.AmId);
                stringBuilder.append(",");
            }
        }
        settingValue = stringBuilder.toString();
        // Only the final subscribed set counts: switching an item off and back on gives the same
        // string and closes without a prompt.
        if (settingValue.equals(settingValueS)){
            super.finish();
        }else{
            new DialogSimple(this)
                    .setTitle(R.string.save_set_tip)
                    .setNegativeButton(null,new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Declining discards the edits; super.finish is called because
                            // this.finish would recompute the difference and show the dialog
                            // again.
                            AlarmSettingActivity.super.finish();
                        }
                    })
                    .setPositiveButton(null, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Accepting does not close here; saveSetting closes the screen only
                            // after the server reports success.
                            saveSetting();
                        }
                    }).setCanceledOnTouchOutside(false).show();
        }
    }

    private void saveSetting() {
        // Reuses the GetAlarmSettingRequest type with only the URL replaced by the
        // subscription-setting endpoint.
        GetAlarmSettingRequest setAlarmSettingRequest = new GetAlarmSettingRequest() {
            @Override
            public String getUrl() {
                return "AlarmService/v1.0/Alarm/SetAlarmSubscription";
            }
        };
        // Sets the current user's id as a string before the whole model, including the edited
        // PushTag values, is serialized to JSON.
        mAlarmSettingModel.UserId = mUser.UserId + "";
        setAlarmSettingRequest.addJsonParam(gson.toJson(mAlarmSettingModel));
        setAlarmSettingRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
            @Override
            public void accept(BaseModel baseModel) throws Exception {
                // Only Code 1 counts as success; any other code shows the server message and keeps
                // the screen open so the user can try again.
                if (baseModel.Code == 1){
                    ToastHelper.showToast(getResources().getString(R.string.toast_operation_success));
                    AlarmSettingActivity.super.finish();
                }else{
                    ToastHelper.showToast(getResources().getString(R.string.toast_operation_failure) +", "+baseModel.Message);
                    return;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Request errors are only logged; the dialog is gone and the activity stays open
                // with no toast.
                LogUtil.e(throwable.getMessage());
            }
        });
    }

}
