/*
 * Wraps the repository's statistics query. It puts the query type, device number and time range
 * into a string map keyed by request field names and returns the repository's LiveData untouched.
 * The loading flag is delegated to the same repository, and the nested factory passes that
 * repository in.
 */
package cn.solbetix.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.StatisticsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsViewModel extends ViewModel {

    private StatisticsRepository mRepository;

    public StatisticsViewModel(StatisticsRepository repository){
        mRepository = repository;
    }

    public LiveData<Boolean> isLoading(){
        return mRepository.isLoading();
    }

    public LiveData<BaseModel<List<StatisticsModel>>> getStatistics(String queryType, String imei, String startTime, String endTime) {
        // All four arguments are already strings and go in unchanged, so the caller chooses their
        // format; a null value is stored as null.
        Map<String, String> params = new HashMap<>();
        params.put("QueryType", queryType);
        params.put("IMEI", imei);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        return mRepository.getStatistics(params);
    }

    public static class Factory implements ViewModelProvider.Factory{

        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository){
            this.mRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so only a StatisticsViewModel should be requested here.
            return (T) new StatisticsViewModel(mRepository);
        }
    }
}
