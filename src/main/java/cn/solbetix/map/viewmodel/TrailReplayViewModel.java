/*
 * Feeds track requests through a MutableLiveData into Transformations.switchMap, which asks
 * MapRepository for the matching TrackModel stream. The UI observes getTrailList once and then
 * calls queryTrail for each new request. The observed LiveData stays the same object and only the
 * source behind it changes.
 */
package cn.solbetix.map.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.base.bean.TrackModel;
import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.request.TrackRequestModel;

public class TrailReplayViewModel extends ViewModel {

    private MapRepository mMapRepository;
    private MutableLiveData<TrackRequestModel> mTrackRequestModel = new MutableLiveData<>();
    /**
     * Emits only while observed, because switchMap reacts to new requests just when this LiveData
     * has active observers.
     */
    LiveData<TrackModel> mTrackListLiveData;

    public TrailReplayViewModel(MapRepository repository) {
        mMapRepository = repository;
        mTrackListLiveData = Transformations.switchMap(mTrackRequestModel, new Function<TrackRequestModel, LiveData<TrackModel>>() {
            @Override
            public LiveData<TrackModel> apply(TrackRequestModel trackRequestModel) {
                // Runs once for each new request, and the LiveData from the previous request stops
                // feeding the result.
                return mMapRepository.getTrackList(trackRequestModel);
            }
        });
    }

    public void queryTrail(TrackRequestModel trackRequestModel) {
        // setValue is only allowed on the main thread.
        mTrackRequestModel.setValue(trackRequestModel);
    }

    public LiveData<TrackModel> getTrailList() {
        return mTrackListLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return mMapRepository.getIsLoading();
    }

    /***
     * 写帮助类
     */
    public static class Factory implements ViewModelProvider.Factory {

        private MapRepository mMapRepository;

        public Factory(MapRepository repository) {
            mMapRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new TrailReplayViewModel(mMapRepository);
        }
    }
}
