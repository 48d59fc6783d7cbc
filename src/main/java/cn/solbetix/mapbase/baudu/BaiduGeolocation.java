/*
 * Turns fixes from the phone's own location providers into LocationData for the Baidu map.
 * startPosition registers this object with every enabled provider on the main looper and replays
 * the newest last-known fix. Every fix then goes through onLocationChanged, which converts the
 * coordinates, looks up the address on a background executor, and hands the result to the listener
 * on the main thread. initLocationClient must run before startPosition or pausePosition, because
 * both use the LocationManager it fetches. isStarted keeps a second start from registering again,
 * but the new listener is still swapped in.
 */
package cn.solbetix.mapbase.baudu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import cn.solbetix.base.utils.AppExecutors;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.mapbase.IGeolocation;
import cn.solbetix.mapbase.listener.LocateListener;
import cn.solbetix.mapbase.model.LocationData;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.Locale;

/**
 * 百度定位
 * Continuous location from the phone's providers, turned to BD-09 for the Baidu map, with the
 * address parts from the system geocoder (left empty when it has none).
 */
public class BaiduGeolocation implements IGeolocation, LocationListener {

    private LocationManager mLocationManager;
    private LocateListener mListener;
    private Context mApplicationContext;
    /**
     * True from a start that got through until the next pause; a start that hits a
     * SecurityException clears it again.
     */
    private boolean isStarted = false;
    /**
     * Supplies the background executor used for geocoding and the main-thread executor used for
     * delivery.
     */
    private final AppExecutors mExecutors = new AppExecutors();

    public BaiduGeolocation(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public void initLocationClient() {
        mLocationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sends the last known fix first, then every new one, every 2 s at most.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void startPosition(LocateListener listener) {
        // Replaced even when already started, so a repeated call only redirects where fixes go.
        this.mListener = listener;
        if (isStarted) {
            return;
        }
        isStarted = true;
        try {
            Location last = null;
            // getProviders(true) lists only enabled providers. Each one is asked for its last fix
            // and registered for updates every 2000 ms with a minimum distance of 0.
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Keeps the fix with the latest timestamp across providers; e.g. gps at time 1000
                // and network at time 1500 picks network.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                mLocationManager.requestLocationUpdates(provider, 2000, 0, this, Looper.getMainLooper());
            }
            if (last != null) {
                // Goes through the same path as live fixes, so the listener gets a converted,
                // geocoded result right away.
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            LogUtil.e("定位权限未获取");
            // Lets a later call try again, for instance once the permission has been granted.
            isStarted = false;
        }
    }

    @Override
    public void pausePosition() {
        isStarted = false;
        // Removes this object from every provider at once, since it is the one listener registered
        // with them all.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void stopPosition() {
        pausePosition();
        // A geocoding run already in progress still finishes, but its main-thread step then sees a
        // null listener and drops the result.
        mListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the coordinates passed to the listener are converted; the geocoder below still
        // receives the raw provider latitude and longitude.
        final LatLng latLng = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
        final LocationData locationData = new LocationData(latLng.latitude, latLng.longitude);
        locationData.radius = location.getAccuracy();
        locationData.locType = 0;
        // The geocoder may go to the network, so it runs off the main thread.
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one address and reads only the first.
                    List<Address> list = new Geocoder(mApplicationContext, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address address = list.get(0);
                        locationData.addrStr = address.getAddressLine(0);
                        locationData.country = address.getCountryName();
                        locationData.province = address.getAdminArea();
                        locationData.city = address.getLocality();
                        locationData.district = address.getSubLocality();
                        locationData.street = address.getThoroughfare();
                    }
                } catch (Exception e) {
                    // A geocoder failure is only logged; the fix is still delivered, without
                    // address parts.
                    LogUtil.e("geocoder: " + e.getMessage());
                }
                mExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so a stop made during
                        // geocoding suppresses the result.
                        if (mListener != null) {
                            mListener.receiveLocationData(locationData);
                        }
                    }
                });
            }
        });
    }
}
