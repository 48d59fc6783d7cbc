/*
 * Posts a fence edit to the ModifyFence endpoint and maps the reply or the failure message into a
 * BaseModel.
 */
package cn.solbetix.fence.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

/**
 * 4.4 编辑围栏
 */

public class EditFenceRequest extends NetRequest<BaseModel> {

    @Override
    protected BaseModel onRequestFinish(String data) {
        // There is no null fallback here, so an empty body gives null, unlike the delete request.
        return gson.fromJson(data,BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int errorType, String msg) {
        BaseModel model = new BaseModel();
        model.Message = msg;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/Ter/ModifyFence";
    }

    @Override
    protected String getRequestDiscribe() {
        return "4.4 编辑/新增围栏";
    }
}
