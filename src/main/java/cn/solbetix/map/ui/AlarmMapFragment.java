/*
 * Shows one alarm position on an embedded map with zoom, traffic and map-type controls. setAlarm
 * stores the coordinates, and the map view is built inside onCreateView. When the map reports it
 * has loaded, the stored point gets a marker and, after a short delay, becomes the map centre.
 * onResume, onPause and onDestroyView forward lifecycle calls to the map view created in
 * onCreateView, so they rely on it already existing.
 */
package cn.solbetix.map.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.map.R;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.model.LocationData;

public class AlarmMapFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private FrameLayout mMapContainer;
    private IMapView mIMapView;
    private CheckBox mTrafficEnableShow;
    private CheckBox mapTypShow;

    private boolean trafficEnable = false;
    private boolean mapTypeNormal = true;

    private LocationData mAlarmLocationData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and map setup run only when no root view is held. onDestroyView clears it, so
        // a view recreated after destruction gets a new map.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = mRootView.findViewById(R.id.rl_map_container);
            initMapView();
            mRootView.findViewById(R.id.device_location).setVisibility(View.INVISIBLE);
            addListener(R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location, R.id.rl_map_type, R.id.rl_lukuang);
        }
        return mRootView;
    }

    protected void addListener(int... ids) {
        View.OnClickListener listener = this;
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(listener);
        }
    }

    Handler mHandler = new Handler();

    /**
     * The map view from MapFactory is added to fill the container. The load listener passed here
     * drives the marker and the centring below.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        View view = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(view, layoutParams);
    }

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            // If no location was set through setAlarm before loading finished, no marker is drawn
            // and nothing draws one later.
            if (mAlarmLocationData == null) {
                return;
            }
            mIMapView.addMarker(mAlarmLocationData, R.mipmap.icon_alarmposition, 1);
            // Posted on mHandler so onDestroyView can drop it. The map is centred on the alarm at
            // zoom 15 about 200 ms after the marker is added.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIMapView.setCenter(mAlarmLocationData, 15f);
                }
            }, 200);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.rl_lukuang) {
            // Traffic is flipped first, and the checkbox then shows the new state.
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // Here the checkbox gets the old value before the flip. Starting from normal, the
            // first click checks the box and calls setMapType(false).
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Remove the handler callback so that the task will not be done.
        mHandler.removeCallbacksAndMessages(null);
        // The map view is removed and the references cleared, so the next onCreateView inflates
        // again.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        mIMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Expects "latitude,longitude": for example, "30.5,114.3" gives latitude 30.5 and longitude
     * 114.3. A null argument leaves the previous location in place.
     */
    public void setAlarm(String latitude_longitude) {
        if (latitude_longitude != null) {
            String[] arr = latitude_longitude.split(",");
            // 第一个是纬度
            mAlarmLocationData = new LocationData(Double.valueOf(arr[0]), Double.valueOf(arr[1]));
        }
    }
}
