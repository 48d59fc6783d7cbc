/*
 * Packs the running-status query into a string map keyed by request field names and passes it to
 * the repository, returning the repository's LiveData as is. The loading flag is read from the
 * same repository. The nested factory provides the repository at creation.
 */
package cn.solbetix.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.RunningStatusModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunSituationViewModel extends ViewModel {

    private StatisticsRepository mMapRepository;

    public RunSituationViewModel(StatisticsRepository repository){
        mMapRepository = repository;
    }

    public LiveData<List<RunningStatusModel>> getRunningStatus(int userId, String terName, int queryTag,
                                                               String date, int pageIndex, int pageSize, int orderBy){
        Map<String, String> params = new HashMap<>();
        // Every integer argument, including the query tag and sort field, is sent as decimal text;
        // pageIndex 2 becomes "2". terName and date go in unchanged, and a null becomes a null map
        // value.
        params.put("UserId", String.valueOf(userId));
        params.put("TerName", terName);
        params.put("QueryTag", String.valueOf(queryTag));
        params.put("Date", date);
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));
        params.put("OrderBy", String.valueOf(orderBy));
        // The sort direction is not a parameter: every request sends the fixed value "1".
        params.put("AscDesc", "1");
        return mMapRepository.getRunningStatus(params);
    }

    public LiveData<Boolean> getIsLoading(){
        return mMapRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private StatisticsRepository mMapRepository;

        public Factory(StatisticsRepository repository){
            mMapRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked; the factory always returns a RunSituationViewModel, so
            // request only that class.
            return (T)new RunSituationViewModel(mMapRepository);
        }
    }
}
