/*
 * ViewModel that turns screen inputs into repository calls for the recording list, recording
 * orders and device status, each returning LiveData that the screen observes. It keeps no state
 * beyond the repository, and isLoading passes through the repository's own loading flag. The
 * nested Factory is needed because the constructor takes an argument that the default provider
 * cannot supply.
 */
package cn.solbetix.record.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.record.data.RecordRepository;
import cn.solbetix.record.data.remote.model.PostRecordModel;
import cn.solbetix.record.data.remote.model.RecordListModel;
import cn.solbetix.record.data.remote.request.PostSoundRecordRequestModel;

import java.util.HashMap;
import java.util.Map;

public class RecordViewModel extends ViewModel {
    private RecordRepository mRecordRepository;

    public RecordViewModel(RecordRepository repository) {
       mRecordRepository = repository;
    }

    public LiveData<RecordListModel> getRecordList(long myIMEI, String startTime, String endTime, int PageIndex, int PageSize) {
        // Every value is sent as a string. For example, IMEI 860000000000001 with page 1 and size
        // 20 becomes "860000000000001", "1" and "20".
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", Long.toString(myIMEI));
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("PageIndex", String.valueOf(PageIndex));
        params.put("PageSize", String.valueOf(PageSize));
        return mRecordRepository.getRecordList(params);
    }

    public LiveData<PostRecordModel> postRecord(long IMEI, User user, int orderValue) {
        PostSoundRecordRequestModel requestModel = new PostSoundRecordRequestModel();
        requestModel.terId = IMEI;
        // user must not be null. Only its account name goes into the order, along with the device
        // IMEI, a fixed order code and the caller's value.
        requestModel.account = user.UserAccount;
        requestModel.orderCode = "VK1167";
        requestModel.orderValue = orderValue;
        return mRecordRepository.postRecord(requestModel);
    }

    public LiveData<BaseModel<Integer>> getRecordStatus(long IMEI) {
        return mRecordRepository.getRecordStatus(IMEI);
    }

    public LiveData<Boolean> isLoading() {
        return mRecordRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private RecordRepository mRepository;
        public Factory(RecordRepository repository) {
            mRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Always builds a RecordViewModel whatever class is requested, so the unchecked cast
            // holds only when modelClass is RecordViewModel.
            return (T) new RecordViewModel(mRepository);
        }
    }
}
