/*
 * Parses the device-list body straight into DeviceListModel. That class fixes its type argument,
 * so a plain Class token is enough for Gson, unlike the TypeToken needed for open BaseModel types.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.device.data.remote.model.DeviceListModel;

public class DeviceListRequest extends NetRequest<DeviceListModel> {

  @Override protected DeviceListModel onRequestFinish(String data) {
    return gson.fromJson(data, DeviceListModel.class);
  }

  @Override protected DeviceListModel onRequestError(int code, String msg) {
    DeviceListModel model = new DeviceListModel();
    // Failures return Code 0 plus the message.
    model.Code = 0;
    model.Message = msg;
    return model;
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "4.1 设备信息列表";
  }

  @Override public String getUrl() {
    return "TerService/v1.2/Ter/TerList";
  }
}
