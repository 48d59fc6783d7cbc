/*
 * Defines the vehicle brand list call for the shared NetRequest pipeline, supplying its relative
 * URL, method code and label. A successful response body becomes a BaseModel holding a list of
 * BrandModel; a failure becomes a BaseModel carrying only the error code and message.
 */
package cn.solbetix.obd.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.obd.data.remote.model.BrandModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @description :获取车型品牌
 * @PackageName : cn.solbetix.obd.data.remote.request
 */

public class GetBrandListRequest extends NetRequest<BaseModel<List<BrandModel>>> {
    @Override
    protected BaseModel<List<BrandModel>> onRequestFinish(String result) {
        Type type;
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds BrandModel
        // objects rather than untyped maps.
        type = new TypeToken<BaseModel<List<BrandModel>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    protected BaseModel onRequestError(int code, String error) {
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
        return "9.3 车辆品牌";
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/VehicleBrand/GetBrandList";
    }
}
