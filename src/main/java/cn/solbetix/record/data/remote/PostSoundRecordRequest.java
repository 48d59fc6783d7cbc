/*
 * Request that sends a recording order to the relative path api/SendOrder/PostSoundRecord and maps
 * the JSON reply straight onto PostRecordModel.
 */
package cn.solbetix.record.data.remote;

import cn.solbetix.base.network.NetRequest;
import cn.solbetix.record.data.remote.model.PostRecordModel;

/**
 * @describe 录音请求
 */
public class PostSoundRecordRequest extends NetRequest<PostRecordModel> {

    @Override
    protected PostRecordModel onRequestFinish(String result) {
        return gson.fromJson(result, PostRecordModel.class);
    }

    @Override
    protected PostRecordModel onRequestError(int error, String errMsg) {
        // On failure the caller gets IsSuccess false and the transport error code in errorCode.
        // The other fields keep their defaults, so Msg stays null and RecID stays 0.
        PostRecordModel recordModel = new PostRecordModel();
        recordModel.errorCode = error;
        recordModel.IsSuccess = false;
        return recordModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "待删除";
    }

    @Override
    public String getUrl() {
        return "api/SendOrder/PostSoundRecord";
    }
}
