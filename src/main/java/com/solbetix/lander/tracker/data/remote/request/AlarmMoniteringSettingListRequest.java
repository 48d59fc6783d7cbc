/*
 * Network request for the alarm type configuration list. A successful body is parsed by Gson into
 * AlarmDataModel; a failure becomes a new AlarmDataModel whose Code is 0 and whose Message is the
 * error text, so both paths hand back the same model type.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.network.NetRequest;

import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;

/**
 * 获取监控告警
 * 下载配置
 */
public class AlarmMoniteringSettingListRequest extends NetRequest<AlarmDataModel> {
    @Override
    protected AlarmDataModel onRequestFinish(String response) {
        return gson.fromJson(response, AlarmDataModel.class);
    }

    /**
     * Held as a field: each onRequestError call replaces it with a new model.
     */
    private AlarmDataModel modelSuc;

    @Override
    protected AlarmDataModel onRequestError(int errorNo, String strMsg) {
        modelSuc = new AlarmDataModel();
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
        return "8.5 获取告警配置列表";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetAgentOfAlarmTypes";
    }
}
