/*
 * Defines the request for a device's live viewing list: a successful response is parsed by Gson
 * into a NetBaseModel wrapping GetdeviceliveaddrModel, while any error produces an empty wrapper.
 */
package cn.solbetix.videoplayer.data;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.videoplayer.data.model.GetdeviceliveaddrModel;
import cn.solbetix.videoplayer.data.model.NetBaseModel;

import com.google.gson.reflect.TypeToken;

public class Getdeviceliveaddr extends NetRequest<NetBaseModel<GetdeviceliveaddrModel>> {

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    protected NetBaseModel<GetdeviceliveaddrModel> onRequestFinish(String response) {
        // A plain class literal would lose the inner type to erasure; the TypeToken subclass
        // carries the full NetBaseModel<GetdeviceliveaddrModel> type.
        return gson.fromJson(response, new TypeToken<NetBaseModel<GetdeviceliveaddrModel>>() {
        }.getType());
    }

    @Override
    protected NetBaseModel<GetdeviceliveaddrModel> onRequestError(int errorCode, String message) {
        return new NetBaseModel<>();
    }

    /**
     * The full endpoint is held here, while getUrl returns an empty string.
     */
    @Override
    public String getCompleteUrl() {
        return "http://api.example/open/v1/getdeviceliveaddr";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected String getRequestDiscribe() {
        return "获取设备正在直播的观看列表";
    }

}
