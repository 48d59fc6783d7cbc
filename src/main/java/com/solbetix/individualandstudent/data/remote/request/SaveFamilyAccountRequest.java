/*
 * Saves a device's family accounts and returns a FamilyResultModel on both the success and the
 * error path. Only replies that look like a JSON object are parsed.
 */
package com.solbetix.individualandstudent.data.remote.request;

import android.text.TextUtils;

import cn.solbetix.base.network.NetRequest;

import com.solbetix.individualandstudent.data.remote.model.FamilyResultModel;

public class SaveFamilyAccountRequest extends NetRequest<FamilyResultModel> {

    @Override
    protected FamilyResultModel onRequestFinish(String result) {
        // An empty body, or one that does not start with { (for example true, or text with leading
        // whitespace), gets a default instance with IsSuccess false instead of being passed to
        // Gson.
        if (TextUtils.isEmpty(result) || !result.startsWith("{")){
            return new FamilyResultModel();
        }
        FamilyResultModel model = gson.fromJson(result, FamilyResultModel.class);
        return model;
    }

    @Override
    protected FamilyResultModel onRequestError(int code, String result) {
        // The error code and text are dropped, so callers see only IsSuccess false and null
        // strings.
        return new FamilyResultModel();
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
    @Override
    protected String getRequestDiscribe() {
        return "3.10 保存亲情账号";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/SaveFamilyAccount";
    }



}
