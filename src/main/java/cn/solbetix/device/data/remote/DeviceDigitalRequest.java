/*
 * Decodes the live-location body into BaseModel<Device> with Gson, using an anonymous TypeToken
 * subclass so the Device type argument survives erasure.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

public class DeviceDigitalRequest extends NetRequest<BaseModel<Device>> {

  @Override protected BaseModel<Device> onRequestFinish(String data) {
    return gson.fromJson(data, new TypeToken<BaseModel<Device>>() {
    }.getType());
  }

  @Override protected BaseModel onRequestError(int code, String msg) {
    BaseModel model = new BaseModel();
    // On failure Code is set to 0 whatever code was passed in, and only the message is kept.
    model.Code = 0;
    model.Message = msg;
    return model;
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "5.1 设备实时定位信息";
  }

  @Override public String getUrl() {
    return "LocationService/v1.0/Location/LiveLocation";
  }
}
