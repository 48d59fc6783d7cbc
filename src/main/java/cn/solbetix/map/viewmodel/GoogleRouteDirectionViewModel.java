/*
 * Passes a start point, an end point and a key straight to MapRepository and exposes the resulting
 * route-line LiveData; the nested Factory supplies the repository.
 */
package cn.solbetix.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.solbetix.map.data.MapRepository;
import cn.solbetix.map.data.remote.model.GoogleRouteDirectionLineModel;
import cn.solbetix.mapbase.model.LocationData;

public class GoogleRouteDirectionViewModel extends ViewModel {

    private MapRepository mMapRepository;

    public GoogleRouteDirectionViewModel(MapRepository repository) {
        mMapRepository = repository;
    }

    /**
     * There is no validation or caching here, so each call returns the repository's LiveData for
     * these exact arguments.
     */
    public LiveData<GoogleRouteDirectionLineModel> getGoogleRouteDirectionLine(LocationData start, LocationData end, String key) {
        return mMapRepository.getGoogleRouteDirectionLine(start, end, key);
    }

    /**
     * 写帮助类
     */
    public static class Factory implements ViewModelProvider.Factory {

        private MapRepository mMapRepository;

        public Factory(MapRepository repository) {
            mMapRepository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds this type with the factory's repository.
            return (T) new GoogleRouteDirectionViewModel(mMapRepository);
        }
    }
}
