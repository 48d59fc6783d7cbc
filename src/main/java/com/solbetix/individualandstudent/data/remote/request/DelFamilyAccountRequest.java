/*
 * Deletes family accounts, with the caller supplying the JSON body. A successful reply is parsed
 * into a raw BaseModel. An error is turned into a BaseModel that carries the error code as Code
 * and the body text as Message, so both paths give the same model type.
 */
package com.solbetix.individualandstudent.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

public class DelFamilyAccountRequest extends NetRequest<BaseModel> {

    @Override
    protected BaseModel onRequestFinish(String result) {
        // The reply is parsed as a raw BaseModel, so any Data it contains is not typed.
        BaseModel model = gson.fromJson(result, BaseModel.class);
        return model;
    }

    @Override
    protected BaseModel onRequestError(int code, String result) {
        BaseModel baseModel = new BaseModel();
        baseModel.Code = code;
        baseModel.Message = result;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
    @Override
    protected String getRequestDiscribe() {
        return "3.11 删除亲情账号";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/DelFamilyAccount";
    }

}
