/*
 * Describes the set-command call for the order component: a POST to the SendCommand endpoint, with
 * the reply parsed by Gson into a BaseModel holding an Integer.
 */
package cn.solbetix.order;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

/**
 * Package Name:cn.solbetix.order
 */

public class SendCommandRequest extends NetRequest<BaseModel<Integer>> {
    @Override
    protected BaseModel<Integer> onRequestFinish(String result) {
        return gson.fromJson(result, new TypeToken<BaseModel<Integer>>() {
        }.getType());
    }

    @Override
    protected BaseModel onRequestError(int errorState, String errorMsg) {
        // A failure is turned into a model instead of an exception. Code carries errorState, so
        // ComponentOrder reports it as an error unless Code is 1 and Data is set.
        BaseModel baseModel = new BaseModel();
        baseModel.Code = errorState;
        baseModel.Message = errorMsg;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        // POST
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "4.16 设置常规指令（APP发送指令独立接口渠道）";
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/SendCommand/Send";
    }
}
