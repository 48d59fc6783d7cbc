/*
 * Loads fence data for the fence screens and publishes it through LiveData: the fence list for one
 * IMEI, and the fence statistics for a parameter map. Each getter starts a request on the
 * computation scheduler and delivers the result on the main thread. Each getter also returns the
 * same LiveData instance on every call, so observers from an earlier call receive later results
 * too. One isLoading value is shared by both loads: each load sets it true when it starts and
 * false on success or error.
 */
package cn.solbetix.fence.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.DeviceFence;
import cn.solbetix.base.bean.MRegionModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.fence.data.remote.FenceStatisticsRequest;
import cn.solbetix.fence.data.remote.GetFenceListByTerIdRequest;
import cn.solbetix.fence.data.remote.model.FenceStatisticsModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FenceRepository {

    /**
     * These are written with setValue, so the getters and the result callbacks must run on the
     * main thread.
     */
    MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    MutableLiveData<List<DeviceFence>> mFenceListModelMutableLiveData = new MutableLiveData<>();
    MutableLiveData<FenceStatisticsModel> mFenceStatisticsModelMutableLiveData = new MutableLiveData<>();

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public MutableLiveData<List<DeviceFence>> getFenceList(String imei) {
        GetFenceListByTerIdRequest fenceListByTerIdRequest = new GetFenceListByTerIdRequest();
        fenceListByTerIdRequest.addParams("IMEI", imei);
        fenceListByTerIdRequest.addParams("MapType",MultilingualUtil.getMapType()+"");

        // Loading is set before the request, so observers see it at once. It is cleared in both
        // the success callback and the error callback.
        isLoading.setValue(true);
        fenceListByTerIdRequest.request().
                subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<DeviceFence>>>() {
                    @Override
                    public void accept(BaseModel<List<DeviceFence>> listBaseModel) throws Exception {
                        isLoading.setValue(false);
                        // Any Code other than 1 only clears loading, and the list LiveData keeps
                        // its previous value.
                        if(listBaseModel.Code == 1){
                            if (listBaseModel.Data == null) {
                                // A successful reply without Data is published as an empty list
                                // instead of leaving the LiveData unchanged.
                                mFenceListModelMutableLiveData.setValue(new ArrayList<DeviceFence>
                                        ());
                                return;
                            }
                            for (DeviceFence deviceFence : listBaseModel.Data) {
                                // MRegion arrives as a JSON string. Parsing it here into MRegionS
                                // gives FenceListAdapter the Center coordinates it geocodes.
                                deviceFence.MRegionS = new Gson().fromJson(deviceFence.MRegion,
                                        MRegionModel.class);
                            }
                            mFenceListModelMutableLiveData.setValue(listBaseModel.Data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mFenceListModelMutableLiveData;
    }


    public LiveData<FenceStatisticsModel> getFenceStatisticsList(Map<String, String> params){
        FenceStatisticsRequest request = new FenceStatisticsRequest();
        request.addParams(params);
        isLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FenceStatisticsModel>() {
                    @Override
                    public void accept(FenceStatisticsModel model) throws Exception {
                        isLoading.setValue(false);
                        // The model is published as received, with no check of a success code.
                        mFenceStatisticsModelMutableLiveData.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        // On error, only loading is cleared and the message logged, so the
                        // statistics LiveData keeps its last value.
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mFenceStatisticsModelMutableLiveData;
    }
}
