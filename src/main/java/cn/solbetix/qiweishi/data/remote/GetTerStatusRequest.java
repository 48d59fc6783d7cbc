/*
 * Describes the POST call that fetches a terminal's estimated battery and status data, parsing the
 * reply with Gson into a BaseModel holding a GetTerStatusModel.
 */
package cn.solbetix.qiweishi.data.remote;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;
import cn.solbetix.qiweishi.data.remote.model.GetTerStatusModel;

import com.google.gson.reflect.TypeToken;

/**
 * Package Name:cn.solbetix.qiweishi.data.remote
 * Description:获取远程数据
 */

public class GetTerStatusRequest extends NetRequest<BaseModel<GetTerStatusModel>> {
    @Override
    protected BaseModel<GetTerStatusModel> onRequestFinish(String result) {
        return gson.fromJson(result, new TypeToken<BaseModel<GetTerStatusModel>>() {
        }.getType());
    }

    @Override
    protected BaseModel<GetTerStatusModel> onRequestError(int errorState, String errorMsg) {
        BaseModel baseModel = new BaseModel();
        // Code is fixed at 0 whatever errorState is, and no Data is assigned here;
        // QiweishiRepository decides by Data alone, not by Code.
        baseModel.Code = 0;
        baseModel.Message = errorMsg;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        // POST
        return 1;
    }

    @Override
    protected String getRequestDiscribe() {
        return "4.17 根据设备获取电动车预估电量信息";
    }

    @Override
    public String getUrl() {
        return "TerService/v1.0/Ter/GetTerStatus";
    }
}
