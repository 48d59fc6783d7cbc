/*
 * Defines the OBD panel data call for the NetRequest pipeline. A successful response is parsed
 * into a BaseModel wrapping one OBDDeviceInfoModel, whose fields are read by name through Gson. On
 * failure the request returns a BaseModel whose Message is the error text.
 */
package cn.solbetix.obd.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.obd.data.remote.model.OBDDeviceInfoModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * @description :获取OBD信息接口
 * @PackageName : cn.solbetix.obd.data.remote.request
 */

public class OBDDeviceInfoRequest extends NetRequest<BaseModel<OBDDeviceInfoModel>> {
    @Override
    protected BaseModel<OBDDeviceInfoModel> onRequestFinish(String result) {
        Type type;
        type = new TypeToken<BaseModel<OBDDeviceInfoModel>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    protected BaseModel<OBDDeviceInfoModel> onRequestError(int code, String error) {
        BaseModel<OBDDeviceInfoModel> baseModel = new BaseModel<>();
        // Code is set to 0 rather than to the incoming code, so callers see 0 for every failure
        // and only Message tells failures apart.
        baseModel.Code = 0;
        baseModel.Message = error;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "9.1 OBD面板数据";
    }

    @Override
    public String getUrl() {
        return "OBDService/v1.1/OBD/OBDData";
    }
}
