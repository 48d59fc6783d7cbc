/*
 * Turns screen arguments into string-keyed request maps, hands them to a MapRepository, and
 * returns the repository's LiveData unchanged for the UI to observe. The nested Factory passes its
 * one repository into every instance it creates.
 */
package cn.solbetix.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.model.DateModel;
import cn.solbetix.map.data.remote.model.RouteModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateViewModel extends ViewModel {

    private MapRepository mMapRepository;

    public DateViewModel(MapRepository repository) {
        mMapRepository = repository;
    }

    /**
     * Each call builds a new map whose only entry is the IMEI under key "IMEI", and returns
     * whatever LiveData the repository gives for it.
     */
    public LiveData<BaseModel<List<DateModel>>> getDate(String imei) {
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", imei);
        return mMapRepository.getDate(params);
    }

    /**
     * Every number is sent as decimal text, so page 2 becomes "2"; startTime goes in exactly as
     * given.
     */
    public LiveData<BaseModel<List<RouteModel>>> getRouteList(int page, int pageSize, long imei, int mapType, long travelId, String startTime, int year, int month, int day) {
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", imei + "");
        params.put("MapType", mapType + "");
        params.put("TravelId", travelId + "");
        params.put("StartTime", startTime);
        params.put("Year", String.valueOf(year));
        params.put("Month", String.valueOf(month));
        params.put("Day", String.valueOf(day));
        params.put("PageIndex", String.valueOf(page));
        params.put("PageSize", String.valueOf(pageSize));
        return mMapRepository.getRouteList(params);
    }

    /**
     * The loading flag comes from the repository, not from this instance.
     */
    public LiveData<Boolean> getIsLoading() {
        return mMapRepository.getIsLoading();
    }

    /**
     * 写帮助类
     */
    public static class Factory implements ViewModelProvider.Factory {

        private MapRepository mMapRepository;

        public Factory(MapRepository repository) {
            mMapRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Builds a DateViewModel around the factory's repository whatever class is requested.
            return (T) new DateViewModel(mMapRepository);
        }
    }
}
