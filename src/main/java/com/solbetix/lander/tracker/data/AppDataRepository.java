/*
 * Fetches and saves alarm settings, statistics, app-function lists and district lists through
 * request objects, and publishes each reply into a MutableLiveData field that the method returns.
 * Every call builds a fresh request, runs it with subscribeOn(Schedulers.computation()) and
 * delivers the result through observeOn on the main thread, where setValue must run. Repeated
 * calls return the same LiveData, so an observer sees each later reply, and getUserAPPFuns and
 * getAllAPPFuns share mAppFuns. All requests share mIsLoading: three set it true before sending,
 * eight clear it on reply or error, and three leave it alone.
 */
package com.solbetix.lander.tracker.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;

import com.google.gson.Gson;
import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;
import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;
import com.solbetix.lander.tracker.data.remote.model.AppFunModel;
import com.solbetix.lander.tracker.data.remote.model.DistrictsModel;
import com.solbetix.lander.tracker.data.remote.model.SaveUserAPPFuns;
import com.solbetix.lander.tracker.data.remote.model.SignAlarmModel;
import com.solbetix.lander.tracker.data.remote.model.StatisticSignModel;
import com.solbetix.lander.tracker.data.remote.model.VehicleStatisModel;
import com.solbetix.lander.tracker.data.remote.request.AlarmMoniteringSettingListRequest;
import com.solbetix.lander.tracker.data.remote.request.AlarmStatisRequest;
import com.solbetix.lander.tracker.data.remote.request.AlarmStatisticsListRequest;
import com.solbetix.lander.tracker.data.remote.request.AllAPPFunsRequest;
import com.solbetix.lander.tracker.data.remote.request.DistrictsListRequest;
import com.solbetix.lander.tracker.data.remote.request.SaveUserAPPFunsRequest;
import com.solbetix.lander.tracker.data.remote.request.SignStatisRequest;
import com.solbetix.lander.tracker.data.remote.request.StatisVitalSignListRequest;
import com.solbetix.lander.tracker.data.remote.request.UserAPPFunsRequest;
import com.solbetix.lander.tracker.data.remote.request.VehicleStatisRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AppDataRepository {

    /**
     * None of these fields is reassigned here, so an observer attached to a returned LiveData
     * keeps receiving the values of later calls.
     */
    private MutableLiveData<AlarmDataModel> mAlarmDataModelLiveData = new MutableLiveData<>();
    /**
     * A single flag, not a count. Overlapping requests share it, and the first one to finish sets
     * it false while the others are still running.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    private MutableLiveData<BaseModel> mSaveAlarmMoniteringSeting = new MutableLiveData<>();
    private MutableLiveData<AlarmStatisticsModel> mGetAlarmStatisticsListData = new MutableLiveData<>();
    private MutableLiveData<AlarmStatisticsModel> mGetAlarmStatis = new MutableLiveData<>();
    private MutableLiveData<List<AppFunModel>> mAppFuns = new MutableLiveData<>();
    private MutableLiveData<BaseModel> mSaveResult = new MutableLiveData<>();
    private MutableLiveData<List<VehicleStatisModel>> mVehicleStatis = new MutableLiveData<>();
    private MutableLiveData<List<SignAlarmModel>> mSignStatis = new MutableLiveData<>();
    private MutableLiveData<List<StatisticSignModel>> mSignList = new MutableLiveData<>();
    private MutableLiveData<List<DistrictsModel>> mDistrictsList = new MutableLiveData<>();

    public AppDataRepository() {
    }

    /**
     * Exposes the shared flag as LiveData, so callers can observe it but not set it.
     */
    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    /**
     * 获取告警配置
     *
     * @param userId
     * @return
     */
    public LiveData<AlarmDataModel> getAlarmMoniteringSettingList(int userId) {
        // Only UserId is sent. A reply replaces the LiveData value, while an error is only logged
        // and the previous value stays.
        AlarmMoniteringSettingListRequest alarmMoniteringSettingListRequest = new AlarmMoniteringSettingListRequest();
        alarmMoniteringSettingListRequest.addParams("UserId",userId+"");
        mIsLoading.setValue(true);
        // observeOn comes before subscribeOn here, but RxJava applies subscribeOn wherever it
        // sits, so the request still runs on the computation pool and results still arrive on the
        // main thread.
        alarmMoniteringSettingListRequest.request()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<AlarmDataModel>() {
                    @Override
                    public void accept(AlarmDataModel alarmDataModel) throws Exception {
                        mIsLoading.setValue(false);
                        mAlarmDataModelLiveData.setValue(alarmDataModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Returned at once, before the reply arrives. The new value appears later on the main
        // thread, so an observer attached now may first see the value from an earlier call.
        return mAlarmDataModelLiveData;
    }

    /**
     * 保存告警配置
     *
     * @param userId
     * @return
     */
    public LiveData<BaseModel> saveAlarmMoniteringSetting(int userId, final String ids) {
        // The request is defined inline: getUrl gives the endpoint path, getRequestDiscribe gives
        // a label, and the reply arrives as a raw String that is parsed below.
        StringRequest saveAlarmMoniteringSettingListRequest = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "8.8 保存告警配置";
            }

            @Override
            public String getUrl() {
                return "StatisService/v1.0/Statis/SaveAlarmCfg";
            }
        };
        saveAlarmMoniteringSettingListRequest.addParams("UserId",userId+"");
        // ids is passed through unchanged as AlarmIdString, in whatever format the caller built
        // it.
        saveAlarmMoniteringSettingListRequest.addParams("AlarmIdString",ids);
        mIsLoading.setValue(true);
        saveAlarmMoniteringSettingListRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String jsonBean) throws Exception {
                        mIsLoading.setValue(false);
                        // If Gson cannot parse the text, the exception thrown here ends the stream
                        // and the error consumer logs it, by which time mIsLoading is already
                        // false. An empty reply parses to null, which is then published.
                        BaseModel bean = new Gson().fromJson(jsonBean,BaseModel.class);
                        mSaveAlarmMoniteringSeting.setValue(bean);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mSaveAlarmMoniteringSeting;
    }

    /**
     * 统计用户下的告警数量
     *
     * @param userId
     * @param Fields
     * @param Tag
     * @return
     */
    public LiveData<AlarmStatisticsModel> getAlarmStatisticsList(int userId, int Fields, int Tag) {
        AlarmStatisticsListRequest alarmStatisticsListRequest = new AlarmStatisticsListRequest();
        // Only UserId is sent. The loading flag is not touched, and a failure leaves the LiveData
        // unchanged.
        alarmStatisticsListRequest.addParams("UserId",String.valueOf(userId));
        alarmStatisticsListRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmStatisticsModel>() {
                    @Override
                    public void accept(AlarmStatisticsModel alarmStatisticsModel) throws Exception {
                        mGetAlarmStatisticsListData.setValue(alarmStatisticsModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
        return mGetAlarmStatisticsListData;
    }


    /**
     * 统计用户下的告警数量
     *
     * @param userId
     * @return
     */
    public LiveData<AlarmStatisticsModel> getAlarmStatis(int userId) {
        // Sends UserId just as getAlarmStatisticsList does, but publishes into its own field
        // mGetAlarmStatis, so the two results never overwrite each other.
        AlarmStatisRequest alarmStatisRequest = new AlarmStatisRequest();
        alarmStatisRequest.addParams("UserId",String.valueOf(userId));
        mIsLoading.setValue(true);
        alarmStatisRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmStatisticsModel>() {
                    @Override
                    public void accept(AlarmStatisticsModel alarmStatisticsModel) throws Exception {
                        mIsLoading.setValue(false);
                        mGetAlarmStatis.setValue(alarmStatisticsModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mGetAlarmStatis;
    }

    /**
     * 获取用户配置的功能模块
     *
     * @param user
     * @return
     */
    public LiveData<List<AppFunModel>> getUserAPPFuns(User user) {
        UserAPPFunsRequest userAPPFunsRequest = new UserAPPFunsRequest();
        // user must be non-null: its UserId is the parameter, and its UserAccount is passed to
        // request(true, ...).
        userAPPFunsRequest.addParams("UserId", String.valueOf(user.UserId));
        // Unlike getAlarmStatis, this method does not set mIsLoading to true; both consumers only
        // set it back to false.
        userAPPFunsRequest.request(true, user.UserAccount).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<AppFunModel>>>() {
            @Override
            public void accept(BaseModel<List<AppFunModel>> listBaseModel) throws Exception {
                mIsLoading.setValue(false);
                // Only Code 1 publishes Data. Any other code still clears the loading flag but
                // leaves mAppFuns holding its previous list; for example, a reply with Code 0
                // keeps whatever getAllAPPFuns last set.
                if (listBaseModel.Code == 1) {
                    mAppFuns.setValue(listBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        // This is the same LiveData that getAllAPPFuns returns.
        return mAppFuns;
    }

    /**
     * 全部的功能模块
     *
     * @param userId
     * @return
     */
    public LiveData<List<AppFunModel>> getAllAPPFuns(int userId) {
        AllAPPFunsRequest allAPPFunsRequest = new AllAPPFunsRequest();
        allAPPFunsRequest.addParams("UserId", String.valueOf(userId));
        // Publishes into mAppFuns, like getUserAPPFuns, so an observer of either method's LiveData
        // also receives the other's result.
        allAPPFunsRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<AppFunModel>>>() {
            @Override
            public void accept(BaseModel<List<AppFunModel>> listBaseModel) throws Exception {
                mIsLoading.setValue(false);
                if (listBaseModel.Code == 1) {
                    mAppFuns.setValue(listBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return mAppFuns;
    }

    /**
     * 保存用户配置的功能模块
     *
     * @param saveUserAPPFuns
     * @return
     */
    public LiveData<BaseModel> saveUserAppFuns(SaveUserAPPFuns saveUserAPPFuns) {
        SaveUserAPPFunsRequest allAPPFunsRequest = new SaveUserAPPFunsRequest();
        // The whole SaveUserAPPFuns object is sent as one JSON body rather than as separate
        // params. The reply is published whatever its Code, so callers must check it.
        allAPPFunsRequest.addJsonParam(new Gson().toJson(saveUserAPPFuns));
        allAPPFunsRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel>() {
            @Override
            public void accept(BaseModel baseModel) throws Exception {
                mIsLoading.setValue(false);
                mSaveResult.setValue(baseModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return mSaveResult;
    }

    /**
     * 车辆统计
     *
     * @param userId
     * @return
     */
    public LiveData<List<VehicleStatisModel>> getVehicleStatis(int userId) {
        VehicleStatisRequest allAPPFunsRequest = new VehicleStatisRequest();
        allAPPFunsRequest.addParams("UserId", String.valueOf(userId));
        // Follows the same pattern as getAllAPPFuns: UserId is sent, and only a Code 1 reply
        // publishes its Data, here into mVehicleStatis.
        allAPPFunsRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<VehicleStatisModel>>>() {
            @Override
            public void accept(BaseModel<List<VehicleStatisModel>> listBaseModel) throws Exception {
                mIsLoading.setValue(false);
                if (listBaseModel.Code == 1) {
                    mVehicleStatis.setValue(listBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return mVehicleStatis;
    }

    /**
     * 体征告警统计
     *
     * @param userId
     * @return
     */
    public LiveData<List<SignAlarmModel>> getSignStatis(int userId) {
        SignStatisRequest signStatisRequest = new SignStatisRequest();
        // userId is sent under the key AgentId, not UserId.
        signStatisRequest.addParams("AgentId", String.valueOf(userId));
        signStatisRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<SignAlarmModel>>>() {
            @Override
            public void accept(BaseModel<List<SignAlarmModel>> listBaseModel) throws Exception {
                mIsLoading.setValue(false);
                if (listBaseModel.Code == 1) {
                    // A reply with any other Code leaves mSignStatis holding the list from the
                    // previous successful call.
                    mSignStatis.setValue(listBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mIsLoading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return mSignStatis;
    }

    /**
     * 体征统计列表
     *
     * @param fields
     * @param imei
     * @param date
     * @return
     */
    public LiveData<List<StatisticSignModel>> getSignList(String fields, String imei, String date) {
        StatisVitalSignListRequest signStatisRequest = new StatisVitalSignListRequest();
        // String.valueOf turns a null imei into the text "null", so the request is still sent. Tag
        // is always "0", and date and fields go out exactly as given.
        signStatisRequest.addParams("IMEI", String.valueOf(imei));
        signStatisRequest.addParams("Tag", "0");
        signStatisRequest.addParams("Date", date);
        signStatisRequest.addParams("Fields", fields);
        signStatisRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<StatisticSignModel>>>() {
            @Override
            public void accept(BaseModel<List<StatisticSignModel>> listBaseModel) throws Exception {
                // Only a good reply publishes its Data, as in the other list requests; a failed one
                // has none. mIsLoading is left untouched.
                if (listBaseModel != null && listBaseModel.Code == 1){
                    mSignList.setValue(listBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable.getMessage());
            }
        });
        // Returned before the reply arrives, and it keeps its old list if this request fails.
        return mSignList;
    }

    /**
     * 区域列表
     *
     * @param userId
     * @param districtId
     * @return
     */
    public LiveData<List<DistrictsModel>> getDistrictsList(int userId, int districtId) {
        DistrictsListRequest districtsListRequest = new DistrictsListRequest();
        // userId is sent as AgentId together with districtId. Like getSignList, this request
        // publishes only a good reply's Data and does not change the loading flag.
        districtsListRequest.addParams("AgentId", String.valueOf(userId));
        districtsListRequest.addParams("DistrictId", String.valueOf(districtId));
        districtsListRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<DistrictsModel>>>() {
            @Override
            public void accept(BaseModel<List<DistrictsModel>> listBaseModel) throws Exception {
                if (listBaseModel != null && listBaseModel.Code == 1){
                    mDistrictsList.setValue(listBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable.getMessage());
            }
        });
        // An observer keeps the previous district list until a Code 1 reply arrives.
        return mDistrictsList;
    }

}
