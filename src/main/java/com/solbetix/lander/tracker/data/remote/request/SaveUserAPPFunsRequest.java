/*
 * Sends the user's chosen home page app functions to the SaveUserAPPFuns path and reads back a
 * BaseModel. On failure a model with Code 0 and the error text is returned instead.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;

/**
 * 保存用户首页显示附属功能；
 */
public class SaveUserAPPFunsRequest extends NetRequest<BaseModel> {
    @Override
    protected BaseModel onRequestFinish(String response) {
        // Parsed as a raw BaseModel, so any data payload has no declared element type.
        return gson.fromJson(response, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int errorNo, String strMsg) {
        // Error result is an AlarmDataModel held as BaseModel, carrying only Code 0 and the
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
        return "8.1 根据用户Id获取已添加至首页的APP功能列表";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/SaveUserAPPFuns";
    }
}
