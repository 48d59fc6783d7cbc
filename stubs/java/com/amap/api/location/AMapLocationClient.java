// Stand-in for the AMap (Gaode) location SDK, written for this app: only the members the app calls.
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates through the phone's own location providers and hands each fix, turned to GCJ-02, to
 * the listeners on the main thread: first the last known fix, then each new one.
 */
public class AMapLocationClient {
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<>();
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;
    private final LocationListener mSystemListener = this::deliver;

    public AMapLocationClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        mStarted = true;
        mHandler.post(() -> {
            if (!mStarted) {
                return;
            }
            try {
                Location last = null;
                // Only the system providers enabled at start are used. With none enabled, no fix
                // and no error ever reaches the listeners. The AMap SDK runs its own positioning
                // and reports a failure to the listener as a nonzero error code.
                for (String provider : mLocationManager.getProviders(true)) {
                    Location l = mLocationManager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                    mLocationManager.requestLocationUpdates(provider, 2000, 0, mSystemListener,
                            Looper.getMainLooper());
                }
                if (last != null) {
                    deliver(last);
                }
            } catch (SecurityException e) {
                send(new AMapLocation(0, 0, 0, 12));
            }
        });
    }

    public void stopLocation() {
        mStarted = false;
        mLocationManager.removeUpdates(mSystemListener);
    }

    private void deliver(Location location) {
        if (!mStarted) {
            return;
        }
        LatLng p = CoordinateConverter.wgsToGcj(new LatLng(location.getLatitude(), location.getLongitude()));
        send(new AMapLocation(p.latitude, p.longitude, location.getAccuracy(), 0));
        if (mOption.mOnce) {
            stopLocation();
        }
    }

    private void send(AMapLocation location) {
        for (AMapLocationListener l : new ArrayList<>(mListeners)) {
            l.onLocationChanged(location);
        }
    }
}
