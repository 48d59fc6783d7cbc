/*
 * Gives a device detail screen the device operations of DeviceRepository: reading device info by
 * IMEI, fetching installation pictures, saving device and car data, and uploading or deleting the
 * device head image and pictures. Methods that take numeric ids first build a string parameter map
 * or string id. The others hand their arguments straight to the repository. Each call returns the
 * repository's LiveData for the caller to observe, and the Factory passes the one repository into
 * each new instance.
 */
package cn.solbetix.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;
import cn.solbetix.device.data.remote.model.InstallPicModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息ViewModel
 *
 */
public class DeviceInfoViewModel extends ViewModel {
    private DeviceRepository mDeviceRepository;

    public DeviceInfoViewModel(DeviceRepository mDeviceRepository) {
        this.mDeviceRepository = mDeviceRepository;
    }


    public LiveData<BaseModel<DeviceInfoModel>> getDeviceInfo(long iMEI){
        Map<String, String> params = new HashMap<>();
        // The IMEI goes out as a decimal string, for example 12345L becomes "12345".
        params.put("IMEI", Long.toString(iMEI));
        return mDeviceRepository.getDeviceInfo(params);
    }


    public LiveData<InstallPicModel> getDevicePic(long devID){
        Map<String, String> params = new HashMap<>();
        // This request names the device id terid rather than IMEI, unlike getDeviceInfo.
        params.put("terid", Long.toString(devID));
        params.put("key", "YOUR_API_KEY");
        return mDeviceRepository.getDevicePic(params);
    }

    public LiveData<BaseModel> saveDeviceInfo(DeviceInfoModel deviceInfoModel, String account){

        return mDeviceRepository.saveDeviceInfo(deviceInfoModel, account);
    }

    public LiveData<BaseModel> saveCarInfo(DeviceInfoModel deviceInfoModel, String account){
        return mDeviceRepository.saveCarInfo(deviceInfoModel, account);
    }

    public LiveData<BaseModel> uploadDeviceHead(Map<String, String> params){
        return mDeviceRepository.uploadDeviceHead(params);
    }

    public LiveData<BaseModel> deleteDeviceHead(long devID){
        // The long id is converted to its decimal string before it reaches the repository.
        return mDeviceRepository.deleteDeviceHead(Long.toString(devID));
    }


    public LiveData<BaseModel> uploadDevicePic(Map<String, String> params){
        return mDeviceRepository.uploadDevicePic(params);
    }

    public LiveData<BaseModel> uploadDevicePic2(Map<String, String> params){
        return mDeviceRepository.uploadDevicePic2(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mDeviceRepository.getIsLoading();
    }


    public static class Factory implements ViewModelProvider.Factory{
        private DeviceRepository mDeviceRepository;

        public Factory(DeviceRepository deviceRepository) {
            mDeviceRepository = deviceRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored and a DeviceInfoViewModel is always returned, so only request
            // this class through this factory.
            return (T) new DeviceInfoViewModel(mDeviceRepository);
        }
    }
}
