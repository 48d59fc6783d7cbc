/*
 * Shows a circular geofence on an embedded map and keeps it in step with the fence data. setData
 * supplies a FenceBean before the view is made. When the map loads, drawFence draws the circle and
 * fits the view around it. Unless OperateType is 1011, a centre icon is shown and each finished
 * map move writes the new centre into the bean and moves the circle; with 1011 a marker is drawn
 * instead. While the fragment is resumed, a dynamic CC component accepts a replacement bean and
 * redraws.
 */
package cn.solbetix.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.solbetix.base.base.BaseFragment;
import cn.solbetix.base.bean.FenceBean;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.map.R;
import cn.solbetix.mapbase.IMapView;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.listener.OnMapLoadListener;
import cn.solbetix.mapbase.listener.OnMapStatusChangeListener;
import cn.solbetix.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

public class FenceFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private FrameLayout mMapContainer;
    private IMapView mIMapView;
    private FenceBean mFenceBean;
    private String mCircleId;
    private String mMarkerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_simple_map, container, false);
        mMapContainer = mRootView.findViewById(R.id.rl_map_container);
        // The bean is read here, so setData must be called before the view is created. Otherwise
        // the centre icon and the move listener below are not set up.
        if (mFenceBean != null && mFenceBean.OperateType != 1011) {
            mRootView.findViewById(R.id.iv_center_point).setVisibility(View.VISIBLE);
        }
        initMapView();
        addListener(R.id.rl_zoomin, R.id.rl_zoomout);
        return mRootView;
    }

    protected void addListener(int... ids) {
        View.OnClickListener listener = this;
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(listener);
        }
    }

    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        View view = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(view, layoutParams);
        if (mFenceBean != null && mFenceBean.OperateType != 1011) {
            mIMapView.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeFinish(float zoom) {

                }

                @Override
                public void onMapStatusChange(float zoom) {

                }

                // Moving the map drags the fence with it. The new centre is stored as longitude
                // then latitude, the order drawFence reads. The redraw passes false, so the view
                // is not refitted.
                @Override
                public void onMapStatusChangeFinish(LocationData latlng) {
                    // 设置中心点坐标
                    double[] center = new double[2];
                    center[0] = latlng.Longitude;
                    center[1] = latlng.Latitude;
                    mFenceBean.MRegion.Center = center;
                    drawFence(false);
                }
            });
        }
    }

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            mMapContainer.setBackground(null);
            drawFence(true);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        }
    }

    /**
     * Only the first call draws a circle and keeps its id. Later calls move that circle with the
     * current radius and centre, so an updated bean reshapes the same circle.
     */
    private void drawFence(boolean autoSetCenterAndBounds) {
        if (mFenceBean == null) return;
        double[] center = mFenceBean.MRegion.Center;
        // A bean without a centre leaves the map untouched.
        if (center == null || center.length <= 0) return;
        double longitude = center[0];
        double latitude = center[1];
        int radius = mFenceBean.MRegion.SR;/*半径*/
        // LocationData takes latitude first, the reverse of the stored array.
        LocationData locationData = new LocationData(latitude, longitude);
        if (mCircleId == null) {
            mCircleId = mIMapView.drawCircle(locationData, radius, Color.argb(128, 210, 222, 240));
        } else {
            mIMapView.moveCircle(mCircleId, radius, locationData);
        }
        // The marker is added once, only for OperateType 1011, and later redraws never move it.
        if (mMarkerId == null && mFenceBean.OperateType == 1011) {
            mMarkerId = mIMapView.addMarker(locationData, R.mipmap.icon_location, 0);
        }
        if (autoSetCenterAndBounds) {
            // For map types 1 and 2 the bounds are set at once; for any other type they are set
            // 300 ms later on the container's queue. Either way the fitted size is the radius plus
            // 100: for example, 600 for a radius of 500.
            int mapType = MultilingualUtil.getMapType();
            // A final copy of radius for use inside the Runnable.
            final int meter = radius;
            if (mapType == 1 || mapType == 2) {
                mIMapView.setMapBoundsAndCenter(locationData, radius + 100, true);
            } else {
                mMapContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIMapView.setMapBoundsAndCenter(locationData, meter + 100, true);
                    }
                }, 300);
            }
        }
    }

    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_fence_map";
        }

        @Override
        public boolean onCall(CC cc) {
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_fence_map_refresh_progress": {
                    mFenceBean = (FenceBean) cc.getParamItem("fence_key_device_fence_digital");
                    drawFence(true);
                    break;
                }
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The component is registered only between onResume and onPause, so refresh calls reach
        // this fragment only while it is resumed.
        CC.registerComponent(mDynamicComponent);
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        mIMapView.onDestroy();
        super.onDestroyView();
    }

    public void setData(FenceBean fenceBean) {
        mFenceBean = fenceBean;
    }
}
