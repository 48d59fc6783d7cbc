/*
 * Fetches alarm statistics as a NetRequest subclass: getUrl gives the v1.1 statistics path and
 * getHttpMethod returns 1. A successful body is parsed by Gson into AlarmStatisticsModel; on error
 * a fresh model is built locally with Code 0 and the error text as Message, so success and failure
 * share one result type.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.network.NetRequest;

import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;

/**
 * 告警
 * AlarmStatis
 */
public class AlarmStatisRequest extends NetRequest<AlarmStatisticsModel> {
    @Override
    protected AlarmStatisticsModel onRequestFinish(String response) {
        return gson.fromJson(response, AlarmStatisticsModel.class);
    }

    @Override
    protected AlarmStatisticsModel onRequestError(int errorNo, String strMsg) {
        AlarmStatisticsModel modelSuc = new AlarmStatisticsModel();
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
        return "8.6 获取告警统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.1/Statis/AlarmStatis";
    }
}
