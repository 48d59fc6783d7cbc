/*
 * Fetches record lists, posts records and reads record status from the server, and stores,
 * updates, reads and deletes Record rows through the RecordDatabase singleton. Each network call
 * is subscribed on the computation scheduler and delivered on the main thread. There it writes
 * into a LiveData field shared by every call on this object, so repeated calls return the same
 * LiveData and overwrite its value. getRecordList and postRecord also drive the shared loading
 * flag. The local write methods return before the work is done, because RecordDatabase queues it
 * on a disk executor.
 */
package cn.solbetix.record.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.User;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.record.data.local.Record;
import cn.solbetix.record.data.local.RecordDatabase;
import cn.solbetix.record.data.remote.GetSoundRecordQueryRequest;
import cn.solbetix.record.data.remote.PostSoundRecordRequest;
import cn.solbetix.record.data.remote.PostSoundRecordStatusRequest;
import cn.solbetix.record.data.remote.model.PostRecordModel;
import cn.solbetix.record.data.remote.model.RecordListModel;
import cn.solbetix.record.data.remote.request.PostSoundRecordRequestModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class RecordRepository {

    /**
     * Shared by getRecordList and postRecord: set true when either starts, and set false by
     * whichever request finishes first, on success or error.
     */
    MutableLiveData<Boolean> isloading = new MutableLiveData<>();
    /**
     * Holds the last non-null list from getRecordList; failed or empty responses leave the
     * previous value in place.
     */
    MutableLiveData<RecordListModel> mRecodeListModelMutableLiveData = new MutableLiveData<>();
    MutableLiveData<PostRecordModel> mPostRecordModelMutableLiveData = new MutableLiveData<>();

    /**
     * Receives each status response as delivered, without checking its contents.
     */
    MutableLiveData<BaseModel<Integer>> mRecordStatus = new MutableLiveData<>();
    /**
     * Handed to RecordDatabase.getInstance by each local method.
     */
    private User mUser;

    public RecordRepository(User user) {
        this.mUser = user;
    }


    public LiveData<RecordListModel> getRecordList(Map<String, String> params) {
        //请求服务器数据
        GetSoundRecordQueryRequest getRecodeRequest = new GetSoundRecordQueryRequest();
        getRecodeRequest.addParams(params);
        // setValue needs the main thread, so getRecordList must be called there; the flag is
        // raised before the request is subscribed.
        isloading.setValue(true);


        // Results come back on the main thread, which the setValue calls in both callbacks
        // require.
        getRecodeRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<RecordListModel>>() {
            @Override
            public void accept(BaseModel<RecordListModel> recordListModelBaseModel) throws Exception {
                isloading.setValue(false);
                // A response whose Data is null changes only the loading flag.
                if (recordListModelBaseModel.Data != null) {
                    mRecodeListModelMutableLiveData.setValue(recordListModelBaseModel.Data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                isloading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        // Returned at once, before the response arrives; observers see the list when the success
        // callback sets it.
        return mRecodeListModelMutableLiveData;
    }

    public LiveData<PostRecordModel> postRecord(PostSoundRecordRequestModel requestModel) {
        PostSoundRecordRequest postSoundRecordRequest = new PostSoundRecordRequest();
        // The request model is turned into a JSON string with Gson and attached as the request's
        // JSON parameter.
        String json = new Gson().toJson(requestModel);
        postSoundRecordRequest.addJsonParam(json);
        isloading.setValue(true);
        postSoundRecordRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PostRecordModel>() {
            @Override
            public void accept(PostRecordModel postRecordModel) throws Exception {
                isloading.setValue(false);
                // Unlike getRecordList, the response is published without a null check.
                mPostRecordModelMutableLiveData.setValue(postRecordModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                isloading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });
        return mPostRecordModelMutableLiveData;
    }


    /**
     * Does not touch the loading flag, so observers of isLoading see no change for status
     * requests.
     */
    public LiveData<BaseModel<Integer>> getRecordStatus(long IMEI) {
        PostSoundRecordStatusRequest statusRequest = new PostSoundRecordStatusRequest();
        // The numeric IMEI is sent as its decimal string, e.g. 123 becomes "123".
        String imei = Long.toString(IMEI);
        statusRequest.addParams("IMEI", imei);
        statusRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseModel<Integer>>() {
            @Override
            public void accept(BaseModel<Integer> integerBaseModel) throws Exception {
                mRecordStatus.setValue(integerBaseModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only logged, so mRecordStatus keeps its previous value.
                LogUtil.e(throwable.getMessage());
            }
        });
        return mRecordStatus;
    }


    public LiveData<Boolean> isLoading() {
        return isloading;
    }

    /*
     * 存储录音数据到本地数据库*/
    public void insertRecordList(Context context, List<Record> list, long terid) {
        // Once the database exists, getInstance returns the same instance whatever terid or mUser
        // is passed.
        RecordDatabase mRecordDatabase = RecordDatabase.getInstance(context, terid, mUser);
        // Returns before the rows are written, since the insert is queued on the disk executor.
        mRecordDatabase.insertRecords(list);
    }

    public void insertRecord(Context context, Record record, long terid) {
        RecordDatabase mRecordDatabase = RecordDatabase.getInstance(context, terid, mUser);
        mRecordDatabase.insertRecord(record);
    }

    public void updateRecord(Context context, Record record, long teriD) {
        RecordDatabase mRecordDatabase = RecordDatabase.getInstance(context, teriD, mUser);
        mRecordDatabase.updateRecord(record);
    }

    /*
     * 从数据库取数据
     * */
    public LiveData<List<Record>> queryRecordList(Context context, int groupid, int page, long terId) {
        RecordDatabase mRecordDatabase = RecordDatabase.getInstance(context, terId, mUser);
        // groupid is used as the page number and page as the page size, e.g. groupid 2 and page 20
        // give rows 21 to 40 for terId, newest CreateTime first.
        return mRecordDatabase.queryRecodes(groupid, page, terId);

    }

    public void deleteRecords(Context context, List<Record> mListRecord,long terid) {
        RecordDatabase mRecordDatabase = RecordDatabase.getInstance(context,terid, mUser);
        mRecordDatabase.deleteRecords(mListRecord);
    }


    public void deleteAllRecords(Context context,long terid) {
        RecordDatabase mRecordDatabase = RecordDatabase.getInstance(context,terid, mUser);
        // Queues removal of every row in tb_record, for all terId values, not only terid.
        mRecordDatabase.delectAll();
    }


}
