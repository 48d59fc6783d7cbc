/*
 * Fetches vehicle statistics from six remote endpoints and exposes each result as LiveData for the
 * UI. Each fetch method builds a new request object and fills in its parameters. It then raises
 * the shared loading flag and runs the request off the main thread. The result comes back on the
 * main thread, where the method lowers the flag and publishes the result. Each method returns the
 * same LiveData field on every call, so an observer attached once also receives the results of
 * later calls. The flag is set synchronously with setValue, so the fetch methods must be called on
 * the main thread.
 */
package cn.solbetix.statistics.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.statistics.data.remote.GetBatteryStatisticsInfoRequest;
import cn.solbetix.statistics.data.remote.GetTrackCountRequest;
import cn.solbetix.statistics.data.remote.GetVitalSignListRequest;
import cn.solbetix.statistics.data.remote.MileageStatisticsRequest;
import cn.solbetix.statistics.data.remote.OneDayMileageByHourRequest;
import cn.solbetix.statistics.data.remote.TravelStatisByDwmRequest;
import cn.solbetix.statistics.data.remote.model.BatteryModel;
import cn.solbetix.statistics.data.remote.model.MileageModel;
import cn.solbetix.statistics.data.remote.model.MileageStatisticsModel;
import cn.solbetix.statistics.data.remote.model.RunningStatusModel;
import cn.solbetix.statistics.data.remote.model.SignListModel;
import cn.solbetix.statistics.data.remote.model.StatisticsModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class StatisticsRepository {

    //数据正在加载
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * Read-only view of the flag shared by all six fetch methods. Each method sets it true before
     * its request and false in both its success and error callbacks, so it goes false whenever any
     * request finishes.
     */
    public LiveData<Boolean> isLoading() {
        return loading;
    }

    /**
     * 8.17 单设备按时间查询日/月维度里程数据
     */
    private MutableLiveData<BaseModel<List<StatisticsModel>>> statisticsLiveData = new MutableLiveData<>();

    /**
     * Returns statisticsLiveData at once, before the response arrives, and the value is set later
     * on the main thread. The map's entries become the request parameters, so the caller supplies
     * the whole query.
     */
    public LiveData<BaseModel<List<StatisticsModel>>> getStatistics(Map<String, String> map) {
        GetTrackCountRequest getTrackCountRequest = new GetTrackCountRequest();
        loading.setValue(true);
        getTrackCountRequest.addParams(map);
        // computation() moves the subscription work off the main thread. observeOn(mainThread) is
        // required because both callbacks call setValue, which LiveData only permits on the main
        // thread.
        getTrackCountRequest.request(true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticsModel>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticsModel>> listModel) throws Exception {
                        loading.setValue(false);
                        // The whole BaseModel is published without checking Code, so observers
                        // must check Code themselves.
                        statisticsLiveData.setValue(listModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the flag is cleared and the message logged, but
                        // statisticsLiveData keeps its previous value, so observers see no new
                        // data.
                        loading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return statisticsLiveData;
    }

    /**
     * 单设备电量统计信息
     **/

    private MutableLiveData<BatteryModel> batteryLiveData = new MutableLiveData<>();

    /**
     * Unlike the map-based methods, this one sets its four query parameters by name, and the time
     * strings are sent exactly as given.
     */
    public LiveData<BatteryModel> getBattery(String terId, String startTime, String endTime) {
        GetBatteryStatisticsInfoRequest getBatteryStatisticsInfoRequest = new GetBatteryStatisticsInfoRequest();
        getBatteryStatisticsInfoRequest.addParams("terId", terId);
        getBatteryStatisticsInfoRequest.addParams("key", "YOUR_API_KEY");
        getBatteryStatisticsInfoRequest.addParams("startTime", startTime);
        getBatteryStatisticsInfoRequest.addParams("endTime", endTime);
        loading.setValue(true);
        getBatteryStatisticsInfoRequest.request(true, 30L, false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BatteryModel>() {
                    @Override
                    public void accept(BatteryModel model) throws Exception {
                        loading.setValue(false);
                        // The BatteryModel is published as received, without checking its Code.
                        batteryLiveData.setValue(model);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return batteryLiveData;
    }

    /**
     * 8.10 ODO总里程统计
     **/


    private MutableLiveData<MileageStatisticsModel> mileageStatisticsLiveData = new MutableLiveData<>();

    /**
     * Follows the same flow as getStatistics. The response type here is MileageStatisticsModel
     * itself rather than a BaseModel wrapper, and it too is published without a Code check.
     */
    public LiveData<MileageStatisticsModel> getMileageStatisticsList(Map<String, String> map) {
        MileageStatisticsRequest mileageStatisticsRequest = new MileageStatisticsRequest();
        mileageStatisticsRequest.addParams(map);
        loading.setValue(true);
        mileageStatisticsRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MileageStatisticsModel>() {
            @Override
            public void accept(MileageStatisticsModel mileageStatisticsModel) throws Exception {
                loading.setValue(false);
                mileageStatisticsLiveData.setValue(mileageStatisticsModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });

        return mileageStatisticsLiveData;
    }


    /**
     * 按小时统计一天里程
     **/

    private MutableLiveData<List<MileageModel>> oneDayMileageLiveData = new MutableLiveData<>();

    /**
     * Unwraps the response and publishes only its Data list, not the wrapper.
     */
    public LiveData<List<MileageModel>> getOneDayMileage(Map<String, String> map) {
        OneDayMileageByHourRequest oneDayMileageByHourRequest = new OneDayMileageByHourRequest();
        oneDayMileageByHourRequest.addParams(map);
        loading.setValue(true);
        oneDayMileageByHourRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<MileageModel>>>() {
            @Override
            public void accept(BaseModel<List<MileageModel>> listBaseModel) throws Exception {
                loading.setValue(false);
                // Only Code 1 publishes anything. For example, a response with Code 0 and a
                // message clears the loading flag but leaves oneDayMileageLiveData unchanged, so
                // observers get no update.
                if (listBaseModel.Code == 1) {
                    oneDayMileageLiveData.setValue(listBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });

        return oneDayMileageLiveData;
    }


    /**
     * 8.16 按日、周、月查询批量里程数据
     **/

    private MutableLiveData<List<RunningStatusModel>> runningStatusLiveData = new MutableLiveData<>();

    /**
     * Same unwrapping as getOneDayMileage: Data reaches runningStatusLiveData only when Code
     * equals 1.
     */
    public LiveData<List<RunningStatusModel>> getRunningStatus(Map<String, String> map) {
        TravelStatisByDwmRequest travelStatusRequest = new TravelStatisByDwmRequest();
        travelStatusRequest.addParams(map);
        loading.setValue(true);
        travelStatusRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<List<RunningStatusModel>>>() {
            @Override
            public void accept(BaseModel<List<RunningStatusModel>> listModel) throws Exception {
                loading.setValue(false);
                if (listModel.Code == 1) {
                    runningStatusLiveData.setValue(listModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return runningStatusLiveData;

    }

    /**
     * 8.23	代理商个人体征列表
     **/

    private MutableLiveData<SignListModel> signListLiveData = new MutableLiveData<>();

    /**
     * Publishes the SignListModel whole after a null check, without checking its Code.
     */
    public LiveData<SignListModel> getSignStatus(Map<String, String> map) {
        GetVitalSignListRequest getVitalSignListRequest = new GetVitalSignListRequest();
        getVitalSignListRequest.addParams(map);
        loading.setValue(true);
        getVitalSignListRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SignListModel>() {
            @Override
            public void accept(SignListModel signListModel) throws Exception {
                loading.setValue(false);
                if (null != signListModel) {
                    signListLiveData.setValue(signListModel);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return signListLiveData;
    }


}
