/*
 * Fetches the fences bound to a device from TerRefFenceList, parsing the reply into a BaseModel
 * that wraps a DeviceFence list, or building one that holds the failure message.
 */
package cn.solbetix.fence.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.DeviceFence;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 4.7 查询设备绑定围栏列表
 */

public class GetFenceListByTerIdRequest extends NetRequest<BaseModel<List<DeviceFence>>> {

    @Override
    protected BaseModel<List<DeviceFence>> onRequestFinish(String data) {
        // The anonymous TypeToken keeps the generic type, so Gson builds DeviceFence objects in
        // the list instead of generic maps.
        return gson.fromJson(data,new TypeToken<BaseModel<List<DeviceFence>>>(){}.getType());
    }

    @Override
    protected BaseModel onRequestError(int errorType, String msg) {
        // This is a raw BaseModel, so its data carries no element type; callers should check Code
        // and Message first.
        BaseModel model = new BaseModel();
        model.Code = 0;
        model.Message = msg;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/Ter/TerRefFenceList";
    }

    @Override
    protected String getRequestDiscribe() {
        return "4.7 查询设备绑定围栏列表";
    }
}
