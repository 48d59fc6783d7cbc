/*
 * Resolves a latitude/longitude pair to an address through the LocationService geocoder endpoint
 * and answers the component call with the result. The coordinate string is split on commas, and an
 * anonymous StringRequest sends the parts with the current map type. Its error hook turns a failed
 * request into the status code as text, so the success consumer sees either a JSON body or a code.
 * The call is answered only from the consumers, which is why onActionCall returns true once the
 * request has started.
 */
package cn.solbetix.device.processor;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.MultilingualUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

public class GetAddressByLatLng implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        // Three comma-separated parts are expected: for "22.5,113.9,2", s[0] is "22.5" and becomes
        // latitude, s[1] is "113.9" and becomes longitude, and s[2] is "2" and becomes coordArea.
        String ll = (String) cc.getParamItem("device_key_latlog");
        // A missing coordinate string is answered with an error at once, and false tells the
        // caller the result is already sent.
        if (ll == null) {
            CCResult ccResult = CCResult.error("latlng is null");
            CC.sendCCResult(cc.getCallId(), ccResult);
            return false;
        }
        String[] s = ll.split(",");
        // Unlike the processors that read persistent_timeout from the call, this request uses the
        // fixed arguments true, 24 * 3600 = 86400 and false, and there is no observeOn step to the
        // main thread.
        new StringRequest() {
            // 初始化请求参数
            {
                addParams("latitude", String.valueOf(s[0]));
                addParams("longitude", String.valueOf(s[1]));
                addParams("coordArea", String.valueOf(s[2]));
                addParams("MapType", "" + MultilingualUtil.getMapType());
            }

            @Override
            protected String onRequestError(int code, String error) {
                // 以错误码作为结果输出
                return "" + code;
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            protected String getRequestDiscribe() {
                return "5.3 依据经纬度解析地址";
            }

            @Override
            public String getUrl() {
                return "LocationService/v1.0/Geocoder/Address";
            }
        }.request(true, 24 * 3600L, false)
                .subscribeOn(Schedulers.computation())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The string "404" is what onRequestError yields for that status code, and
                        // it is answered with an error that has an empty message.
                        if (!"404".equals(s)) {
                            BaseModel model = new Gson().fromJson(s, BaseModel.class);
                            // Success needs Code 1 and non-null Data, and the Data object is
                            // returned under device_key_device_address.
                            if (model.Code == 1 && model.Data != null) {
                                CCResult ccResult = CCResult.success("device_key_device_address", model.Data);
                                CC.sendCCResult(cc.getCallId(), ccResult);
                            } else {
                                CCResult ccResult = CCResult.error("");
                                CC.sendCCResult(cc.getCallId(), ccResult);
                            }
                        } else {
                            CCResult ccResult = CCResult.error("");
                            CC.sendCCResult(cc.getCallId(), ccResult);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        CCResult ccResult = CCResult.error(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), ccResult);
                    }
                });
        return true;
    }

    @Override
    public String getActionName() {
        return "device_get_address_by_latlng";
    }
}
