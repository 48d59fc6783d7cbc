/*
 * Defines the request for one device's mileage by day or month, whose response is a BaseModel
 * wrapping a list of StatisticsModel. onRequestFinish parses that response with Gson.
 * onRequestError instead returns a BaseModel with Code 0 and the message.
 * StatisticsRepository.getStatistics builds one of these per call and supplies the parameters.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.statistics.data.remote.model.StatisticsModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * cn.solbetix.statistics.data.remote
 * 8.17.单设备按时间查询日/月维度里程数据
 */

public class GetTrackCountRequest extends NetRequest<BaseModel<List<StatisticsModel>>> {

    @Override
    protected BaseModel<List<StatisticsModel>> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime. Parsing with
        // BaseModel.class alone would leave the list elements as generic Gson maps instead of
        // StatisticsModel.
        Type type = new TypeToken<BaseModel<List<StatisticsModel>>>() {
        }.getType();

        return gson.fromJson(response, type);
    }

    @Override
    protected BaseModel<List<StatisticsModel>> onRequestError(int errorCode, String message) {
        // This is a raw BaseModel: only Code and Message are assigned, and Data is left
        // unassigned.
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
        return "8.17 单设备按时间查询日/月维度里程数据";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/SingleTravelByDm";
    }

}
