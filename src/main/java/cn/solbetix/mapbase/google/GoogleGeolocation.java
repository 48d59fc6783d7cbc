/*
 * Wraps the fused location client. startPosition asks for high-accuracy updates every 2 s on the
 * main looper. The callback takes the last fix of each batch, turns it into LocationData with its
 * accuracy, and hands it straight to the listener without conversion or address lookup.
 * initLocationClient must run first, because start and pause both use the client it creates.
 */
package cn.solbetix.mapbase.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.mapbase.IGeolocation;
import cn.solbetix.mapbase.listener.LocateListener;
import cn.solbetix.mapbase.model.LocationData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * 谷歌定位
 * Continuous location from Play services' fused provider, in WGS-84 as the Google map draws.
 */
public class GoogleGeolocation implements IGeolocation {

    private FusedLocationProviderClient mLocationClient;
    private LocateListener mListener;
    private Context mApplicationContext;
    /**
     * True only between a request that went through and the next pause.
     */
    private boolean isStarted = false;

    /**
     * One instance is used for both the request and the removal, so removeLocationUpdates finds
     * what was registered.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            // Batches with no fix, and fixes arriving after stopPosition, are dropped.
            if (location == null || mListener == null) {
                return;
            }
            LocationData locationData = new LocationData(location.getLatitude(), location.getLongitude());
            locationData.radius = location.getAccuracy();
            locationData.locType = 0;
            mListener.receiveLocationData(locationData);
        }
    };

    public GoogleGeolocation(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public void initLocationClient() {
        mLocationClient = LocationServices.getFusedLocationProviderClient(mApplicationContext);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startPosition(LocateListener listener) {
        // Set before the check, so a second call only changes who receives fixes.
        this.mListener = listener;
        if (isStarted) {
            return;
        }
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2000);
        try {
            mLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.getMainLooper());
            // Set only after the request went through, so after a SecurityException the next call
            // is free to retry.
            isStarted = true;
        } catch (SecurityException e) {
            LogUtil.e("定位权限未获取");
        }
    }

    @Override
    public void pausePosition() {
        isStarted = false;
        mLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void stopPosition() {
        pausePosition();
        // Updates are removed first; the listener is then cleared, so any callback still queued
        // returns early.
        mListener = null;
    }
}
