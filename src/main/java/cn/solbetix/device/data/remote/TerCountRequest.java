/*
 * Gets device counts by status as BaseModel<TerCountModel>. Gson fills each int field whose name
 * matches a key in the body.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.device.data.remote.model.TerCountModel;

import com.google.gson.reflect.TypeToken;

public class TerCountRequest extends NetRequest<BaseModel<TerCountModel>> {

  @Override protected BaseModel<TerCountModel> onRequestFinish(String data) {
    return gson.fromJson(data, new TypeToken<BaseModel<TerCountModel>>() {
    }.getType());
  }

  @Override protected BaseModel<TerCountModel> onRequestError(int code, String msg) {
    // A failed call still gives a typed model, with Code 0 and the message, and the passed code is
    // not kept.
    BaseModel<TerCountModel> model = new BaseModel<>();
    model.Code = 0;
    model.Message = msg;
    return model;
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "4.2 按状态统计设备数";
  }

  @Override public String getUrl() {
    return "TerService/v1.3/Ter/TerCount";
  }
}
