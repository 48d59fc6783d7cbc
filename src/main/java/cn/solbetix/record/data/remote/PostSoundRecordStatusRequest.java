/*
 * Request that asks a fixed absolute endpoint for a device's recording status and parses the reply
 * into BaseModel<Integer>. Errors are folded into the same model, so observers handle a single
 * type.
 */
package cn.solbetix.record.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * @describe 按IMEI查询设备的录音状态
 */
public class PostSoundRecordStatusRequest extends NetRequest<BaseModel<Integer>> {
    @Override
    protected BaseModel<Integer> onRequestFinish(String result) {
        // The TypeToken keeps the Integer argument at runtime so Gson can build BaseModel<Integer>
        // from the reply.
        Type type = new TypeToken<BaseModel<Integer>>(){}.getType();
        return gson.fromJson(result, type);
    }

    @Override
    protected BaseModel<Integer> onRequestError(int error, String errMsg) {
        // Code 0 together with the message marks a failure, so a caller must check Code before
        // using the result. The numeric error is discarded.
        BaseModel<Integer> result = new BaseModel<>();
        result.Code = 0;
        result.Message = errMsg;
        return result;
    }

    @Override
    public String getCompleteUrl() {
        return "http://203.0.113.10:8060/api/media/getstatus";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "按IMEI查询设备的录音状态";
    }

    @Override
    public String getUrl() {
        return "api/SendOrder/PostSoundRecord";
    }
}
