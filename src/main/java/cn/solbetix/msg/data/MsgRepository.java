/*
 * Fetches alarm lists, alarm settings and alarm styles from the server, and keeps a local alarm
 * store, handing results to callers as LiveData. Each remote method builds a request, raises the
 * shared loading flag and runs the call on the computation scheduler. On the reply it clears the
 * flag and posts the accepted data into a LiveData field that is created once and returned on
 * every call, so observers keep one stream across refreshes. The local methods pass straight
 * through to the MsgDatabase instance picked either by the user id string or, for the IMEI
 * variants, by the IMEI written as a decimal string.
 */
package cn.solbetix.msg.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.msg.data.local.Alarm;
import cn.solbetix.msg.data.local.MsgDatabase;
import cn.solbetix.msg.data.remote.AlarmRequest;
import cn.solbetix.msg.data.remote.GetAlarmSettingRequest;
import cn.solbetix.msg.data.remote.GetAlarmStyleRequest;
import cn.solbetix.msg.data.remote.PagingByIMEIRequest;
import cn.solbetix.msg.data.remote.model.AlarmModel;
import cn.solbetix.msg.data.remote.model.AlarmSettingModel;
import cn.solbetix.msg.data.remote.model.AlarmStyleModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 报警消息数据仓库
 */

public class MsgRepository {
    /**
     * Created once and returned by every getAlarm call, so an observer attached after the first
     * call still receives later refreshes.
     */
    private MutableLiveData<List<Alarm>> mAlarmListLiveData
            = new MutableLiveData<>();
    /**
     * Filled only by getAlarmByIMEI, so device-scoped results never overwrite the user-wide list
     * held above.
     */
    private MutableLiveData<List<Alarm>> mDeviceAlarmListLiveData
            = new MutableLiveData<>();
    private MutableLiveData<AlarmSettingModel> mAlarmSettingLiveData
            = new MutableLiveData<>();
    private MutableLiveData<AlarmStyleModel> mAlarmStyleLiveData
            = new MutableLiveData<>();
    /**
     * One flag is shared by all four remote calls, so whichever reply arrives first sets it back
     * to false even while others are still running.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private Context mContext;
    /**
     * Set only by the User constructor; getAlarm and getAlarmSetting read it, so they need a
     * repository built that way.
     */
    private User mUser;
    private String mUserId;

    /**
     * The numeric id is turned into the database key by string concatenation, so a UserId of 7
     * keys the local store as "7".
     */
    public MsgRepository(Context context, User user) {
        mContext = context;
        mUserId = user.UserId + "";
        mUser = user;
    }

    /**
     * Leaves mUser unset, so this instance suits the local database methods and the calls that do
     * not read mUser.
     */
    public MsgRepository(Context context, String userId) {
        mContext = context;
        mUserId = userId;
    }

