/*
 * Requests the app functions shown on a user's home page, parsing the body into a BaseModel
 * holding AppFunModel entries. On failure it returns a locally built model with Code 0 and the
 * error text as Message.
 */
package com.solbetix.lander.tracker.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.solbetix.lander.tracker.data.remote.model.AlarmDataModel;
import com.solbetix.lander.tracker.data.remote.model.AppFunModel;

import java.util.List;

/***
 * 8.1 StatisService/v1.0/Statis/UserAPPFuns
 * 根据用户Id获取已添加至首页的APP功能列表
 */
public class UserAPPFunsRequest extends NetRequest<BaseModel<List<AppFunModel>>> {
    @Override
    protected BaseModel<List<AppFunModel>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the full generic type; with a raw class, Gson
        // would build untyped maps instead of AppFunModel items.
        return gson.fromJson(response, new TypeToken<BaseModel<List<AppFunModel>>>() {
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
        return "8.1 根据用户Id获取已添加至首页的APP功能列表";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/UserAPPFuns";
    }
}
