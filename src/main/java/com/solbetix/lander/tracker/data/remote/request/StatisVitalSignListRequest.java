/*
 * Requests the vital sign curve data as a BaseModel holding a list of StatisticSignModel points.
 * The body is parsed with a TypeToken so Gson keeps the element type.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.solbetix.lander.tracker.data.remote.model.StatisticSignModel;

import java.util.List;

/**
 * 8.20 统计个人体征曲线数据
 */
public class StatisVitalSignListRequest extends NetRequest<BaseModel<List<StatisticSignModel>>> {
    @Override
    protected BaseModel<List<StatisticSignModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<StatisticSignModel>>>() {
        }.getType());
    }

    @Override
    protected BaseModel onRequestError(int errorNo, String strMsg) {
        // On failure a plain BaseModel is built with Code 0 and the error message, its typed list
        // field left unset, so callers receive the declared generic type.
        BaseModel<List<StatisticSignModel>> modelSuc = new BaseModel<>();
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
        return "8.20 统计个人体征曲线数据";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/VitalSignList";
    }
}
