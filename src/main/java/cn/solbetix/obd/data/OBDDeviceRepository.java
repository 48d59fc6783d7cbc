/*
 * Fetches OBD vehicle data from the server and exposes each result through a LiveData field that
 * the repository owns and returns again on every call. Each public method builds a request, sets
 * the shared loading flag to true, runs the request on the computation scheduler and handles the
 * reply on the main thread. There it clears the flag and sets the matching LiveData. Because
 * setValue is called at the start of each method, callers must be on the main thread. Overlapping
 * calls share one loading flag, so the first reply to arrive clears it while the others are still
 * pending.
 */
package cn.solbetix.obd.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.obd.data.remote.model.BrandModel;
import cn.solbetix.obd.data.remote.model.OBDDeviceInfoModel;
import cn.solbetix.obd.data.remote.model.OBDDeviceMilStatisticsModel;
import cn.solbetix.obd.data.remote.model.SecBrandModel;
import cn.solbetix.obd.data.remote.request.GetBrandListRequest;
import cn.solbetix.obd.data.remote.request.GetModelListRequest;
import cn.solbetix.obd.data.remote.request.OBDDeviceInfoRequest;
import cn.solbetix.obd.data.remote.request.OBDDeviceMilStatisticsRequest;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * OBD相关数据仓库
 */

public class OBDDeviceRepository {
    /**
     * A single flag for every request in this repository, not one per call.
     */
    MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    /**
     * Holds the whole BaseModel whatever its Code, so observers must check the code themselves.
     */
    MutableLiveData<BaseModel<OBDDeviceInfoModel>> obdDeviceInfo = new MutableLiveData<>();
    MutableLiveData<BaseModel<List<OBDDeviceMilStatisticsModel>>> obdDeviceMilStatistics = new MutableLiveData<>();

    /**
     * Untyped, because the reply is parsed by hand from a raw string in saveOBDCarInfo.
     */
    MutableLiveData<BaseModel> obdSaveCarInfo = new MutableLiveData<>();

    /**
     * Both list fields hold only Data, and only from replies whose Code is 1.
     */
    MutableLiveData<List<BrandModel>> mBrandModelLiveData = new MutableLiveData<>();
    MutableLiveData<List<SecBrandModel>> mSecBrandModelLiveData = new MutableLiveData<>();


    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    /**
     * 获取设备信息
     */
    public LiveData<BaseModel<OBDDeviceInfoModel>> getOBDDeviceInfo(long imei) {
        OBDDeviceInfoRequest request = new OBDDeviceInfoRequest();
        // The IMEI is sent as its decimal string, so 860000000000001L becomes "860000000000001".
        request.addParams("IMEI", String.valueOf(imei));
        mIsLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<OBDDeviceInfoModel>>() {
                    @Override
                    public void accept(BaseModel<OBDDeviceInfoModel> result) throws Exception {
                        mIsLoading.setValue(false);
                        // Set whatever the reply's Code is, unlike the brand and model lists,
                        // which filter on Code.
                        obdDeviceInfo.setValue(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure no value is posted, so observers see no error.
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return obdDeviceInfo;
    }

    public LiveData<BaseModel<List<OBDDeviceMilStatisticsModel>>> getOBDDeviceMilStatisticsInfo(long imei) {
        OBDDeviceMilStatisticsRequest request = new OBDDeviceMilStatisticsRequest();
        request.addParams("IMEI", String.valueOf(imei));
        mIsLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<OBDDeviceMilStatisticsModel>>>() {
                    @Override
                    public void accept(BaseModel<List<OBDDeviceMilStatisticsModel>> result) throws Exception {
                        mIsLoading.setValue(false);
                        obdDeviceMilStatistics.setValue(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // As with device info, a failed request leaves the statistics LiveData at
                        // its previous value.
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return obdDeviceMilStatistics;

    }


    /**
     * saveString must already be a JSON body, because it is passed to addJsonParam unchanged. The
     * reply comes back as a raw string and is turned into a BaseModel here.
     */
    public LiveData<BaseModel> saveOBDCarInfo(String saveString) {
        StringRequest request = new StringRequest() {
            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            protected String getRequestDiscribe() {
                return "9.2 车辆设置";
            }

            @Override
            public String getUrl() {
                return "TerService/v1.0/Vehicle/VehicleSettings";
            }
        };

        // The JSON body has to be added before request() is called, since request() builds the
        // call from the parameters set so far.
        request.addJsonParam(saveString);
        mIsLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String back) throws Exception {
                        mIsLoading.setValue(false);

                        BaseModel baseModel;
                        // A reply that does not start with "{" is not parsed and becomes a new
                        // BaseModel with its default fields. For example, a plain-text reply "OK"
                        // yields a default model.
                        if (!back.startsWith("{")) {
                            baseModel = new BaseModel();
                        } else {
                            Gson gson = new Gson();
                            // Parsed into the raw BaseModel class, so any Data field is left as
                            // whatever Gson produces for an untyped value.
                            baseModel = gson.fromJson(back, BaseModel.class);

                        }
                        obdSaveCarInfo.setValue(baseModel);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        // Unlike the other methods, a failure here still posts a value. Code 0 is
                        // never the success code 1 checked elsewhere in this class, and Message
                        // carries the error text for observers.
                        BaseModel baseModel = new BaseModel();
                        baseModel.Code = 0;
                        baseModel.Message = throwable.getMessage();
                        obdSaveCarInfo.setValue(baseModel);
                    }
                });
        return obdSaveCarInfo;
    }

    /**
     * OBD获取品牌列表
     */
    public LiveData<List<BrandModel>> getBrandList() {
        GetBrandListRequest request = new GetBrandListRequest();
        mIsLoading.setValue(true);
        request.addParams("var", "1");
        // 10 * 24 * 60 * 60L evaluates to 864000, ten days counted in seconds. The long literal
        // keeps the product in long arithmetic.
        request.request(true, 10 * 24 * 60 * 60L).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<BrandModel>>>() {
                    @Override
                    public void accept(BaseModel<List<BrandModel>> result) throws Exception {
                        mIsLoading.setValue(false);
                        // Only Code 1 counts as success. Any other code is only logged, and the
                        // LiveData keeps its previous list.
                        if (result.Code == 1) {
                            mBrandModelLiveData.setValue(result.Data);
                        } else {
                            LogUtil.e(result.Message);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mBrandModelLiveData;
    }

    /**
     * 根据品牌id获取品牌型号列表
     */
    public LiveData<List<SecBrandModel>> getModelList(String brandId) {
        GetModelListRequest request = new GetModelListRequest();
        mIsLoading.setValue(true);
        // brandId is sent as given, so a null or empty id still goes out with the request.
        request.addParams("BrandId", brandId);
        request.addParams("var", "1");

        request.request(true, 10 * 24 * 60 * 60L).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<SecBrandModel>>>() {
                    @Override
                    public void accept(BaseModel<List<SecBrandModel>> result) throws Exception {
                        mIsLoading.setValue(false);
                        // Uses the same success rule as getBrandList: when Code is not 1,
                        // observers see no change.
                        if (result.Code == 1) {
                            mSecBrandModelLiveData.setValue(result.Data);
                        } else {
                            LogUtil.e(result.Message);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Returns the shared instance, so a second call with a different brand updates the same
        // LiveData that earlier observers are watching.
        return mSecBrandModelLiveData;
    }

}
