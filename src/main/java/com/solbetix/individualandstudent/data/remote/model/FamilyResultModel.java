/*
 * Plain holder for the save-family-account reply, filled by Gson from IsSuccess, Msg and
 * ExtraData. A new instance has IsSuccess false and null strings, which SaveFamilyAccountRequest
 * returns when it cannot parse a reply.
 */
package com.solbetix.individualandstudent.data.remote.model;

public class FamilyResultModel {
    public boolean IsSuccess;
    public String Msg;
    public String ExtraData;

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getExtraData() {
        return ExtraData;
    }

    public void setExtraData(String extraData) {
        ExtraData = extraData;
    }
}
