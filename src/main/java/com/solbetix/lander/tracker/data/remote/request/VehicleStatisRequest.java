/*
 * Requests vehicle status statistics from the v1.2 VehicleStatis path and parses the body into a
 * BaseModel holding VehicleStatisModel entries. On failure it returns a locally built model with
 * Code 0 and the error text as Message.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;
import com.solbetix.lander.tracker.data.remote.model.VehicleStatisModel;

import java.util.List;

/**
 * 车辆状态统计
 * StatisService/v1.2/Statis/VehicleStatis
 */
public class VehicleStatisRequest extends NetRequest<BaseModel<List<VehicleStatisModel>>> {
    @Override
    protected BaseModel<List<VehicleStatisModel>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the generic list type so Gson builds
        // VehicleStatisModel items rather than untyped maps.
        return gson.fromJson(response, new TypeToken<BaseModel<List<VehicleStatisModel>>>() {
        }.getType());
    }

    @Override
    protected BaseModel onRequestError(int errorNo, String strMsg) {
        // Error result is an AlarmDataModel held as a raw BaseModel, carrying only Code 0 and the
        // message.
        BaseModel modelSuc = new AlarmDataModel();
        modelSuc.Code = 0;
        modelSuc.Message = strMsg;
        return modelSuc;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.4 车辆统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.2/Statis/VehicleStatis";
    }
}
