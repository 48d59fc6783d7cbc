/*
 * Requests the travel calendar from the statistics service and parses the JSON reply with Gson
 * into a BaseModel holding a list of DateModel.
 */
package cn.solbetix.map.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.map.data.remote.model.DateModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DateRequest extends NetRequest<BaseModel<List<DateModel>>> {
    @Override
    protected BaseModel<List<DateModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<DateModel>>>() {
        }.getType());
    }

    @Override
    protected BaseModel<List<DateModel>> onRequestError(int code, String msg) {
        // A failed request is turned into a model with Code 0 and the error message, so the
        // failure arrives as a value.
        BaseModel<List<DateModel>> error = new BaseModel<>();
        error.Code = 0;
        error.Message = msg;
        return error;
    }

    @Override
    public int getHttpMethod() {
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
