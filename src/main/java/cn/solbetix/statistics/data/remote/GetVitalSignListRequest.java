/*
 * Defines the vital-sign list request. The response parses directly into SignListModel, and a
 * failure becomes a SignListModel with Code 0 and the error message.
 * StatisticsRepository.getSignStatus publishes the parsed model after a null check.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.statistics.data.remote.model.SignListModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * cn.solbetix.statistics.data.remote
 * 8.23	代理商个人体征列表
 */

public class GetVitalSignListRequest extends NetRequest<SignListModel> {

    @Override
    protected SignListModel onRequestFinish(String response) {
        // With no type arguments, this TypeToken yields the same Type as SignListModel.class.
        Type type = new TypeToken<SignListModel>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    protected SignListModel onRequestError(int errorCode, String message) {
        SignListModel model = new SignListModel();
        model.Code = 0;
        // errorCode is dropped, so only Message carries the reason.
        model.Message = message;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.23 代理商个人体征列表";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GetVitalSignList";
    }
}