    /**
     * The returned LiveData is filled later and asynchronously, so it still holds the previous
     * list, or nothing, when this method returns.
     */
    public LiveData<List<Alarm>> getAlarm(Map<String, String> params) {
        AlarmRequest request = new AlarmRequest();
        // Writes UserId into the caller's map before it is copied into the request, so the map
        // passed in comes back holding that entry.
        params.put("UserId", mUser.UserId + "");
        request.addParams(params);
        // LiveData.setValue must run on the main thread, so this method must be called from there;
        // the reply handlers rely on the scheduler named mainThread for the same reason.
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmModel>() {
                    @Override
                    public void accept(AlarmModel alarmModel)
                            throws Exception {
                        mIsLoading.setValue(false);
                        // Unlike the other three calls, this one accepts a reply on a non-null
                        // Data alone and does not look at Code.
                        if (alarmModel.Data != null) {
                            mAlarmListLiveData.setValue(alarmModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        // On failure the message is only logged and the LiveData keeps whatever it
                        // held before, so observers see no change.
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mAlarmListLiveData;
    }

    /**
     * The request carries only the user id, taken from mUser as a string.
     */
    public LiveData<AlarmSettingModel> getAlarmSetting() {
        GetAlarmSettingRequest request = new GetAlarmSettingRequest();
        request.addParams("UserId", String.valueOf(mUser.UserId));
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<AlarmSettingModel>>() {
                    @Override
                    public void accept(
                            BaseModel<AlarmSettingModel> alarmSettingModelBaseModel)
                            throws Exception {
                        mIsLoading.setValue(false);
                        // Only Code 1 counts as success; any other code clears the loading flag
                        // but leaves the settings LiveData unchanged.
                        if (alarmSettingModelBaseModel.Code == 1) {
                            mAlarmSettingLiveData
                                    .setValue(alarmSettingModelBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mAlarmSettingLiveData;
    }

    public LiveData<AlarmStyleModel> getAlarmStyle(
            AlarmStyleModel alarmStyleModel) {
        GetAlarmStyleRequest request = new GetAlarmStyleRequest();
        // The whole model is sent as one JSON body, so every field Gson serialises, including
        // nulls it is set to keep, reaches the server.
        request.addJsonParam(new Gson().toJson(alarmStyleModel));
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<AlarmStyleModel>>() {
                    @Override
                    public void accept(
                            BaseModel<AlarmStyleModel> alarmStyleModelBaseModel)
                            throws Exception {
                        mIsLoading.setValue(false);
                        if (alarmStyleModelBaseModel.Code == 1) {
                            mAlarmStyleLiveData
                                    .setValue(alarmStyleModelBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mAlarmStyleLiveData;
    }

    /**
     * Exposed as read-only LiveData so callers can watch the flag but cannot change it.
     */
    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    /**
     * The params map goes to the request as given; no user id is added here, unlike getAlarm.
     */
    public LiveData<List<Alarm>> getAlarmByIMEI(Map<String, String> params) {
        PagingByIMEIRequest request = new PagingByIMEIRequest();
        request.addParams(params);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<Alarm>>>() {
                    @Override
                    public void accept(
                            BaseModel<List<Alarm>> result) throws Exception {
                        mIsLoading.setValue(false);
                        // With Code 1, Data is posted even when it is null, so observers must
                        // handle a null list.
                        if (result.Code == 1) {
                            mDeviceAlarmListLiveData.setValue(result.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDeviceAlarmListLiveData;
    }

    /**
     * These user-scoped methods all reach the same store, the one found with mUserId.
     */
    public void insertAlarms(List<Alarm> alarms) {
        MsgDatabase.getInstance(mContext, mUserId).insertAlarms(alarms);
    }

    public void delectAll(List<Alarm> alarms) {
        MsgDatabase.getInstance(mContext, mUserId).delectAll(alarms);
    }

    public void insertAlarm(Alarm alarm) {
        MsgDatabase.getInstance(mContext, mUserId).insertAlarm(alarm);
    }

    /**
     * Returns whatever the database layer hands back for the user-scoped store; this layer adds no
     * loading flag or threading.
     */
    public LiveData<List<Alarm>> queryAlarms() {
        return MsgDatabase.getInstance(mContext, mUserId).queryAlarms();
    }

    public void updateAlarmRead(List<Alarm> alarmList) {
        MsgDatabase.getInstance(mContext, mUserId)
                .updateAlarmRead(alarmList);
    }

    public void updateAlarmRead(Alarm alarm) {
        MsgDatabase.getInstance(mContext, mUserId).updateAlarmRead(alarm);
    }

    /**
     * The IMEI is turned into the database key with String.valueOf, so IMEI 42 selects the store
     * keyed "42", separate from the user-id store unless the two strings match.
     */
    public void insertAlarmsByIMEI(List<Alarm> alarms, long IMEI) {
        MsgDatabase.getInstance(mContext, String.valueOf(IMEI))
                .insertAlarms(alarms);
    }

    public LiveData<List<Alarm>> queryAlarmsByIMEI(long IMEI) {
        return MsgDatabase.getInstance(mContext, String.valueOf(IMEI))
                .queryAlarms();
    }

    public void updateAlarmReadByIMEI(List<Alarm> alarmList, long IMEI) {
        MsgDatabase.getInstance(mContext, String.valueOf(IMEI))
                .updateAlarmRead(alarmList);
    }

    public void updateAlarmReadByIMEI(Alarm alarm, long IMEI) {
        MsgDatabase.getInstance(mContext, String.valueOf(IMEI))
                .updateAlarmRead(alarm);
    }

    /**
     * Same removal as the single-argument delectAll, but against the IMEI-keyed store.
     */
    public void delectAll(List<Alarm> toDelectAlarmList,
            long IMEI) {
        MsgDatabase.getInstance(mContext, String.valueOf(IMEI))
                .delectAll(toDelectAlarmList);
    }
}
