/*
 * Reads the per-device function list as BaseModel<ArrayList<Menu>>. The anonymous TypeToken
 * records both generic levels, so Gson builds Menu objects rather than untyped maps.
 */
package cn.solbetix.device.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.Menu;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetAppFunctionListRequest extends NetRequest<BaseModel<ArrayList<Menu>>> {

  @Override protected BaseModel<ArrayList<Menu>> onRequestFinish(String data) {
    return gson.fromJson(data, new TypeToken<BaseModel<ArrayList<Menu>>>() {
    }.getType());
  }

  @Override protected BaseModel onRequestError(int code, String msg) {
    // The raw BaseModel returned on failure holds the message with Code 0, and the passed code is
    // dropped.
    BaseModel model = new BaseModel();
    model.Message = msg;
    model.Code = 0;
    return model;
  }

  @Override public int getHttpMethod() {
    return 1;
  }

  @Override protected String getRequestDiscribe() {
    return "4.13 根据设备获取功能列表";
  }

  @Override public String getUrl() {
    return "TerService/v1.2/Ter/AppFun";
  }
}
