/*
 * Loads the live location data of the selected device by IMEI and map type, normalizes the
 * response, and merges it into the device from the call. That device is then forwarded to the
 * dynamic_device_receive_livelocation action of component_dynamic_device. The call is answered
 * with success straight away in every case, even when no device was given and nothing is
 * requested, so the result never reflects the fetch. Failures are only logged.
 */
package cn.solbetix.device.processor;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.ExtraDataBean;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.device.data.remote.DeviceDigitalRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDeviceLocationByTerid implements IActionProcessor {
    @Override
    public boolean onActionCall(final CC cc) {
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        // The subscriber fills this final reference from the response.
        final Device finalDevice = device;
        if (device != null) {
            Map<String, String> map = new HashMap<>();
            map.put("IMEI", String.valueOf(device.II));
            map.put("MapType", "" + MultilingualUtil.getMapType());

            DeviceDigitalRequest deviceDigitalRequest = new DeviceDigitalRequest();
            deviceDigitalRequest.addParams(map);
            // A value of 0, the default when persistent_timeout is absent, makes the first request
            // argument false. A nonzero value makes it true and is also passed as the timeout.
            long timeout = cc.getParamItem("persistent_timeout", 0L);
            deviceDigitalRequest
                    .request(timeout != 0, timeout, true).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<BaseModel<Device>>() {
                        @Override
                        public void accept(BaseModel<Device> model) throws Exception {
                            if (model != null && model.Code == 1 && model.Data != null) {
                                // EI is parsed by Gson as a JSON array of ExtraDataBean into
                                // ExtraData before the merge.
                                model.Data.ExtraData = new Gson().fromJson(model.Data.EI, new TypeToken<List<ExtraDataBean>>() {
                                }.getType());
                                // Time strings are truncated to 19 characters, "yyyy-MM-dd
                                // HH:mm:ss", then converted from UTC. One that is null or shorter
                                // is left as it is.
                                if (model.Data.LT != null && model.Data.LT.length() >= 19) {
                                    model.Data.LT = model.Data.LT.replace("T", " ").substring(0, 19);
                                    model.Data.LT = TimeZoneUtil.GetGMTStrFromUTCStr(model.Data.LT, "");
                                }
                                if (model.Data.ST != null && model.Data.ST.length() >= 19) {
                                    model.Data.ST = model.Data.ST.replace("T", " ").substring(0, 19);
                                    model.Data.ST = TimeZoneUtil.GetGMTStrFromUTCStr(model.Data.ST, "");
                                }
                                if (model.Data.LCT != null && model.Data.LCT.length() >= 19) {
                                    model.Data.LCT = model.Data.LCT.replace("T", " ").substring(0, 19);
                                    model.Data.LCT = TimeZoneUtil.GetGMTStrFromUTCStr(model.Data.LCT, "");
                                }

                                // copyDevice runs after parsing and time conversion, so the values
                                // it receives are already converted.
                                finalDevice.copyDevice(model.Data);
                                CC.obtainBuilder("component_dynamic_device")
                                        .setActionName("dynamic_device_receive_livelocation")
                                        .addParam("device_key_device_digital", finalDevice)
                                        .build()
                                        .call();
                            } else {
                                LogUtil.e(model.Message);
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                        }
                    });
        }
        // This line is reached whether or not a device was given, and false tells the caller the
        // result is already sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }


    @Override
    public String getActionName() {
        return "device_get_device_digital_by_terid";
    }
}
