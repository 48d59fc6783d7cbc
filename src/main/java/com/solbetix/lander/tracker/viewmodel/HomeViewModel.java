/*
 * Backs the home screen with app function shortcuts, vehicle and alarm sign statistics, and
 * district lookups, all fetched through an AppDataRepository. Each method passes its arguments to
 * the repository method of the same name and returns the resulting LiveData, so observers see
 * whatever the repository emits, whenever it emits it. The nested Factory supplies the repository,
 * so this view model must be obtained through a ViewModelProvider using that factory.
 */
package com.solbetix.lander.tracker.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;

import com.solbetix.lander.tracker.data.AppDataRepository;
import com.solbetix.lander.tracker.data.remote.model.AppFunModel;
import com.solbetix.lander.tracker.data.remote.model.DistrictsModel;
import com.solbetix.lander.tracker.data.remote.model.SaveUserAPPFuns;
import com.solbetix.lander.tracker.data.remote.model.SignAlarmModel;
import com.solbetix.lander.tracker.data.remote.model.StatisticSignModel;
import com.solbetix.lander.tracker.data.remote.model.VehicleStatisModel;

import java.util.List;

public class HomeViewModel extends ViewModel {
    private AppDataRepository mAppDataRepository;

    public HomeViewModel(AppDataRepository appDataRepository) {
        mAppDataRepository = appDataRepository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mAppDataRepository.getIsLoading();
    }


    public LiveData<List<AppFunModel>> getUserAPPFuns(User user) {
        return mAppDataRepository.getUserAPPFuns(user);
    }

    public LiveData<List<AppFunModel>> getAllAPPFuns(int type) {
        return mAppDataRepository.getAllAPPFuns(type);
    }

    /**
     * The chosen shortcuts are sent as one SaveUserAPPFuns object, and the BaseModel emitted by
     * the repository is the only result the caller gets for the save.
     */
    public LiveData<BaseModel> saveUserAppFuns(SaveUserAPPFuns saveUserAPPFuns) {
        return mAppDataRepository.saveUserAppFuns(saveUserAPPFuns);
    }

    public LiveData<List<VehicleStatisModel>> getVehicleStatis(int groupId) {
        return mAppDataRepository.getVehicleStatis(groupId);
    }

    public LiveData<List<SignAlarmModel>> getSignStatis(int groupId) {
        return mAppDataRepository.getSignStatis(groupId);
    }

    /**
     * These filters travel as strings, including the vehicle group id, unlike the int group ids
     * taken by getVehicleStatis and getSignStatis.
     */
    public LiveData<List<StatisticSignModel>> getSignList(String alarmType, String alarmLabels, String carGroupId) {
        return mAppDataRepository.getSignList(alarmType, alarmLabels, carGroupId);
    }

    public LiveData<List<DistrictsModel>> getDistrictsList(int parentId, int level) {
        return mAppDataRepository.getDistrictsList(parentId, level);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private AppDataRepository mAppDataRepository;

        public Factory(AppDataRepository appDataRepository) {
            mAppDataRepository = appDataRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new HomeViewModel(mAppDataRepository);
        }
    }
}
