/*
 * Exposes OBD device data to the UI as LiveData by forwarding each call to the single repository
 * given at construction, so the view model keeps no data of its own. Loading state is read from
 * that repository as well. The nested factory holds the repository so a ViewModelProvider can
 * build this view model, which has no no-argument constructor.
 */
package cn.solbetix.obd.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.obd.data.OBDDeviceRepository;
import cn.solbetix.obd.data.remote.model.BrandModel;
import cn.solbetix.obd.data.remote.model.OBDDeviceInfoModel;
import cn.solbetix.obd.data.remote.model.OBDDeviceMilStatisticsModel;
import cn.solbetix.obd.data.remote.model.SecBrandModel;

import java.util.List;

public class OBDDeviceInfoViewModel extends ViewModel {

    private OBDDeviceRepository mOBDDeviceRepository;

    public OBDDeviceInfoViewModel(OBDDeviceRepository OBDDeviceRepository){
        this.mOBDDeviceRepository = OBDDeviceRepository;
    }

    public LiveData<Boolean> getIsLoading(){
        return mOBDDeviceRepository.getIsLoading();
    }

    public LiveData<BaseModel<OBDDeviceInfoModel>> getOBDDeviceInfo(long obdDeviceId) {
        return mOBDDeviceRepository.getOBDDeviceInfo(obdDeviceId);
    }

    public LiveData<BaseModel<List<OBDDeviceMilStatisticsModel>>> getOBDDeviceMilStatisticsInfo(long startTime) {
        return mOBDDeviceRepository.getOBDDeviceMilStatisticsInfo(startTime);
    }

    public LiveData<BaseModel> saveOBDCarInfo(String carInfo) {
        return mOBDDeviceRepository.saveOBDCarInfo(carInfo);
    }

    public LiveData<List<BrandModel>> getBrandList() {
        return mOBDDeviceRepository.getBrandList();
    }

    /**
     * The numeric brand id is passed on as its decimal string, so 12 becomes "12".
     */
    public LiveData<List<SecBrandModel>> getModelList(int brand_id) {
        return mOBDDeviceRepository.getModelList(String.valueOf(brand_id));
    }


    /**
     * Hand an instance to ViewModelProvider so the repository reaches the view model's
     * constructor.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private OBDDeviceRepository mOBDDeviceRepository;

        public Factory(OBDDeviceRepository OBDDeviceRepository) {
            mOBDDeviceRepository = OBDDeviceRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked, so callers should request OBDDeviceInfoViewModel for the
            // unchecked cast to hold.
            return (T) new OBDDeviceInfoViewModel(mOBDDeviceRepository);
        }
    }
}
