/*
 * Defines the request for device base information: Gson parses a raw response into a NetBaseModel
 * holding GetdevicebaseinfoModel, and an error yields an empty wrapper instead.
 */
package cn.solbetix.videoplayer.data;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.videoplayer.data.model.GetdevicebaseinfoModel;
import cn.solbetix.videoplayer.data.model.NetBaseModel;

import com.google.gson.reflect.TypeToken;

public class Getdevicebaseinfo extends NetRequest<NetBaseModel<GetdevicebaseinfoModel>> {

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    protected NetBaseModel<GetdevicebaseinfoModel> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson fills
        // the inner model rather than untyped maps.
        return gson.fromJson(response, new TypeToken<NetBaseModel<GetdevicebaseinfoModel>>() {
        }.getType());
    }

    @Override
    protected NetBaseModel<GetdevicebaseinfoModel> onRequestError(int errorCode, String message) {
        // The error code and message are dropped, so callers always get a non-null, empty model.
        return new NetBaseModel<>();
    }

    @Override
    public String getCompleteUrl() {
        return "http://api.example/open/v1/getdevicebaseinfo";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取设备基础信息";
    }

}
