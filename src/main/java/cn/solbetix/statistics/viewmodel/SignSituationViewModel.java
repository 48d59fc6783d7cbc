/*
 * Builds the sign-status query as a string map keyed by request field names, hands it to the
 * repository and returns the resulting LiveData directly. The loading flag comes from that same
 * repository, which the nested factory injects.
 */
package cn.solbetix.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.SignListModel;

import java.util.HashMap;
import java.util.Map;

public class SignSituationViewModel extends ViewModel {
    private StatisticsRepository mMapRepository;

    public SignSituationViewModel(StatisticsRepository repository){
        mMapRepository = repository;
    }

    public LiveData<SignListModel> getSignStatus(int agentId, int signsStatus, int date, int pageIndex, int pageSize,
                                                 String queryVal){
        Map<String, String> params = new HashMap<>();
        params.put("AgentId", String.valueOf(agentId));
        params.put("SignsStatus", String.valueOf(signsStatus));
        // The date arrives as an int and is sent as its decimal text, like the other numeric
        // fields; queryVal is the only text passed as given and may be null.
        params.put("Date", String.valueOf(date));
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));
        params.put("QueryVal", queryVal);
        return mMapRepository.getSignStatus(params);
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
            // Always builds a SignSituationViewModel whatever modelClass asks for, so the factory
            // suits only that class.
            return (T)new SignSituationViewModel(mMapRepository);
        }
    }
}
