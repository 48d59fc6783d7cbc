/*
 * Turns route and mileage queries into string maps keyed by the request field names. It hands each
 * map to the repository and returns that repository's LiveData untouched. The loading flag is read
 * from the same repository, and the nested factory supplies the repository when the view model is
 * created.
 */
package cn.solbetix.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.statistics.data.StatisticsRepository;
import cn.solbetix.statistics.data.remote.model.MileageModel;
import cn.solbetix.statistics.data.remote.model.MileageStatisticsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteViewModel extends ViewModel{

    private StatisticsRepository mMapRepository;

    public RouteViewModel (StatisticsRepository repository){
        mMapRepository = repository;
    }

    /**
     *
     * @param userId 账号的id
     * @param pageIndex 分页的页数
     * @param pageSize 分页的每页数量
     * @param terName 车辆名称
     * @param orderBy 排序方式
     * @param ascDesc 升序或降序
     */
    public LiveData<MileageStatisticsModel> getMileageStatisticsList(int userId, int pageIndex, int pageSize,
                                                                     String terName, String orderBy, String ascDesc){
        // Numbers become strings by concatenation with an empty string, so pageIndex 3 is sent as
        // "3". The three text arguments are stored as given, so a null name or sort field becomes
        // a null map value, which HashMap accepts.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", "" + userId);
        params.put("PageIndex", "" + pageIndex);
        params.put("PageSize", "" + pageSize);
        params.put("TerName", terName);
        params.put("OrderBy", orderBy);
        params.put("AscDesc", ascDesc);
        return mMapRepository.getMileageStatisticsList(params);
    }

    /**
     * 获取单日里程统计
     * @param imei 设备号
     * @param date 所查询的日期
     */
    public LiveData<List<MileageModel>> getOneDayMileage(long imei, String date) {
        Map<String , String> params = new HashMap<>();
        // The long device number is sent as its decimal text, for example 42 becomes "42".
        params.put("IMEI", String.valueOf(imei));
        params.put("Date", date);
        return mMapRepository.getOneDayMileage(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mMapRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private StatisticsRepository mMapRepository;

        public Factory(StatisticsRepository mMapRepository) {
            this.mMapRepository = mMapRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds a RouteViewModel, so this factory must only be
            // asked for that class.
            return (T)new RouteViewModel(mMapRepository);
        }
    }
}
