/*
 * Exposes the repository's battery query and loading flag to the UI, passing the device id and
 * time range straight through. The nested factory injects the repository, since the view model has
 * no no-argument constructor.
 */
package cn.solbetix.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.BatteryModel;

public class BatteryViewModel extends ViewModel {

    private StatisticsRepository mRepository;

    public BatteryViewModel(StatisticsRepository repository){
        this.mRepository = repository;

    }

    public LiveData<Boolean> isLoading(){
        return mRepository.isLoading();
    }

    public LiveData<BatteryModel> getBattery(String imei, String startTime, String endTime) {
        return mRepository.getBattery(imei, startTime, endTime);
    }

    public static class Factory implements ViewModelProvider.Factory{

        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            this.mRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so this factory must only be asked for a BatteryViewModel;
            // any other class fails at the caller's cast.
            return (T) new BatteryViewModel(mRepository);
        }
    }
}
