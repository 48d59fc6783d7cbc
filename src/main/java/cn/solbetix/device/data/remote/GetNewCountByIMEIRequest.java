/*
 * Fetches an alarm count as BaseModel<Integer>, decoded by Gson through a TypeToken. On failure it
 * returns a model that keeps both the given code and the message, rather than a fixed code.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

public class GetNewCountByIMEIRequest extends NetRequest<BaseModel<Integer>> {

  @Override protected BaseModel<Integer> onRequestFinish(String data) {
    return gson.fromJson(data, new TypeToken<BaseModel<Integer>>() {
    }.getType());
  }

  @Override protected BaseModel<Integer> onRequestError(int code, String msg) {
    BaseModel<Integer> model = new BaseModel<>();
    model.Code = code;
    model.Message=msg;
    return model;
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "6.7 查询告警数量";
  }

  @Override public String getUrl() {
    return "AlarmService/v1.0/Alarm/NewCountByIMEI";
  }
}
