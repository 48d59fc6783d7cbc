/*
 * Parses the server's version reply into BaseModel<VersBean> and turns request errors into a model
 * as well.
 */
package cn.solbetix.update.data;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.VersBean;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

/**
 * The newest version of the app that the server offers.
 */
public class VersionRequest extends NetRequest<BaseModel<VersBean>> {

    @Override
    protected BaseModel<VersBean> onRequestFinish(String body) {
        // The TypeToken subclass keeps the generic VersBean type, which a plain class literal
        // would lose.
        return gson.fromJson(body, new TypeToken<BaseModel<VersBean>>() {
        }.getType());
    }

    @Override
    protected BaseModel<VersBean> onRequestError(int code, String msg) {
        BaseModel<VersBean> model = new BaseModel<>();
        // A failure comes back as a model that carries the error code in Code and the text in
        // Message.
        model.Code = code;
        model.Message = msg;
        return model;
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/App/GetNewVersion";
    }

    @Override
    protected String getRequestDiscribe() {
        return "版本检查";
    }
}
