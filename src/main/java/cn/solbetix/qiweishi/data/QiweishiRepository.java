/*
 * Fetches a terminal's status by IMEI and exposes it, together with a loading flag, as LiveData.
 * GetTerStatus starts a GetTerStatusRequest off the main thread and writes the outcome back on the
 * main thread into fields held by this instance. Repeated calls, and every ViewModel sharing the
 * repository, therefore feed the same two LiveData objects.
 */
package cn.solbetix.qiweishi.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.AppExecutors;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.qiweishi.data.remote.GetTerStatusRequest;
import cn.solbetix.qiweishi.data.remote.model.GetTerStatusModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Package Name:cn.solbetix.qiweishi.data
 * Description: 获取数据模型
 */

public class QiweishiRepository {
    private static AppExecutors mExecutors;
    MutableLiveData<BaseModel<GetTerStatusModel>> getTerStatusLiveData = new MutableLiveData<>();

    MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    public QiweishiRepository() {
        mExecutors = new AppExecutors();
    }

    public LiveData<BaseModel<GetTerStatusModel>> GetTerStatus(final String IMEI) {
        final GetTerStatusRequest request = new GetTerStatusRequest();
        request.addParams("IMEI", IMEI);

        // setValue must run on the main thread, so GetTerStatus must be called from it.
        isLoading.setValue(true);

        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<GetTerStatusModel>>() {
                    @Override
                    public void accept(BaseModel<GetTerStatusModel> data) throws Exception {
                        isLoading.setValue(false);
                        // A null reply or missing Data leaves the status LiveData untouched, so
                        // observers keep the last value; loading has already been cleared by this
                        // point.
                        if (data == null || data.Data == null) {
                            return;
                        }
                        getTerStatusLiveData.setValue(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtil.e(e.getMessage());
                        isLoading.setValue(false);
                    }
                });

        // Returned before the reply arrives; the value appears later, once the callback runs.
        return getTerStatusLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

}
