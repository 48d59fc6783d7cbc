/*
 * Network request that queries recordings by time range and page at a fixed absolute endpoint and
 * parses the JSON reply into BaseModel<RecordListModel>. Errors are folded into the same model
 * type.
 */
package cn.solbetix.record.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.record.data.remote.model.RecordListModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * @describe 按时间段查询录音列表
 */
public class GetSoundRecordQueryRequest extends NetRequest<BaseModel<RecordListModel>> {
    @Override
    protected BaseModel<RecordListModel> onRequestFinish(String result) {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can fill
        // Items with Record objects.
        Type type = new TypeToken<BaseModel<RecordListModel>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    protected BaseModel onRequestError(int error, String errMsg) {
        // A failure becomes a model with Code 0 and the error text, so callers read one shape for
        // both outcomes. The numeric error code is dropped.
        BaseModel<RecordListModel> result = new BaseModel<>();
        result.Code = 0;
        result.Message = errMsg;
        return result;
    }

    @Override
    public String getCompleteUrl() {
        return "http://203.0.113.10:8060/api/media/getpaging";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "按IMEI和时间段查询语音列表";
    }

    @Override
    public String getUrl() {
        return "";
    }
}
