/*
 * Requests statistics for all alarms from the v1.0 AllAlarmStatis path. A successful body is
 * parsed by Gson into AlarmStatisticsModel, and a failure is turned into a new model of the same
 * type carrying Code 0 and the error message.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.network.NetRequest;

import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;

/**
 * 获取所有告警
 * 告警统计请求类
 */
public class AlarmStatisticsListRequest extends NetRequest<AlarmStatisticsModel> {
    @Override
    protected AlarmStatisticsModel onRequestFinish(String response) {
        return gson.fromJson(response, AlarmStatisticsModel.class);
    }

    /**
     * Held as a field: each onRequestError call replaces it with a new model.
     */
    private AlarmStatisticsModel modelSuc;

    @Override
    protected AlarmStatisticsModel onRequestError(int errorNo, String strMsg) {
        modelSuc = new AlarmStatisticsModel();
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
        return "8.7 获取所有告警统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/AllAlarmStatis";
    }
}
