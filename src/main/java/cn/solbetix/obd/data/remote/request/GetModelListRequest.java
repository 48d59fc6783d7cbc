/*
 * Defines the vehicle series and model list call for the NetRequest pipeline. It logs the raw
 * response and parses it into a BaseModel holding SecBrandModel series, each with its nested model
 * list. On failure it returns a BaseModel with just the error code and message.
 */
package cn.solbetix.obd.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.obd.data.remote.model.SecBrandModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @description :获取某个厂商的所有车系
 * @PackageName : cn.solbetix.obd.data.remote.request
 */

public class GetModelListRequest extends NetRequest<BaseModel<List<SecBrandModel>>> {
    @Override
    protected BaseModel<List<SecBrandModel>> onRequestFinish(String result) {
        LogUtil.e("result " + result);
        Type type;
        type = new TypeToken<BaseModel<List<SecBrandModel>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    protected BaseModel onRequestError(int code, String error) {
        // Built without a list, so on failure a caller gets only Code and Message back and must
        // check Code before reading any series.
        BaseModel baseModel = new BaseModel();
        baseModel.Code = code;
        baseModel.Message = error;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "9.4 车辆系列和型号";
    }

    @Override
    public String getUrl() {
        return "TerService/v1.1/VehicleBrand/GetModelList";
    }
}
