/*
 * Request for a device setting record, returned as a BaseModel wrapping AlarmStyleModel with its
 * setting code and value.
 */
package cn.solbetix.msg.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.msg.data.remote.model.AlarmStyleModel;

import com.google.gson.reflect.TypeToken;

public class GetAlarmStyleRequest extends NetRequest<BaseModel<AlarmStyleModel>> {
    @Override
    protected BaseModel<AlarmStyleModel> onRequestFinish(String response) {
        // The TypeToken subclass keeps the nested generic type for Gson, which a class literal
        // alone would erase.
        return gson.fromJson(response, new TypeToken<BaseModel<AlarmStyleModel>>() {
        }.getType());
    }

    @Override
    protected BaseModel<AlarmStyleModel> onRequestError(int code, String message) {
        // On failure it returns a model that holds only the message, leaving Data null and Code at
        // its default.
        BaseModel model = new BaseModel();
        model.Message = message;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "6.6 根据设备Id获取设备设置";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/UserDeviceSetting/GetSetting";
    }
}
