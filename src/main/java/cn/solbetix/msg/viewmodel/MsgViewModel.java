/*
 * Exposes alarm lists, alarm style and settings to the UI as LiveData, handing all loading to a
 * MsgRepository given at construction. The alarm lookups turn their arguments into string-keyed
 * query maps that the repository receives. Style, settings and loading state pass straight
 * through. The nested Factory lets a ViewModelProvider build this view model with that repository,
 * since it has no no-argument constructor.
 */
package cn.solbetix.msg.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.msg.data.MsgRepository;
import cn.solbetix.msg.data.local.Alarm;
import cn.solbetix.msg.data.remote.model.AlarmSettingModel;
import cn.solbetix.msg.data.remote.model.AlarmStyleModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgViewModel extends ViewModel {
    /**
     * Set once in the constructor and used by every query method.
     */
    private MsgRepository mMsgRepository;

    public MsgViewModel(MsgRepository repository) {
        this.mMsgRepository = repository;
    }

    /**
     * Times and page size are sent as strings, so a PageSize of 20 goes in as "20" under
     * "pageSize".
     */
    public LiveData<List<Alarm>> getAlarm(String startTime, String endTime, int AlarmID,int PageSize) {
        Map<String, String> options = new HashMap<>();
        options.put("StartTime", startTime);
        options.put("EndTime", endTime);
        options.put("AlarmId", "0");
        options.put("MapType", "1");
        options.put("pageSize", String.valueOf(PageSize));
        return mMsgRepository.getAlarm(options);
    }

    /**
     * The numeric IMEI is sent as its decimal string, and the page size is fixed at 500 rather
     * than taken from the caller.
     */
    public LiveData<List<Alarm>> getDeviceAlarm(String startTime, String endTime, long imei){
        Map<String,String> options = new HashMap<>();
        options.put("StartTime",startTime);
        options.put("EndTime",endTime);
        options.put("IMEI",String.valueOf(imei));
        options.put("MapType","1");
        options.put("pageSize",String.valueOf(500));
        return mMsgRepository.getAlarmByIMEI(options);
    }

    public LiveData<AlarmStyleModel> getAlarmStyle(AlarmStyleModel style) {
        return mMsgRepository.getAlarmStyle(style);
    }

    public LiveData<AlarmSettingModel> getAlarmSetting() {
        return mMsgRepository.getAlarmSetting();
    }

    /**
     * The flag comes from the repository, so it reflects that repository's requests.
     */
    public LiveData<Boolean> isLoading(){
        return mMsgRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory{
        private MsgRepository mRepository;
        public Factory(MsgRepository repository){
            mRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Each call builds a new MsgViewModel that shares the repository this factory holds.
            return (T) new MsgViewModel(mRepository);
        }
    }
}
