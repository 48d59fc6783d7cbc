/*
 * Password-change request parsed into a raw BaseModel; only the outcome fields are read, so no
 * nested type is given to Gson.
 */
package cn.solbetix.user.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

public class ModifyPswRequest extends NetRequest<BaseModel> {

    @Override
    protected BaseModel onRequestFinish(String jsonData) {
        return gson.fromJson(jsonData, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int code, String msg) {
        // On error only Message is filled in; Code is not set here.
        BaseModel baseModel = new BaseModel();
        baseModel.Message = msg;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "3.3 修改密码";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Authentication/ChangePwd";
    }
}
