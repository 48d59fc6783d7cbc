/*
 * Exposes ShouHuRepository calls to the UI as LiveData, and the nested Factory supplies the
 * repository to the constructor when a ViewModelProvider creates the instance.
 */
package cn.solbetix.shouhu.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.shouhu.bean.StatisticSignBean;
import cn.solbetix.shouhu.data.ShouHuRepository;
import cn.solbetix.shouhu.data.remote.request.DateModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateViewModel extends ViewModel {

    private ShouHuRepository mShouHuRepository;

    public DateViewModel(ShouHuRepository shouHuRepository) {
        this.mShouHuRepository = shouHuRepository;
    }


    /**
     * Wraps the id in a parameter map under the key "IMEI" before handing it to the repository.
     */
    public LiveData<BaseModel<List<DateModel>>> getDate(String imId) {
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", imId);
        return mShouHuRepository.getDate(params);
    }

    /**
     * The three strings are passed through unchanged.
     */
    public LiveData<BaseModel<List<StatisticSignBean>>> getSignList(String params, String begin, String end) {
        return mShouHuRepository.getSignList(params, begin, end);
    }

    /**
     * Returns the repository's loading flag, so every caller sees the same state.
     */
    public LiveData<Boolean> getIsLoading() {
        return mShouHuRepository.getIsLoading();
    }


    public static class Factory implements ViewModelProvider.Factory {
        private ShouHuRepository mShouHuRepository;

        public Factory(ShouHuRepository shouHuRepository) {
            this.mShouHuRepository = shouHuRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // A DateViewModel is built for any requested class; the cast to T is unchecked.
            return (T) new DateViewModel(mShouHuRepository);
        }

    }


}
