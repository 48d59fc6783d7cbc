/*
 * Fetches the family accounts bound to a device. The reply is parsed into a BaseModel whose Data
 * is a list of FamilyModel. An error becomes a BaseModel with the code and the body text and no
 * Data, which the repository then logs because its Code check fails unless that code is 1.
 */
package com.solbetix.individualandstudent.data.remote.request;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.NetRequest;

import com.google.gson.reflect.TypeToken;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;

import java.util.ArrayList;

public class GetFamilyAccountRequest extends NetRequest<BaseModel<ArrayList<FamilyModel>>> {

    @Override
    protected BaseModel<ArrayList<FamilyModel>> onRequestFinish(String result) {
        // The TypeToken keeps the full generic type. With plain BaseModel.class, Gson would fill
        // Data with maps instead of FamilyModel objects.
        BaseModel<ArrayList<FamilyModel>> model = gson.fromJson(result, new TypeToken<BaseModel<ArrayList<FamilyModel>>>() {
        }.getType());
        return model;
    }

    @Override
    protected BaseModel onRequestError(int code, String result) {
        BaseModel<ArrayList<FamilyModel>> baseModel = new BaseModel();
        baseModel.Code = code;
        baseModel.Message = result;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }
    @Override
    protected String getRequestDiscribe() {
        return "3.9 查询亲情账号";
    }

    @Override
    public String getUrl() {
        return "UserService/v1.0/User/GetFamilyAccount";
    }



}
