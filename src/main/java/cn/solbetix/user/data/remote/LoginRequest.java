/*
 * Login request that turns the server reply into BaseModel<User> on success and builds an
 * equivalent BaseModel from the error code and message on failure, so callers read Code and
 * Message the same way in both cases.
 */
package cn.solbetix.user.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class LoginRequest extends NetRequest<BaseModel<User>> {

    @Override
    protected BaseModel<User> onRequestFinish(String jsonData) {
        // TypeToken keeps the generic User argument, which a plain class literal cannot express,
        // so Gson fills the nested user object.
        Type type = new TypeToken<BaseModel<User>>() {
        }.getType();
        BaseModel<User> baseModel = gson.fromJson(jsonData, type);
        return baseModel;
    }

    @Override
    protected BaseModel<User> onRequestError(int code, String msg) {
        BaseModel<User> baseModel = new BaseModel<>();
        baseModel.Code = code;
        baseModel.Message = msg;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "3.1 登录";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/Authentication/Login";
    }
}
