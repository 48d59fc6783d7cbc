/*
 * Asks the server for a device's new-message count between a start time and an end time, and
 * answers the call with the device carrying that count. The IMEI and both time strings are sent as
 * request parameters. The result is sent from the subscribers, so onActionCall returns true.
 */
package cn.solbetix.device.processor;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.device.data.remote.GetNewCountByIMEIRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GetNewCountByIMEI implements IActionProcessor {
    @Override
    public boolean onActionCall(final CC cc) {
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        // Both times are passed on as given, with no parsing or format check here, and an absent
        // one goes into the map as null.
        String startTime = (String) cc.getParamItem("device_key_start_time");
        String endTime = (String) cc.getParamItem("device_key_end_time");
        Map<String, String> map = new HashMap<>();
        map.put("IMEI", String.valueOf(device.II));
        map.put("StartTime", startTime);
        map.put("EndTime", endTime);
        final Device finalDevice = device;
        GetNewCountByIMEIRequest getNewCountByIMEIRequest = new GetNewCountByIMEIRequest();
        getNewCountByIMEIRequest.addParams(map);
        // There is no observeOn step in this chain, so the subscribers are not switched to the
        // Android main thread as in the other fetches.
        getNewCountByIMEIRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new io.reactivex.functions.Consumer<BaseModel<Integer>>() {
                    @Override
                    public void accept(BaseModel<Integer> newCountModel) throws Exception {
                        // Code 1 stores Data as newMsgCount on the device and returns the device
                        // under map_key_selected_device. Any other code returns the server's
                        // Message as the error.
                        if (newCountModel.Code == 1) {
                            finalDevice.newMsgCount = newCountModel.Data;
                            CC.sendCCResult(cc.getCallId() ,CCResult.success("map_key_selected_device", finalDevice));
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(newCountModel.Message));
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error is logged and its message is returned to the caller.
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
        return true;
    }


    @Override
    public String getActionName() {
        return "device_get_new_count_by_imei";
    }
}
