/*
 * Requests vital sign alarm statistics and parses the body into a BaseModel holding a list of
 * SignAlarmModel entries. On failure it returns a locally built model whose Code is 0 and whose
 * Message is the error text.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;
import com.solbetix.lander.tracker.data.remote.model.SignAlarmModel;

import java.util.List;

/**
 * StatisService/v1.0/Statis/GetVitalSignStatis
 * 8.21代理商统计个人体征数据
 */
public class SignStatisRequest extends NetRequest<BaseModel<List<SignAlarmModel>>> {
    @Override
    protected BaseModel<List<SignAlarmModel>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the generic list type so Gson builds
        // SignAlarmModel items rather than untyped maps.
        return gson.fromJson(response, new TypeToken<BaseModel<List<SignAlarmModel>>>() {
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
        return "8.21 代理商统计个人体征数据";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetVitalSignStatis";
    }
}
