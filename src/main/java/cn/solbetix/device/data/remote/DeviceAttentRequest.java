/*
 * Maps the attention call to a plain BaseModel. The body is decoded with the inherited gson field,
 * and a failure becomes a BaseModel that keeps both the given code and the message.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

public class DeviceAttentRequest extends NetRequest<BaseModel> {

  @Override protected BaseModel onRequestFinish(String data) {

    return gson.fromJson(data, BaseModel.class);
  }

  @Override protected BaseModel onRequestError(int code, String msg) {
    BaseModel model = new BaseModel();
    model.Code = code;
    model.Message = msg;
    return model;
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "4.15 关注/取消关注设备";
  }

  @Override public String getUrl() {
    return "TerService/v1.0/Ter/Attent";
  }
}
