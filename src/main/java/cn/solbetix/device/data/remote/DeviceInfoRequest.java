/*
 * Decodes the single-device detail body into BaseModel<DeviceInfoModel>, with the TypeToken giving
 * Gson the nested type to build.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.device.data.remote.model.DeviceInfoModel;

import com.google.gson.reflect.TypeToken;

public class DeviceInfoRequest extends NetRequest<BaseModel<DeviceInfoModel>> {

  @Override protected BaseModel<DeviceInfoModel> onRequestFinish(String data) {
    return gson.fromJson(data, new TypeToken<BaseModel<DeviceInfoModel>>() {
    }.getType());
  }

  @Override protected BaseModel onRequestError(int code, String msg) {

    // The failure model carries Code 0 and copies neither the passed code nor msg.
    BaseModel<DeviceInfoModel> model = new BaseModel<>();
    model.Code = 0;
    return model;
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "4.9 单设备详情";
  }

  @Override public String getUrl() {
    return "TerService/v1.0/Ter/Detail";
  }
}
