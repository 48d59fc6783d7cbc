/*
 * Queries travel history from the statistics service and parses the JSON reply with Gson into a
 * BaseModel holding a list of RouteModel.
 */
package cn.solbetix.map.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.map.data.remote.model.RouteModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RouteRequest extends NetRequest<BaseModel<List<RouteModel>>> {
    @Override
    protected BaseModel<List<RouteModel>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<RouteModel>>>() {
        }.getType());
    }

    @Override
    protected BaseModel<List<RouteModel>> onRequestError(int code, String msg) {
        // On error this returns an empty BaseModel with neither code nor message set, unlike
        // DateRequest, which records the message.
        BaseModel<List<RouteModel>> error = new BaseModel<>();
        return error;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "8.11 历史行程查询";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/TravelHistory";
    }
}
