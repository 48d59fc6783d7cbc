/*
 * Sends device-related network requests with RxJava and publishes each parsed result into a
 * MutableLiveData field, which the method also returns so callers can observe it. Each request is
 * subscribed on the computation scheduler and observed on the main thread, because setValue must
 * run on the main thread. Most calls set the shared isLoading flag to true before sending and back
 * to false on success or error. Every call of a method reuses the same LiveData instance, so
 * repeated calls push new values to the same observers. File uploads go through FileUpload
 * callbacks instead, and hop to the main thread through AppExecutors.
 */
package cn.solbetix.device.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.ExtraDataBean;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.FileUpload;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.AppExecutors;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.device.data.remote.AgentListRequest;
import cn.solbetix.device.data.remote.DeviceInfoRequest;
import cn.solbetix.device.data.remote.DeviceListRequest;
import cn.solbetix.device.data.remote.TerCountRequest;
import cn.solbetix.device.data.remote.model.AgentModel;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;
import cn.solbetix.device.data.remote.model.DeviceListModel;
import cn.solbetix.device.data.remote.model.InstallPicModel;
import cn.solbetix.device.data.remote.model.TerCountModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class DeviceRepository {
    /**
     * Each field below is the one LiveData for its kind of result. It is created once per
     * repository, and every call to the matching method returns this same instance.
     */
    MutableLiveData<DeviceListModel> deviceList = new MutableLiveData<>();
    MutableLiveData<BaseModel<TerCountModel>> terCount = new MutableLiveData<>();
    MutableLiveData<List<AgentModel>> agentList = new MutableLiveData<>();
    /**
     * A single flag rather than a counter, shared by the device list, agent list, device info,
     * save, delete and upload calls. It reflects whichever of these calls last set or cleared it.
     */
    MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    MutableLiveData<BaseModel<DeviceInfoModel>> deviceInfo = new MutableLiveData<>();
    MutableLiveData<BaseModel> saveDeviceInfo = new MutableLiveData<>();
    MutableLiveData<InstallPicModel> devicePic = new MutableLiveData<>();
    MutableLiveData<BaseModel> setDeviceIcon = new MutableLiveData<>();
    MutableLiveData<BaseModel> deleteDeviceHead = new MutableLiveData<>();
    MutableLiveData<BaseModel> upload = new MutableLiveData<>();
    /**
     * Static, so every instance shares it, and each new DeviceRepository replaces it. Only
     * upload() uses it, to post results to the main thread.
     */
    private static AppExecutors mExecutors;

    public DeviceRepository() {
        mExecutors = new AppExecutors();
    }

    /**
     * The json string is attached as the request body through addJsonParam. The parsed list is
     * published only when the response model is non-null.
     */
    public LiveData<DeviceListModel> getDeviceList(String json) {
        DeviceListRequest request = new DeviceListRequest();
        request.addJsonParam(json);
        isLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListModel>() {
                    @Override
                    public void accept(DeviceListModel model) throws Exception {
                        // The flag is cleared before the null checks, so a null response still
                        // ends the loading state even though deviceList is left unchanged.
                        isLoading.setValue(false);
                        if (model != null) {
                            if (model.Data != null) {
                                // For each device, the EI JSON text is parsed into a typed list,
                                // and its timestamps are rewritten in place before the model is
                                // published. Observers therefore only see the converted values.
                                for (Device d : model.Data.TerItems) {
                                    // The TypeToken keeps the generic List<ExtraDataBean> type at
                                    // runtime. A null EI leaves ExtraData null, because Gson
                                    // returns null for a null string.
                                    d.ExtraData = new Gson().fromJson(d.EI, new TypeToken<List<ExtraDataBean>>() {
                                    }.getType());
                                    // convert the first 19 characters ("yyyy-MM-dd HH:mm:ss") from UTC to local time
                                    if (d.LT != null && d.LT.length() >= 19) d.LT = TimeZoneUtil.GetGMTStrFromUTCStr(d.LT.replace("T", " ").substring(0, 19), "");
                                    // A timestamp shorter than 19 characters, or none (a device that
                                    // was never located), is left as it is. For example,
                                    // "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss" before it is converted.
                                    if (d.ST != null && d.ST.length() >= 19) d.ST = TimeZoneUtil.GetGMTStrFromUTCStr(d.ST.replace("T", " ").substring(0, 19), "");
                                    // LCT gets the same trimming and UTC-to-local conversion as LT
                                    // and ST.
                                    if (d.LCT != null && d.LCT.length() >= 19) d.LCT = TimeZoneUtil.GetGMTStrFromUTCStr(d.LCT.replace("T", " ").substring(0, 19), "");
                                }
                            }
                            deviceList.setValue(model);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        isLoading.setValue(false);
                    }
                });

        return deviceList;
    }

    /**
     * Does not touch isLoading. Only responses with Code == 1 reach terCount.
     */
    public LiveData<BaseModel<TerCountModel>> getTerCount(Map<String, String> params) {
        TerCountRequest request = new TerCountRequest();
        request.addParams(params);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<TerCountModel>>() {
                    @Override
                    public void accept(BaseModel<TerCountModel> model) throws Exception {
                        // A response with any other Code is dropped without logging, so observers
                        // keep the previous count.
                        if (model != null && model.Code == 1) {
                            terCount.setValue(model);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return terCount;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    /**
     * From params, only AgentId is sent as a request parameter. UserAccount is passed to request()
     * as an argument instead of as a parameter.
     */
    public LiveData<List<AgentModel>> getAgentList(Map<String, String> params) {
        AgentListRequest request = new AgentListRequest();
        request.addParams("AgentId", params.get("AgentId"));
        isLoading.setValue(true);
        // The account and AgentId values come from the caller's map. A missing key passes null
        // through to the request.
        request.request(true, params.get("UserAccount"), 30, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AgentModel>>() {
                    @Override
                    public void accept(List<AgentModel> list) throws Exception {
                        //agentList是LiveData
                        agentList.setValue(list);
                        // The list is published even if it is null or empty, and only then is
                        // loading cleared.
                        isLoading.setValue(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return agentList;
    }

    /**
     * Code == 1 publishes the model. Any other code only logs the server Message, so deviceInfo
     * keeps its old value.
     */
    public LiveData<BaseModel<DeviceInfoModel>> getDeviceInfo(Map<String, String> params) {
        DeviceInfoRequest request = new DeviceInfoRequest();
        request.addParams(params);
        isLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<DeviceInfoModel>>() {
                    @Override
                    public void accept(BaseModel<DeviceInfoModel> model) throws Exception {
                        isLoading.setValue(false);
                        if (model.Code == 1) {
                            deviceInfo.setValue(model);
                        } else {
                            LogUtil.e(model.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return deviceInfo;
    }

    /**
     * Builds a one-off StringRequest for a relative URL, then parses the raw JSON string into
     * InstallPicModel itself. It does not set isLoading.
     */
    public LiveData<InstallPicModel> getDevicePic(Map<String, String> params) {
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "待删除";
            }

            @Override
            public String getUrl() {
                return "api/SetupInfo/GetCatImg";
            }
        };
        request.addParams(params);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        // A fresh Gson instance parses the body. A null result is skipped, so
                        // devicePic keeps its earlier value.
                        InstallPicModel model = new Gson().fromJson(json, InstallPicModel.class);
                        if (model != null) {
                            devicePic.setValue(model);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return devicePic;
    }

    /**
     * Sends only the single attribute named by field, plus IMEI. The model supplies the value.
     */
    public LiveData<BaseModel> saveDeviceInfo(DeviceInfoModel mDeviceInfoModel, String field) {
        StringRequest request = new StringRequest() {
            @Override
            public int getHttpMethod() {
                // The HTTP method is overridden here, unlike the other StringRequests in this
                // class, which keep the default.
                return 1;
            }

            @Override
            protected String getRequestDiscribe() {
                return "4.4 编辑/新增围栏";
            }

            @Override
            public String getUrl() {
                return "TerService/v1.0/Ter/Modify";
            }
        };
        // "TN" is sent under the key TerName, while "Icon" and "TerMobile" use the field name
        // itself as the key. Any other field value adds no attribute, and only IMEI is sent.
        if ("TN".equals(field)) {
            request.addParams("TerName", mDeviceInfoModel.TN);
        } else if ("Icon".equals(field)) {
            request.addParams(field, mDeviceInfoModel.Icon);
        } else if ("TerMobile".equals(field)) {
            request.addParams(field, mDeviceInfoModel.TMB);
        }
        // Concatenating with "" turns II into its string form, whatever its declared type.
        request.addParams("IMEI", "" + mDeviceInfoModel.II);
        isLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        isLoading.setValue(false);
                        // The raw response is logged before parsing. The parsed model is then
                        // published without a null check.
                        LogUtil.e(s);
                        BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                        saveDeviceInfo.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return saveDeviceInfo;
    }

    /**
     * Edits one vehicle attribute, but the server also receives the related vehicle fields each
     * time. For example, field "VIN" sends VIN, PlateNo, CarrierId and IMEI, and "Contact" sends
     * Contact (from ORN), CarrierId, PlateNo, VIN and IMEI.
     */
    public LiveData<BaseModel> saveCarInfo(DeviceInfoModel mDeviceInfoModel, String field) {
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "4.11 编辑车辆基本信息";
            }

            @Override
            public String getUrl() {
                return "TerService/v1.0/Ter/ModifyCar";
            }
        };
        // Each branch puts the edited value under the field name first, then adds the companion
        // fields. An unrecognised field sends IMEI alone.
        if ("Contact".equals(field)) {
            request.addParams(field, mDeviceInfoModel.ORN);
            request.addParams("CarrierId", "" + mDeviceInfoModel.VID);
            request.addParams("PlateNo", mDeviceInfoModel.PN);
            request.addParams("VIN", mDeviceInfoModel.VIN);
        } else if ("Telphone".equals(field)) {
            request.addParams(field, mDeviceInfoModel.OP);
            request.addParams("CarrierId", "" + mDeviceInfoModel.VID);
            request.addParams("PlateNo", mDeviceInfoModel.PN);
            request.addParams("VIN", mDeviceInfoModel.VIN);
        } else if ("VIN".equals(field)) {
            request.addParams(field, mDeviceInfoModel.VIN);
            request.addParams("PlateNo", mDeviceInfoModel.PN);
            request.addParams("CarrierId", "" + mDeviceInfoModel.VID);
        } else if ("PlateNo".equals(field)) {
            request.addParams(field, mDeviceInfoModel.PN);
            request.addParams("VIN", mDeviceInfoModel.VIN);
            request.addParams("CarrierId", "" + mDeviceInfoModel.VID);
        } else if ("Remark".equals(field)) {
            request.addParams(field, mDeviceInfoModel.RK);
            request.addParams("PlateNo", mDeviceInfoModel.PN);
            request.addParams("VIN", mDeviceInfoModel.VIN);
            request.addParams("CarrierId", "" + mDeviceInfoModel.VID);
        }
        request.addParams("IMEI", "" + mDeviceInfoModel.II);
        isLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                        isLoading.setValue(false);
                        if (baseModel != null) {
                            // The result goes into setDeviceIcon, and this method returns that
                            // same LiveData.
                            setDeviceIcon.setValue(baseModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return setDeviceIcon;
    }

    /**
     * params is the IMEI string itself, sent as the only parameter.
     */
    public LiveData<BaseModel> deleteDeviceHead(String params) {
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "4.14 删除设备头像";
            }

            @Override
            public String getUrl() {
                return "TerService/v1.0/Ter/DeleteHead";
            }
        };
        request.addParams("IMEI", params);
        isLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel baseModel = new Gson().fromJson(s, BaseModel.class);
                        isLoading.setValue(false);
                        if (baseModel != null) {
                            deleteDeviceHead.setValue(baseModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return deleteDeviceHead;
    }

    /**
     * uploadDeviceHead, uploadDevicePic and uploadDevicePic2 differ only in URL and all return the
     * single upload LiveData. An observer of one therefore also receives results of the others.
     */
    public LiveData<BaseModel> uploadDeviceHead(Map<String, String> params) {
        upload("TerService/v1.0/Ter/UploadHead", params);
        return upload;
    }

    public LiveData<BaseModel> uploadDevicePic(Map<String, String> params) {
        upload("api/SetupInfo/UploadCatImg", params);
        return upload;
    }

    public LiveData<BaseModel> uploadDevicePic2(Map<String, String> params) {
        upload("api/SetupInfo/UploadCatImg2", params);
        return upload;
    }

    /**
     * Starts a FileUpload for url with the given params. The local variable named upload hides the
     * field, so the field is reached through DeviceRepository.this.
     */
    private void upload(String url, Map<String, String> params) {
        FileUpload upload = FileUpload.get(url);
        isLoading.setValue(true);
        upload.upload(params, new FileUpload.OnUploadListener() {
            // Progress updates are ignored, so isLoading is the only progress signal.
            @Override
            public void uploadProgress(int progress) {

            }

            @Override
            public void onUploadSuccess(String json) {
                // The body is parsed before switching threads. baseModel is final so the Runnable
                // can capture it.
                final BaseModel baseModel = new Gson().fromJson(json, BaseModel.class);
                // The listener callbacks give no thread guarantee here, so both the flag and the
                // result are set inside a main-thread Runnable, as setValue requires.
                mExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        isLoading.setValue(false);
                        if (baseModel != null) {
                            DeviceRepository.this.upload.setValue(baseModel);
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(String errorMSG) {
                // On failure only the flag is cleared. errorMSG is not logged or published, and
                // the upload LiveData keeps its previous value.
                mExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        isLoading.setValue(false);
                    }
                });
            }
        });
    }
}
