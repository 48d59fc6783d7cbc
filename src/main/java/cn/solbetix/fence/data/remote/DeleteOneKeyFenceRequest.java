/*
 * Deletes a fence by posting to the DelFence endpoint, and turns both a parsed reply and a failure
 * into a BaseModel that is never null.
 */
package cn.solbetix.fence.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

/**
 * 4.5 删除围栏
 * TerService/v1.0/Ter/DelFence
 */

public class DeleteOneKeyFenceRequest extends NetRequest<BaseModel> {
    @Override
    protected BaseModel onRequestFinish(String data) {
        BaseModel model = gson.fromJson(data, BaseModel.class);
        // Gson returns null for an empty body, so an empty BaseModel is returned in its place.
        return model == null ? new BaseModel() : model;
    }

    @Override
    protected BaseModel onRequestError(int errorType, String msg) {
        BaseModel model = new BaseModel();
        // Only the message is kept on failure; errorType is dropped and Code stays at its default.
        model.Message = msg;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/Ter/DelFence";
    }

    @Override
    protected String getRequestDiscribe() {
        return "4.5 删除围栏";
    }
}
