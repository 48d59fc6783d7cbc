/*
 * Wraps DeviceRepository for the agent list screen. getAgentList turns an agent id and a user
 * account into a string parameter map and returns the repository's LiveData, and getIsLoading
 * passes the repository's loading flag through. The nested Factory hands the repository to
 * ViewModelProvider, because this ViewModel has no no-argument constructor.
 */
package cn.solbetix.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.AgentModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理商列表ViewModel
 *
 */
public class AgentListViewModel extends ViewModel {
    private DeviceRepository mDeviceRepository;

    public AgentListViewModel(DeviceRepository deviceRepository) {
        mDeviceRepository = deviceRepository;
    }


    public LiveData<List<AgentModel>> getAgentList(int agentID, String account){

        Map<String, String> params = new HashMap<>();
        // The int id is sent as its decimal string, for example 12 becomes "12"; the account goes
        // in unchanged.
        params.put("AgentId", agentID + "");
        params.put("UserAccount", account);
        return mDeviceRepository.getAgentList(params);
    }


    public LiveData<Boolean> getIsLoading() {
        return mDeviceRepository.getIsLoading();
    }


    public static class Factory implements ViewModelProvider.Factory{
        private DeviceRepository mDeviceRepository;

        public Factory(DeviceRepository deviceRepository) {
            mDeviceRepository = deviceRepository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored and an AgentListViewModel is always built, so this factory
            // only suits requests for that class.
            return (T) new AgentListViewModel(mDeviceRepository);
        }
    }
}
