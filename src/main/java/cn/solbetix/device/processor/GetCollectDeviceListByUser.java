/*
 * Fetches the first page of up to 100 devices for a user, prepares each device's extra data and
 * time fields, and pushes the list to the dynamic_device_receive_terlist action of
 * component_dynamic_device. The call itself is answered with success as soon as the request
 * starts, so the caller learns nothing about how the fetch went. Failures only reach the log. The
 * list travels as a parameter of that second call and is never part of this call's result.
 */
package cn.solbetix.device.processor;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.bean.ExtraDataBean;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.device.data.remote.DeviceListRequest;
import cn.solbetix.device.data.remote.model.DeviceListModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCollectDeviceListByUser implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        // Without a user, nothing is started, and the call is answered with an error and false.
        User user = (User) cc.getParamItem("user_key_user");
        if (user == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("user is null"));
            return false;
        }
        // Every value is sent as a string, including the page numbers and the ids, and the nested
        // Condition object carries RS set to "0".
        JSONObject jParam = new JSONObject();
        try {
            jParam.put("PageIndex", "1");
            jParam.put("PageSize", "100");
            jParam.put("UserId", "" + user.UserId);
            jParam.put("AgentId", "" + user.AgentId);
            jParam.put("MapType", "" + MultilingualUtil.getMapType());
            JSONObject cond = new JSONObject();
            cond.put("RS", "0");
            jParam.put("Condition", cond);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DeviceListRequest request = new DeviceListRequest();
        request.addJsonParam(jParam.toString());
        // A persistent_timeout of 0, the default when the parameter is absent, makes the first
        // request argument false. Any other value passes true, together with the user's account
        // and that timeout.
        long timeout = cc.getParamItem("persistent_timeout", 0L);
        request.request(timeout != 0, user.UserAccount, timeout,true).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<DeviceListModel>() {
                    @Override
                    public void accept(DeviceListModel model) throws Exception {
                        // An unusable response is logged and dropped, and no component is
                        // notified.
                        if (model == null || model.Code != 1 || model.Data == null || model.Data.TerItems == null) {
                            LogUtil.e(model.Message);
                            return;
                        }
                        for (Device device : model.Data.TerItems) {
                            Gson gson = new Gson();
                            // EI is parsed by Gson as a JSON array into a list of ExtraDataBean
                            // stored on ExtraData; a null EI gives null.
                            device.ExtraData = gson.fromJson(device.EI, new TypeToken<List<ExtraDataBean>>() {
                            }.getType());
                            // Each time string is cut to "yyyy-MM-dd HH:mm:ss" before conversion.
                            // For example, "2020-01-02T03:04:05.123" becomes "2020-01-02
                            // 03:04:05". Strings shorter than 19 characters, or null, are left as they are.
                            if (device.LT != null && device.LT.length() >= 19) {
                                device.LT = device.LT.replace("T", " ").substring(0, 19);
                                device.LT = TimeZoneUtil.GetGMTStrFromUTCStr(device.LT, "");
                            }
                            if (device.ST != null && device.ST.length() >= 19) {
                                device.ST = device.ST.replace("T", " ").substring(0, 19);
                                device.ST = TimeZoneUtil.GetGMTStrFromUTCStr(device.ST, "");
                            }
                            if (device.LCT != null && device.LCT.length() >= 19) {
                                device.LCT = device.LCT.replace("T", " ").substring(0, 19);
                                device.LCT = TimeZoneUtil.GetGMTStrFromUTCStr(device.LCT, "");
                            }
                        }
                        // The converted list goes to the receiving action under
                        // device_key_device_list.
                        CC.obtainBuilder("component_dynamic_device")
                                .setActionName("dynamic_device_receive_terlist")
                                .addParam("device_key_device_list",model.Data.TerItems)
                                .build()
                                .call();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Success is sent before the request completes, and false matches the interface rule that
        // the result is already sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "device_get_collect_device_list_by_user";
    }
}
