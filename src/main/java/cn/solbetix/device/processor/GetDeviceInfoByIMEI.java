/*
 * Fetches details for the selected device by IMEI and answers the call with that same device after
 * copying the HPU, IID and TMB fields from the response. The result is sent only from the
 * subscribers, which is why onActionCall returns true after starting the request.
 */
package cn.solbetix.device.processor;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.device.data.remote.DeviceInfoRequest;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.schedulers.Schedulers;

public class GetDeviceInfoByIMEI implements IActionProcessor {
    @Override
    public boolean onActionCall(final CC cc) {
        final Device device = (Device) cc.getParamItem("map_key_selected_device");
        // With no device the call is answered at once with an error.
        if (device != null) {
            DeviceInfoRequest infoRequest = new DeviceInfoRequest();
            infoRequest.addParams("IMEI", String.valueOf(device.II));
            infoRequest.request().subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<BaseModel<DeviceInfoModel>>() {
                        @Override
                        public void accept(BaseModel<DeviceInfoModel> model) throws Exception {
                            // The reply must match the requested device. A response whose II
                            // differs from the device's II is handled like a missing one and
                            // answered with "data null".
                            if (model == null || model.Code != 1 || model.Data == null || device.II != model.Data.II)
                                CC.sendCCResult(cc.getCallId(), CCResult.error("data null"));
                            else {
                                // Only these three fields are copied, and the rest of the device
                                // stays as the caller sent it.
                                device.HPU = model.Data.HPU;
                                device.IID = model.Data.IID;
                                device.TMB = model.Data.TMB;
                                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", device));
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                            // A failed request is logged and its message becomes the error text.
                            CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                        }
                    });
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error("device is null"));
            return false;
        }
        return true;
    }

    @Override
    public String getActionName() {
        return "device_get_device_info_by_imei";
    }
}
