/*
 * Describes the track calendar call to the shared NetRequest base: the path, POST, a label, and
 * how the reply becomes a BaseModel holding a list of DateModel days. Gson parses the reply
 * through a TypeToken so the generic list type survives erasure. On a request error, a model with
 * Code 0 and the error message is returned in place of a parsed reply.
 */
package cn.solbetix.shouhu.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.shouhu.data.remote.request.DateModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 8.12 里程日历: the days on which the device has tracks.
 */
public class DateRequest extends NetRequest<BaseModel<List<DateModel>>> {
    @Override
    protected BaseModel<List<DateModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<DateModel>>>() {
        }.getType());
    }

    @Override
    protected BaseModel<List<DateModel>> onRequestError(int code, String msg) {
        BaseModel<List<DateModel>> error = new BaseModel<>();
        error.Code = 0;
        error.Message = msg;
        return error;
    }

    @Override
    public int getHttpMethod() {
        // POST
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.12 里程日历";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/TravelCalendar";
    }
}
