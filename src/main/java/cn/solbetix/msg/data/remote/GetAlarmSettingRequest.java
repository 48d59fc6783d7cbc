/*
 * Request for the user's alarm subscription settings. The reply is parsed through a TypeToken into
 * a BaseModel that wraps AlarmSettingModel.
 */
package cn.solbetix.msg.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.msg.data.remote.model.AlarmSettingModel;

import com.google.gson.reflect.TypeToken;

public class GetAlarmSettingRequest extends NetRequest<BaseModel<AlarmSettingModel>> {
    @Override
    protected BaseModel<AlarmSettingModel> onRequestFinish(String response) {
        // The anonymous TypeToken keeps the generic argument, so Gson fills Data as an
        // AlarmSettingModel rather than a map.
        return gson.fromJson(response, new TypeToken<BaseModel<AlarmSettingModel>>() {
        }.getType());
    }

    @Override
    protected BaseModel<AlarmSettingModel> onRequestError(int code, String message) {
        // On failure it returns a raw BaseModel with only Message set. Data is null and Code keeps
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
        return "6.1 查询告警配置";
    }

    @Override
    public String getUrl() {
        return "AlarmService/v1.0/Alarm/GetAlarmSubscription";
    }
}
