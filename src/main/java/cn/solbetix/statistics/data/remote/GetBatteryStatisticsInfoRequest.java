/*
 * Describes the battery statistics call for one device. It parses the JSON response straight into
 * BatteryModel, and on failure it builds a BatteryModel carrying Code 0 and the error message.
 * Among these requests, it is the only one whose getHttpMethod returns 0 rather than 1.
 */
package cn.solbetix.statistics.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.statistics.data.remote.model.BatteryModel;

/**
 * cn.solbetix.statistics.data.remote
 * 单设备电量统计
 */
public class GetBatteryStatisticsInfoRequest extends NetRequest<BatteryModel> {
    @Override
    protected BatteryModel onRequestFinish(String response) {
        return gson.fromJson(response, BatteryModel.class);
    }

    @Override
    protected BatteryModel onRequestError(int errorCode, String message) {
        BatteryModel model = new BatteryModel();
        // errorCode is not kept: every failure gets Code 0, and only Message tells failures apart.
        model.Code = 0;
        model.Message = message;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "待删除";
    }

    @Override
    public String getUrl() {
        return "api/Ter/GetBatteryStatisticsInfo";
    }


}
