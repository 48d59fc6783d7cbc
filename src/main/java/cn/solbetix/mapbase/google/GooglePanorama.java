/*
 * Hosts a StreetViewPanoramaView and moves it to the points it is asked for. creactPanoramaView
 * builds the view, restores its nested state, and requests the panorama asynchronously. Until the
 * panorama arrives, setPanorama only remembers the latest point, which the ready callback then
 * applies. The lifecycle methods forward to the view once it exists and do nothing before
 * creactPanoramaView. The view's state is saved under its own key in the host's bundle, where
 * onCreate looks for it again.
 */
package cn.solbetix.mapbase.google;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.solbetix.mapbase.IPanorama;
import cn.solbetix.mapbase.model.LocationData;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;

/**
 * 谷歌街景
 * Google Street View. A point counts as having a panorama once the street view service is
 * ready; the view itself shows when Google has no imagery there.
 */
public class GooglePanorama implements IPanorama {

    /**
     * Key of the nested bundle that holds the view's own saved state.
     */
    private static final String PANORAMA_BUNDLE_KEY = "PanoramaBundleKey";

    private StreetViewPanoramaView mPanoramaView;
    private StreetViewPanorama mPanorama;
    /**
     * Kept until the service is ready, then shown.
     */
    private LocationData mPending;

    @Override
    public View creactPanoramaView(Context context, Bundle savedInstanceState) {
        mPanoramaView = new StreetViewPanoramaView(context);
        // Reads the nested bundle written by onSaveInstanceState, or passes null on first
        // creation.
        mPanoramaView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle(PANORAMA_BUNDLE_KEY) : null);
        mPanoramaView.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                mPanorama = panorama;
                if (mPending != null) {
                    // Applies the point requested before the service was ready, which also clears
                    // mPending.
                    setPanorama(mPending);
                }
            }
        });
        return mPanoramaView;
    }

    @Override
    public boolean hasStreetPano(LocationData locationData) {
        // True for any non-null point once the panorama is ready; no imagery lookup is made.
        return mPanorama != null && locationData != null;
    }

    @Override
    public void setPanorama(LocationData locationData) {
        if (locationData == null) {
            return;
        }
        if (mPanorama == null) {
            // Only the newest request is kept; an earlier pending point is overwritten.
            mPending = locationData;
            return;
        }
        // Cleared so the ready callback never applies an old point after a newer one.
        mPending = null;
        mPanorama.setPosition(new LatLng(locationData.Latitude, locationData.Longitude));
    }

    /**
     * Nothing to initialise for Street View.
     */
    @Override
    public void initBmapManager(Context context) {
    }

    @Override
    public void onResume() {
        if (mPanoramaView != null) {
            mPanoramaView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPanoramaView != null) {
            mPanoramaView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mPanoramaView != null) {
            mPanoramaView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        if (mPanoramaView != null) {
            // A fresh bundle for each save keeps the view's keys apart from the host's.
            Bundle bundle = new Bundle();
            mPanoramaView.onSaveInstanceState(bundle);
            out.putBundle(PANORAMA_BUNDLE_KEY, bundle);
        }
    }
}
