/*
 * Supplies the device list screen with paged device data and per-status counts from
 * DeviceRepository. getDeviceList builds a JSON body with paging, user, agent and map type plus a
 * nested Condition object, then sends the body's text form. getTerCount sends the user and agent
 * as a string map. getIsLoading passes the repository's loading flag through, and the Factory
 * gives each new instance the repository.
 */
package cn.solbetix.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.device.data.DeviceRepository;
import cn.solbetix.device.data.remote.model.DeviceListModel;
import cn.solbetix.device.data.remote.model.TerCountModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表ViewModel
 *
 */
public class DeviceListViewModel extends ViewModel {
    private DeviceRepository mDeviceRepository;

    public DeviceListViewModel(DeviceRepository mDeviceRepository) {
        this.mDeviceRepository = mDeviceRepository;
    }


    public LiveData<DeviceListModel> getDeviceList(int pageIndex, int pageSize, int userID,
                                                   String status, String deviceParam, String agentID){
        JSONObject body = new JSONObject();
        try {
            // Paging values and the user id are sent as JSON strings, not numbers, for example
            // pageIndex 1 becomes "1".
            body.put("PageIndex", String.valueOf(pageIndex));
            body.put("PageSize", String.valueOf(pageSize));
            body.put("AgentId", agentID);
            body.put("UserId", userID + "");
            // The map type is read from MultilingualUtil on each call, so the request follows
            // whatever setting is current then.
            body.put("MapType", MultilingualUtil.getMapType() + "");
            JSONObject condition = new JSONObject();
            // Status "5" is never sent as RS: it becomes RS "0" with IAT 1. Any other status, for
            // example "2", goes as RS "2" with IAT 0. status must not be null, since equals is
            // called on it.
            condition.put("RS", status.equals("5") ? "0" : status);
            condition.put("TN", deviceParam);
            condition.put("IAT", status.equals("5") ? 1 : 0);
            body.put("Condition", condition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mDeviceRepository.getDeviceList(body.toString());
    }


    public LiveData<BaseModel<TerCountModel>> getTerCount(int userID, String agentID){
        Map<String, String> params = new HashMap<>();
        params.put("UserId", String.valueOf(userID));
        params.put("AgentId", agentID);
        return mDeviceRepository.getTerCount(params);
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
            // modelClass is ignored and a DeviceListViewModel is always built, so the factory only
            // fits requests for that class.
            return (T) new DeviceListViewModel(mDeviceRepository);
        }
    }
}
