/*
 * Request for a page of alarms of one device. The reply is parsed into a BaseModel whose Data is a
 * list of Alarm.
 */
package cn.solbetix.msg.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.msg.data.local.Alarm;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PagingByIMEIRequest extends NetRequest<BaseModel<List<Alarm>>> {
    @Override
    protected BaseModel<List<Alarm>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<Alarm>>>() {
        }.getType());
    }

    @Override
    protected BaseModel<List<Alarm>> onRequestError(int code, String message) {
        // Unlike the other alarm requests here, this failure model copies both the error code and
        // the message, so callers can tell errors apart by Code.
        BaseModel model = new BaseModel();
        model.Code = code;
        model.Message = message;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "6.8 查询告警内容";
    }

    @Override
    public String getUrl() {
        return "AlarmService/v1.0/Alarm/PagingByIMEI";
    }
}
