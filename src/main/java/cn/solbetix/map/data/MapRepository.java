/*
 * Fetches track points, route history, the travel calendar and Google direction lines through
 * NetRequest subclasses and exposes each result as LiveData. Each getter adds its parameters, sets
 * the shared loading flag to true, subscribes on the computation scheduler and delivers on the
 * main thread. There it clears the flag and stores the result. The same LiveData instance comes
 * back on every call, so one registered observer sees each later response. Getters call setValue
 * directly and so must run on the main thread.
 */
package cn.solbetix.map.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.map.data.remote.DateRequest;
import cn.solbetix.map.data.remote.GoogleRouteDirectionLineRequest;
import cn.solbetix.map.data.remote.RouteRequest;
import cn.solbetix.map.data.remote.TrackListRequest;
import cn.solbetix.map.data.remote.model.DateModel;
import cn.solbetix.map.data.remote.model.GoogleRouteDirectionLineModel;
import cn.solbetix.map.data.remote.model.RouteModel;
import cn.solbetix.map.data.remote.request.TrackRequestModel;
import cn.solbetix.mapbase.model.LocationData;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class MapRepository {

    private MutableLiveData<BaseModel<List<RouteModel>>> mRouteListModelMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<BaseModel<List<DateModel>>> mDateListModelMutableLiveData = new MutableLiveData<>();
    /**
     * One flag for all four requests; whichever request ends first sets it to false, even while
     * another is still running.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<GoogleRouteDirectionLineModel> mGoogleRouteDirectionLineData = new MutableLiveData<>();

    private MutableLiveData<TrackModel> mTrackListMutableLiveData = new MutableLiveData<>();

    /**
     * Used only to turn a TrackRequestModel into the JSON body.
     */
    private Gson mGson = new Gson();

    /**
     * 查询轨迹
     */
    public LiveData<TrackModel> getTrackList(TrackRequestModel trackRequestModel) {
        TrackListRequest trackListRequest = new TrackListRequest();
        // The whole request model is sent as one JSON body, while the other getters send key-value
        // parameters.
        trackListRequest.addJsonParam(mGson.toJson(trackRequestModel));
        mIsLoading.setValue(true);
        // QueryType 2 uses the two-argument request overload with true and false; every other type
        // uses the default request().
        if (trackRequestModel.QueryType == 2) {
            trackListRequest.request(true, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<TrackModel>() {
                        @Override
                        public void accept(TrackModel trackModel) throws Exception {
                            mIsLoading.setValue(false);
                            mTrackListMutableLiveData.setValue(trackModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure only the flag is cleared and the message logged; the
                            // result LiveData keeps its previous value, so observers get no
                            // callback.
                            mIsLoading.setValue(false);
                            LogUtil.e(throwable.getMessage());
                        }
                    });
        } else {
            trackListRequest.request()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<TrackModel>() {
                        @Override
                        public void accept(TrackModel trackModel) throws Exception {
                            mIsLoading.setValue(false);
                            mTrackListMutableLiveData.setValue(trackModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            mIsLoading.setValue(false);
                            LogUtil.e(throwable.getMessage());
                        }
                    });
        }
        // Returned before the response arrives; its value is set later on the main thread.
        return mTrackListMutableLiveData;
    }

    public LiveData<BaseModel<List<RouteModel>>> getRouteList(Map<String, String> map) {
        RouteRequest request = new RouteRequest();
        // The caller's map entries go in as request parameters as given.
        request.addParams(map);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<RouteModel>>>() {
                    @Override
                    public void accept(BaseModel<List<RouteModel>> listBaseModel) throws Exception {
                        mIsLoading.setValue(false);
                        mRouteListModelMutableLiveData.setValue(listBaseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // The same instance for every call, so a newer response replaces the older one for all
        // observers.
        return mRouteListModelMutableLiveData;
    }

    public LiveData<BaseModel<List<DateModel>>> getDate(Map<String, String> map) {
        DateRequest request = new DateRequest();
        request.addParams(map);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<DateModel>>>() {
                    @Override
                    public void accept(BaseModel<List<DateModel>> listModel) throws Exception {
                        mIsLoading.setValue(false);
                        mDateListModelMutableLiveData.setValue(listModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDateListModelMutableLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<GoogleRouteDirectionLineModel> getGoogleRouteDirectionLine(LocationData origin, LocationData destination, String key) {

        GoogleRouteDirectionLineRequest request = new GoogleRouteDirectionLineRequest();
        // Origin and destination are sent as "latitude,longitude" strings, along with the caller's
        // API key.
        request.addParams("origin", origin.Latitude + "," + origin.Longitude);
        request.addParams("destination", destination.Latitude + "," + destination.Longitude);
        request.addParams("key", key);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GoogleRouteDirectionLineModel>() {
                    @Override
                    public void accept(GoogleRouteDirectionLineModel googleRouteDirectionLineModel) throws Exception {
                        mIsLoading.setValue(false);
                        mGoogleRouteDirectionLineData.setValue(googleRouteDirectionLineModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Also shared across calls; each new response overwrites the line any observer last saw.
        return mGoogleRouteDirectionLineData;
    }
}
