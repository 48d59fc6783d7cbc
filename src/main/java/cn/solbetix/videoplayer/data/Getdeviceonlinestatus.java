/*
 * Defines the request for a device's online status: Gson turns the response text into a
 * NetBaseModel holding GetdeviceonlinestatusModel, and failures come back as an empty wrapper
 * rather than an exception or null.
 */
package cn.solbetix.videoplayer.data;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.videoplayer.data.model.GetdeviceonlinestatusModel;
import cn.solbetix.videoplayer.data.model.NetBaseModel;

import com.google.gson.reflect.TypeToken;

public class Getdeviceonlinestatus extends NetRequest<NetBaseModel<GetdeviceonlinestatusModel>> {

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    protected NetBaseModel<GetdeviceonlinestatusModel> onRequestFinish(String response) {
        // Capturing the generic type through the TypeToken subclass lets Gson build
        // GetdeviceonlinestatusModel inside the wrapper, and malformed text makes fromJson throw.
        return gson.fromJson(response, new TypeToken<NetBaseModel<GetdeviceonlinestatusModel>>() {
        }.getType());
    }

    @Override
    protected NetBaseModel<GetdeviceonlinestatusModel> onRequestError(int errorCode, String message) {
        // Both arguments are ignored, so an empty model alone signals the failure.
        return new NetBaseModel<>();
    }

    @Override
    public String getCompleteUrl() {
        return "http://api.example/open/v1/getdeviceonlinestatus";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取设备在线状态";
    }

}
