/*
 * Thin ViewModel over FenceRepository, built through its Factory so that it gets the repository.
 * The fence list and loading state come straight from the repository. The statistics call first
 * packs its arguments into the string map the repository sends.
 */
package cn.solbetix.fence.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.bean.DeviceFence;
import cn.solbetix.fence.data.FenceRepository;
import cn.solbetix.fence.data.remote.model.FenceStatisticsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fence list and fence statistics for the fence screens. The repository hands back the same
 * LiveData on every call, so a screen observes each once and later calls reach that observer.
 */
public class FenceListViewModel extends ViewModel {

    /**
     * Set once by the constructor; every getter reads from it.
     */
    private FenceRepository mFenceRepository;

    public FenceListViewModel(FenceRepository repository) {
        mFenceRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mFenceRepository.getIsLoading();
    }

    public LiveData<List<DeviceFence>> getFenceList(String imei) {
        return mFenceRepository.getFenceList(imei);
    }

    /**
     * One page of the user's devices with their fence counts; terName filters by device name
     * ("" for all).
     */
    public LiveData<FenceStatisticsModel> getFenceStatisticsList(int userId, int pageIndex, int pageSize, String terName) {
        // Keys are the request's parameter names and every value is sent as a string, e.g.
        // pageIndex 2 becomes "2".
        Map<String, String> params = new HashMap<>();
        params.put("UserId", String.valueOf(userId));
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));
        params.put("TerName", terName);
        return mFenceRepository.getFenceStatisticsList(params);
    }

    public static class Factory implements ViewModelProvider.Factory {
        private FenceRepository mRepository;

        public Factory(FenceRepository repository) {
            mRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Returns a FenceListViewModel for any modelClass through an unchecked cast, so the
            // factory is for this ViewModel only.
            return (T) new FenceListViewModel(mRepository);
        }
    }
}
