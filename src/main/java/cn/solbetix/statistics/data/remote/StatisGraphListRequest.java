/*
 * Defines the request for curve data by day, week or month. The response is a BaseModel wrapping a
 * list of StatisticGraphBean, a bean from the base module, parsed through a TypeToken.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.StatisticGraphBean;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * cn.solbetix.statistics.data.remote
 * 8.19 通用统计日、周、月曲线数据
 */

public class StatisGraphListRequest extends NetRequest<BaseModel<List<StatisticGraphBean>>> {
    @Override
    protected BaseModel<List<StatisticGraphBean>> onRequestFinish(String response) {
        // Capturing BaseModel<List<StatisticGraphBean>> lets Gson build StatisticGraphBean
        // elements rather than generic maps.
        Type type = new TypeToken<BaseModel<List<StatisticGraphBean>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    protected BaseModel onRequestError(int errorCode, String message) {
        // A failure returns Code 0 with the message: errorCode is dropped and Data is not
        // assigned.
        BaseModel baseModel = new BaseModel();
        baseModel.Code = 0;
        baseModel.Message = message;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.19 通用统计日、周、月曲线数据";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/GraphList";
    }
}
