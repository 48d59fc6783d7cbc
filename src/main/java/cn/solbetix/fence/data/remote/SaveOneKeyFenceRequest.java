/*
 * Saves a one-key circular fence through the OneKeyFence endpoint; the reply is parsed into a
 * BaseModel holding one DeviceFence, and a failure is wrapped with its message.
 */
package cn.solbetix.fence.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.DeviceFence;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

/**
 * 4.3 保存一键圆形围栏
 */

public class SaveOneKeyFenceRequest extends NetRequest<BaseModel<DeviceFence>> {

    @Override
    protected BaseModel<DeviceFence> onRequestFinish(String data) {
        // The TypeToken is needed so the generic data field becomes a DeviceFence and not a map.
        return gson.fromJson(data,new TypeToken<BaseModel<DeviceFence>>(){}.getType());
    }

    @Override
    protected BaseModel<DeviceFence> onRequestError(int errorType, String msg) {
        BaseModel<DeviceFence> model = new BaseModel<>();
        // Code is set to 0 on failure so callers can tell this result apart from a successful one.
        model.Code = 0;
        model.Message = msg;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/Ter/OneKeyFence";
    }

    @Override
    protected String getRequestDiscribe() {
        return "4.3 一键围栏（圆形）";
    }
}
