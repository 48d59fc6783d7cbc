/*
 * Loads the bottom-menu function list for the selected device by IMEI. On success it stores the
 * list on the device and forwards the device to the dynamic_device_receive_appfun action of
 * component_dynamic_device. The call is answered with success at once, the menu arrives later
 * through that action, and failures are only logged.
 */
package cn.solbetix.device.processor;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.device.data.remote.GetAppFunctionListRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class GetDeviceBottomMenuByTerid implements IActionProcessor {
    @Override
    public boolean onActionCall(final CC cc) {
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        GetAppFunctionListRequest deviceBottomMenuByTeridRequest = new GetAppFunctionListRequest();
        // The device's II value is sent in decimal as the IMEI parameter.
        deviceBottomMenuByTeridRequest.addParams("IMEI", Long.toString(device.II));
        final Device finalDevice = device;
        // The first request argument is always true here, while the timeout comes from
        // persistent_timeout and defaults to 0.
        deviceBottomMenuByTeridRequest
                .request(true, cc.getParamItem("persistent_timeout", 0L), true).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<BaseModel<ArrayList<Menu>>>() {
                    @Override
                    public void accept(BaseModel<ArrayList<Menu>> menuListModel) throws Exception {
                        if (menuListModel.Code == 1 && menuListModel.Data != null) {
                            // The menu is set on the device taken from the call parameters before
                            // that device is forwarded.
                            finalDevice.menu = menuListModel.Data;
                            CC.obtainBuilder("component_dynamic_device")
                                    .setActionName("dynamic_device_receive_appfun")
                                    .addParam("device_key_device_digital", finalDevice)
                                    .build()
                                    .call();
                        } else {
                            LogUtil.e(menuListModel.Message);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // This answer is sent before the request completes, and false says the result is already
        // sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "device_get_device_bottommenu_by_terid";
    }
}
