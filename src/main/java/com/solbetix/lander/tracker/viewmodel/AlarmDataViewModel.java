/*
 * Exposes alarm monitoring settings and alarm statistics to the UI by passing each request to an
 * AppDataRepository and returning the repository's LiveData unchanged. The repository comes in
 * through the nested Factory, so a ViewModelProvider must be given that factory to build this
 * class. Each call returns whatever LiveData the repository produces for those arguments.
 */
package com.solbetix.lander.tracker.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.solbetix.base.base.BaseModel;

import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;
import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;

public class AlarmDataViewModel extends ViewModel {

    /**
     * The only data source; every public method delegates here without caching or transforming the
     * result.
     */
    private AppDataRepository mAppDataRepository;

    public AlarmDataViewModel(AppDataRepository appDataRepository) {
        mAppDataRepository = appDataRepository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mAppDataRepository.getIsLoading();
    }

    public LiveData<AlarmDataModel> getAlarmMoniteringSettingList(int deviceId) {
        return mAppDataRepository.getAlarmMoniteringSettingList(deviceId);
    }

    public LiveData<BaseModel> saveAlarmMoniteringSetting(int deviceId, String alarmThresholdFactors) {
        return mAppDataRepository.saveAlarmMoniteringSetting(deviceId, alarmThresholdFactors);
    }

    /**
     * pageIndex and pageSize are passed through unchecked, so their valid range is whatever the
     * repository accepts.
     */
    public LiveData<AlarmStatisticsModel> getAlarmStatisticsList(int vehiId, int pageIndex, int pageSize) {
        return mAppDataRepository.getAlarmStatisticsList(vehiId, pageIndex, pageSize);
    }

    public LiveData<AlarmStatisticsModel> getAlarmStatis(int deviceId) {
        return mAppDataRepository.getAlarmStatis(deviceId);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private AppDataRepository mAppDataRepository;

        public Factory(AppDataRepository appDataRepository) {
            mAppDataRepository = appDataRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new AlarmDataViewModel(mAppDataRepository);
        }
    }
}
