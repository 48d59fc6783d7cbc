/*
 * Defines the request for batch mileage by day, week or month. The response is a BaseModel
 * wrapping a list of RunningStatusModel. StatisticsRepository.getRunningStatus builds one of these
 * per call and publishes Data only when Code is 1.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.statistics.data.remote.model.RunningStatusModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * cn.solbetix.statistics.data.remote
 * 8.16 按日、周、月查询批量里程数据
 */
public class TravelStatisByDwmRequest extends NetRequest<BaseModel<List<RunningStatusModel>>> {
    @Override
    protected BaseModel<List<RunningStatusModel>> onRequestFinish(String response) {
        // The TypeToken carries the full generic type, so the list holds RunningStatusModel
        // objects rather than Gson maps.
        Type type = new TypeToken<BaseModel<List<RunningStatusModel>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    protected BaseModel onRequestError(int errorCode, String message) {
        BaseModel baseModel = new BaseModel();
        // Code 0 is not 1, so if this model reaches getRunningStatus's success callback, nothing
        // is published.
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
        return "8.16 按日、周、月查询批量里程数据";
    }

    @Override
    public String getUrl() {
        // This is a relative path with no scheme or host.
        return "StatisService/v1.0/Statis/TravelStatisByDwm";
    }
}
