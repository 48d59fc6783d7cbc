/*
 * Same shape as DateRequest, but for vital signs: it gives the base its path, POST, a label, and
 * the parsing of the reply into a BaseModel holding a list of StatisticSignBean. The anonymous
 * TypeToken keeps the nested generic type for Gson. On a request error, a model with Code 0
 * carrying the message is returned, and it has no Data.
 */
package cn.solbetix.shouhu.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.shouhu.bean.StatisticSignBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 8.20 统计个人体征曲线数据: one day of a device's vital signs, oldest first.
 */
public class SignListRequest extends NetRequest<BaseModel<List<StatisticSignBean>>> {
    @Override
    protected BaseModel<List<StatisticSignBean>> onRequestFinish(String response) {
        return gson.fromJson(response, new TypeToken<BaseModel<List<StatisticSignBean>>>() {
        }.getType());
    }

    @Override
    protected BaseModel<List<StatisticSignBean>> onRequestError(int code, String msg) {
        BaseModel<List<StatisticSignBean>> error = new BaseModel<>();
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
        return "8.20 统计个人体征曲线数据";
    }

    @Override
    public String getUrl() {
        return "StatisService/v1.0/Statis/VitalSignList";
    }
}
