/*
 * Defines the OBD mileage statistics call (day, week and month, per its label) for the NetRequest
 * pipeline. A successful body is parsed into a BaseModel holding a list of
 * OBDDeviceMilStatisticsModel records. A failure yields a BaseModel with Code 0 and the error text
 * as Message, whatever code the failure reported.
 */
package cn.solbetix.obd.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.obd.data.remote.model.OBDDeviceMilStatisticsModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @description :OBD里程日周月统计
 * @PackageName : cn.solbetix.obd.data.remote.request
 */

public class OBDDeviceMilStatisticsRequest extends NetRequest<BaseModel<List<OBDDeviceMilStatisticsModel>>> {

    @Override
    protected BaseModel<List<OBDDeviceMilStatisticsModel>> onRequestFinish(String result) {

        Type type;
        // TypeToken keeps the List element type, so each JSON entry becomes an
        // OBDDeviceMilStatisticsModel.
        type = new TypeToken<BaseModel<List<OBDDeviceMilStatisticsModel>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    protected BaseModel<List<OBDDeviceMilStatisticsModel>> onRequestError(int code, String error) {
        BaseModel<List<OBDDeviceMilStatisticsModel>> baseModel = new BaseModel<>();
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
        return "8.14 OBD里程日周月统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/OBDMileageStatis";
    }
}
