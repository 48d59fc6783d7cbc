/*
 * Each call fires a network request and publishes the parsed reply on a LiveData the repository
 * owns. A shared loading flag is true while a request runs. Requests run on the computation
 * scheduler and replies are handled on the main thread, where setValue is allowed. Each call
 * returns its LiveData at once, before any reply arrives. getDate publishes whatever model
 * arrives, while getSignList drops replies without Data. A thrown error in either only clears the
 * loading flag and logs.
 */
package cn.solbetix.shouhu.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.shouhu.bean.StatisticSignBean;
import cn.solbetix.shouhu.data.remote.DateRequest;
import cn.solbetix.shouhu.data.remote.SignListRequest;
import cn.solbetix.shouhu.data.remote.request.DateModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * 守护数据: track days and vital sign curves. Each query has one LiveData that every call
 * returns, so a screen observes it once and sees each later result.
 */
public class ShouHuRepository {

    /**
     * Created once with the repository and never replaced, so an observer attached after an
     * earlier call still sees later results.
     */
    private MutableLiveData<BaseModel<List<DateModel>>> mDateList = new MutableLiveData<>();
    private MutableLiveData<BaseModel<List<StatisticSignBean>>> mSignList = new MutableLiveData<>();
    /**
     * Shared by both queries: set true before a request and false when it answers or fails.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    /**
     * Days with tracks; the map holds "IMEI". Must be called on the main thread.
     */
    public LiveData<BaseModel<List<DateModel>>> getDate(Map<String, String> map) {
        DateRequest request = new DateRequest();
        request.addParams(map);
        // Unlike postValue, setValue must run on the main thread, hence the calling rule.
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<DateModel>>>() {
                    @Override
                    public void accept(BaseModel<List<DateModel>> model) throws Exception {
                        mIsLoading.setValue(false);
                        mDateList.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDateList;
    }

    /**
     * One day ("yyyyMMdd") of the given fields of a device. A failed reply (no Data) is not
     * published, so the screen keeps what it shows.
     */
    public LiveData<BaseModel<List<StatisticSignBean>>> getSignList(String fields, String imei, String date) {
        SignListRequest request = new SignListRequest();
        request.addParams("IMEI", imei);
        request.addParams("Tag", "0");
        request.addParams("Date", date);
        request.addParams("Fields", fields);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticSignBean>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticSignBean>> model) throws Exception {
                        mIsLoading.setValue(false);
                        // A reply without Data has its Message logged; a null reply logs "null".
                        if (model == null || model.Data == null) {
                            LogUtil.e(model == null ? "null" : model.Message);
                            return;
                        }
                        mSignList.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mSignList;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }
}
