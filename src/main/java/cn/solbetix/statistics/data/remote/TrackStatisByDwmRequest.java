/*
 * Defines the request for one device's track by day, week or month. Unlike the list-based
 * requests, Data here is a single TrackStatisByDwmModel object, parsed through a TypeToken.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.TrackStatisByDwmModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * cn.solbetix.statistics.data.remote
 * 8.18 单设备按日、周、月查询轨迹数据
 */

public class TrackStatisByDwmRequest extends NetRequest<BaseModel<TrackStatisByDwmModel>> {
    @Override
    protected BaseModel<TrackStatisByDwmModel> onRequestFinish(String response) {
        // The TypeToken keeps TrackStatisByDwmModel as Data's type, so Gson fills a typed object
        // instead of a map.
        Type type = new TypeToken<BaseModel<TrackStatisByDwmModel>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    protected BaseModel onRequestError(int errorCode, String message) {
        BaseModel baseModel = new BaseModel();
        // errorCode is discarded, and Code 0 with the message is returned in its place.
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
        return "8.18 单设备按日、周、月查询轨迹数据";
    }

    @Override
    public String getUrl() {
        // This path uses service version v1.2, while the other Statis paths in this package use
        // v1.0.
        return "StatisService/v1.2/Statis/TrackStatisByDwm";
    }
}
