/*
 * Defines the total-mileage request, parsing the whole response into MileageStatisticsModel rather
 * than a BaseModel wrapper.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.statistics.data.remote.model.MileageStatisticsModel;

/**
 * 8.10 ODO总里程统计
 */
public class MileageStatisticsRequest extends NetRequest<MileageStatisticsModel> {

    /**
     * Holds the model built by the most recent onRequestError call and is replaced on each
     * failure.
     */
    private MileageStatisticsModel errorModel;

    @Override
    protected MileageStatisticsModel onRequestFinish(String response) {
        return gson.fromJson(response, MileageStatisticsModel.class);
    }

    @Override
    protected MileageStatisticsModel onRequestError(int errorCode, String message) {
        errorModel = new MileageStatisticsModel();

        // Unlike the other requests here, the incoming errorCode is copied into Code rather than
        // replaced by 0.
        errorModel.Code = errorCode;
        errorModel.Message = message;
        return errorModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.10 ODO总里程统计";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/TravelStatis";
    }
}
