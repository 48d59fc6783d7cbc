/*
 * Sends family-account, device-info and device-picture requests and hands each result to the UI
 * through LiveData. Every public method builds a request, runs it on the computation scheduler,
 * switches to the Android main thread, stores the outcome in one of the MutableLiveData fields and
 * returns that field at once, before any response arrives. Each field is created once per
 * repository, so repeated calls return the same LiveData and observers see whichever response set
 * it last. Where an error handler exists, a failure is only logged or printed, so the LiveData
 * keeps its previous value.
 */
package com.solbetix.individualandstudent.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.network.StringRequest;
import cn.solbetix.base.utils.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solbetix.individualandstudent.data.remote.model.FamilyModel;
import com.solbetix.individualandstudent.data.remote.model.FamilyResultModel;
import com.solbetix.individualandstudent.data.remote.request.DelFamilyAccountRequest;
import com.solbetix.individualandstudent.data.remote.request.GetFamilyAccountRequest;
import com.solbetix.individualandstudent.data.remote.request.SaveFamilyAccountRequest;
import com.solbetix.individualandstudent.data.remote.request.VerifyAccountExistsRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualAndStudentRepository {

    /**
     * Shared result holders, one per kind of call. They are written only from main-thread
     * callbacks through setValue, which LiveData allows only on the main thread.
     */
    MutableLiveData<BaseModel> mIASEditPhoneNumData = new MutableLiveData<>();
    MutableLiveData<BaseModel<Boolean>> mIASIsPhoneNumValidData = new MutableLiveData<>();
    MutableLiveData<FamilyResultModel> mIASEditMemberPhoneNumData = new MutableLiveData<>();
    MutableLiveData<ArrayList<FamilyModel>> mIASGetFamilyMemberListData = new MutableLiveData<>();
    MutableLiveData<BaseModel> mDeleteMemberData = new MutableLiveData<>();
    MutableLiveData<String> mDeviceHead = new MutableLiveData<>();
    /**
     * Set to true when the family list request starts and back to false when it succeeds or fails.
     * No other method here writes it.
     */
    MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();


    /**
     * Posts carInfo, which is already a JSON string, as the request body. The parsed reply goes
     * into mIASEditPhoneNumData, the same holder this method returns.
     */
    public LiveData<BaseModel> saveCarInfo(String carInfo) {

        // The anonymous StringRequest supplies only a description and a relative URL, so the reply
        // arrives as raw text.
        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "4.10 编辑设备基本信息";
            }

            @Override
            public String getUrl() {
                return "TerService/v1.0/Ter/Modify";
            }

        };

        request.addJsonParam(carInfo);

        // observeOn(mainThread) is what lets the callbacks below call setValue; calling setValue
        // from a background thread throws.
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // A fresh Gson parses the reply into a raw BaseModel, so Data is not
                        // typed. fromJson returns null for an empty body, and the check then skips
                        // publishing, so observers never receive null.
                        BaseModel baseModel = new Gson().fromJson(result,BaseModel.class);
                        if (baseModel != null){
                            mIASEditPhoneNumData.setValue(baseModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, so the returned LiveData keeps its earlier
                        // value, or stays empty.
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mIASEditPhoneNumData;
    }

    /**
     * 检查用户输入的手机号是否正确
     */
    public LiveData<BaseModel<Boolean>> getMemberPhoneNumIsValid(String memberPhoneNum) {
        // The typed phone number goes out as the parameter account. The reply is published as it
        // is, including error models built by VerifyAccountExistsRequest.
        VerifyAccountExistsRequest request = new VerifyAccountExistsRequest();
        request.addParams("account", memberPhoneNum);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<Boolean>>() {
                    @Override
                    public void accept(BaseModel<Boolean> result) throws Exception {
                        mIASIsPhoneNumValidData.setValue(result);
                    }
                });
        return mIASIsPhoneNumValidData;
    }


    /**
     * 保存亲属信息
     */

    public LiveData<FamilyResultModel> editIASEDitMemberPhoneNum(long userId,long imei, ArrayList<FamilyModel> members) {

        // Builds the body {UserId, IMEI, FamilyUsers:[...]} with one object per member, in list
        // order. For two members the array holds two objects, each with UserId, UserAccount, Name,
        // Tel, Relation, ShortNum and Sort. AccountType and Rst are not sent.
        SaveFamilyAccountRequest request = new SaveFamilyAccountRequest();
        try {

            JSONObject jsonObjects = new JSONObject();
            jsonObjects.put("UserId", userId);
            jsonObjects.put("IMEI", imei);
            JSONArray familyUsers = new JSONArray();
            for (int i = 0; i < members.size(); i++) {
                FamilyModel familyModel = members.get(i);
                JSONObject jsonObject = new JSONObject();
                // org.json removes a key whose value is null, so a member with no Name is sent
                // without a Name field.
                jsonObject.put("UserId", familyModel.UserId);
                jsonObject.put("UserAccount", familyModel.UserAccount);
                jsonObject.put("Name", familyModel.Name);
                jsonObject.put("Tel", familyModel.Tel);
                jsonObject.put("Relation", familyModel.Relation);
                jsonObject.put("ShortNum", familyModel.ShortNum);
                jsonObject.put("Sort", familyModel.Sort);
                familyUsers.put(jsonObject);
            }
            jsonObjects.put("FamilyUsers", familyUsers);
            request.addJsonParam(jsonObjects.toString());
            request.request().subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FamilyResultModel>() {
                        @Override
                        public void accept(FamilyResultModel result) throws Exception {
                            mIASEditMemberPhoneNumData.setValue(result);
                        }
                    });

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIASEditMemberPhoneNumData;
    }


    /**
     * 3.9 查询亲属账号
     */
    public LiveData<ArrayList<FamilyModel>> getFamilyMemberList(long imei, int userId) {
        GetFamilyAccountRequest request = new GetFamilyAccountRequest();
        // IMEI and UserId are sent as string parameters.
        request.addParams("IMEI", String.valueOf(imei));
        request.addParams("UserId", String.valueOf(userId));
        // The loading flag is raised before the request and cleared in both callbacks, so a
        // loading indicator stops on success and on failure.
        mIsLoading.setValue(true);
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<ArrayList<FamilyModel>>>() {
                    @Override
                    public void accept(BaseModel<ArrayList<FamilyModel>> result) throws Exception {
                        mIsLoading.setValue(false);
                        // Only Code 1 publishes the list. Any other code logs Message and leaves
                        // the previous list in place.
                        if (result.Code == 1) {
                            mIASGetFamilyMemberListData.setValue(result.Data);
                        } else {
                            LogUtil.e(result.Message);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mIASGetFamilyMemberListData;
    }


    public LiveData<BaseModel> deleteFamilyMember(long imei,long userId, long userIdTobeDelete) {
        try {
            // The server takes a list of ids, so the single id is wrapped in an array. For
            // example, imei 123, userId 7 and userIdTobeDelete 9 give
            // {"IMEI":123,"UserId":7,"FamilyUserIds":[9]}.
            JSONArray jsonUserIds = new JSONArray();
            jsonUserIds.put(userIdTobeDelete);
            JSONObject jsonObjects = new JSONObject();
            jsonObjects.put("IMEI", imei);
            jsonObjects.put("UserId", userId);
            jsonObjects.put("FamilyUserIds", jsonUserIds);
            DelFamilyAccountRequest request = new DelFamilyAccountRequest();
            request.addJsonParam(jsonObjects.toString());
            request.request().subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseModel>() {
                        @Override
                        public void accept(BaseModel result) throws Exception {
                            mDeleteMemberData.setValue(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                        }
                    });

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mDeleteMemberData;
    }

    /**
     * Fetches the device picture path for an IMEI and publishes it to mDeviceHead.
     */
    public LiveData<String> getDeviceHead(long imei) {

        StringRequest request = new StringRequest() {
            @Override
            protected String getRequestDiscribe() {
                return "待删除";
            }

            @Override
            public String getUrl() {
                return "api/ter/GetTerPic";
            }

        };
        // Terid carries the IMEI as text, sent together with the key parameter.
        request.addParams("Terid", String.valueOf(imei));
        request.addParams("key", "YOUR_API_KEY");

        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // The body comes back as a JSON-quoted string. Removing every double quote
                        // turns "pics/a.png" into pics/a.png.
                        String path = result.replace("\"", "");
                        mDeviceHead.setValue(path);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDeviceHead;
    }

}
