/*
 * Fetches fence statistics from the FenceStatis endpoint, parsing a success into
 * FenceStatisticsModel and building one from the code and message on failure.
 */
package cn.solbetix.fence.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.fence.data.remote.model.FenceStatisticsModel;

/**
 * 8.13	围栏统计
 * StatisService/v1.0/Statis/FenceStatis
 */

public class FenceStatisticsRequest extends NetRequest<FenceStatisticsModel> {

    /**
     * Replaced on each error and returned at once, so it only holds the latest error result.
     */
    private FenceStatisticsModel ModelSuc;

    @Override
    protected FenceStatisticsModel onRequestFinish(String data) {
        return gson.fromJson(data,FenceStatisticsModel.class);
    }

    @Override
    protected FenceStatisticsModel onRequestError(int code, String msg) {
        ModelSuc = new FenceStatisticsModel();
        // The error code is kept here, which the other fence requests do not keep.
        ModelSuc.Code = code;
        ModelSuc.Message = msg;
        return ModelSuc;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/FenceStatis";
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.13 围栏统计";
    }
}
