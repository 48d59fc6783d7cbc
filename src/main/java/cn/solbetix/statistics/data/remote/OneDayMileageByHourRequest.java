/*
 * Defines the request for one day's mileage broken down by hour. The response is a BaseModel
 * wrapping a list of MileageModel, parsed through a TypeToken so the element type survives
 * erasure. StatisticsRepository.getOneDayMileage publishes Data only when Code is 1.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.statistics.data.remote.model.MileageModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * cn.solbetix.statistics.data.remote
 * 8.15 按小时统计一天里程
 */

public class OneDayMileageByHourRequest extends NetRequest<BaseModel<List<MileageModel>>> {
    @Override
    protected BaseModel<List<MileageModel>> onRequestFinish(String response) {
        // Capturing BaseModel<List<MileageModel>> here lets Gson build MileageModel elements
        // instead of maps.
        Type type = new TypeToken<BaseModel<List<MileageModel>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    protected BaseModel onRequestError(int errorCode, String message) {
        BaseModel baseModel = new BaseModel();
        // Only Message is assigned, so Code and Data keep whatever values BaseModel's constructor
        // gives them.
        baseModel.Message = message;
        return baseModel;

    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.15 按小时统计一天里程";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/OneDayMileageByHour";
    }
}
