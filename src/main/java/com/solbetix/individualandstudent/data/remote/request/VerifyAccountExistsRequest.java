/*
 * Asks whether an account exists. The reply is parsed into a BaseModel whose Data is a Boolean. An
 * error becomes a BaseModel that carries the error code and the body text as Code and Message.
 */
package com.solbetix.individualandstudent.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

public class VerifyAccountExistsRequest extends NetRequest<BaseModel<Boolean>> {

    @Override
    protected BaseModel<Boolean> onRequestFinish(String result) {
        // The TypeToken carries the Boolean type argument through to Gson, which plain
        // BaseModel.class would lose.
        BaseModel<Boolean> data = gson.fromJson(result, new TypeToken<BaseModel<Boolean>>() {
        }.getType());
        return data;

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
        return "3.12 校验用户账号是否存在";
    }

    @Override
    public String getUrl() {
        return "/UserService/v1.0/User/VerifyAccountExists";
    }



}
