/*
 * Requests the district statistics list and parses it into a BaseModel holding DistrictsModel
 * rows. Parsing uses a TypeToken so Gson keeps the List element type. On failure a plain BaseModel
 * is built with Code 0 and the error message.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.solbetix.lander.tracker.data.remote.model.DistrictsModel;

import java.util.List;

/**
 * 行政区列表统计
 */
public class DistrictsListRequest extends NetRequest<BaseModel<List<DistrictsModel>>> {
    @Override
    protected BaseModel<List<DistrictsModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<DistrictsModel>>>() {
        }.getType());
    }

    @Override
    protected BaseModel onRequestError(int errorNo, String strMsg) {
        // Error result carries only Code 0 and the message, with its typed list field left unset.
        BaseModel<List<DistrictsModel>> modelSuc = new BaseModel<>();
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
        return "8.24 行政区统计列表";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/DistrictStat/DistrictSigns";
    }
}
