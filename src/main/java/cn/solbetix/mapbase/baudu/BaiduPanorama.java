/*
 * Wraps the Baidu street-view panorama behind IPanorama. initBmapManager starts the SDK manager,
 * creactPanoramaView builds the view and the panorama request object, and the remaining methods
 * load panoramas and forward lifecycle events to the view. setPanorama and hasStreetPano use
 * mPanoramaView and mPanoramaRequest without null checks, so creactPanoramaView must run before
 * them. The last location passed in is kept so that repeated coordinates do not reload the view.
 */
package cn.solbetix.mapbase.baudu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.mapbase.IPanorama;
import cn.solbetix.mapbase.model.LocationData;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

public class BaiduPanorama implements IPanorama {

    private PanoramaView mPanoramaView;
    /**
     * Last value given to setPanorama, including null; it is compared with the next request to
     * skip redundant loads.
     */
    LocationData LongitudecationData = null;
    private PanoramaRequest mPanoramaRequest;// 百度地图提供的API请求，可以判断附近一定范围内是否有街景数据

    @Override
    public void initBmapManager(Context context) {
        BMapManager bmapManager = new BMapManager(context.getApplicationContext());
        // The callback ignores the permission state, so a failed permission check is not reported
        // from here.
        bmapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int i) {
            }
        });
    }

    @Override
    public View creactPanoramaView(Context context, Bundle savedInstanceState) {
        //初始化百度地图街景
        mPanoramaView = new com.baidu.lbsapi.panoramaview.PanoramaView(context.getApplicationContext());
        mPanoramaView.setPanoramaImageLevel(com.baidu.lbsapi.panoramaview.PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        mPanoramaRequest = PanoramaRequest.getInstance(context.getApplicationContext());//注册百度地图API请求
        // 设置街景消息监听
        mPanoramaView.setPanoramaViewListener(new com.baidu.lbsapi.panoramaview.PanoramaViewListener() {
            @Override
            public void onMessage(String s, int i) {
            }

            @Override
            public void onCustomMarkerClick(String s) {
            }

            @Override
            public void onDescriptionLoadEnd(String s) {
            }

            @Override
            public void onLoadPanoramaBegin() {
            }

            @Override
            public void onLoadPanoramaEnd(String s) {
            }

            @Override
            public void onLoadPanoramaError(String error) {
            }

            @Override
            public void onMoveEnd() {
            }

            @Override
            public void onMoveStart() {
            }
        });
        return mPanoramaView;
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {

    }

    @Override
    public void setPanorama(LocationData cationData) {
        // Returns early only when both values are non-null and latitude and longitude match
        // exactly; pid is not compared, so a new pid at the same coordinates is not loaded.
        if (cationData != null && LongitudecationData != null && LongitudecationData.Latitude == cationData.Latitude && LongitudecationData.Longitude == cationData.Longitude) {
            return;
        }
        // The value is stored before loading, so a later call with null never returns early and
        // always shows the default panorama.
        LongitudecationData = cationData;
        if (cationData == null) {
            // 异常情况，展示默认街景
            mPanoramaView.setPanorama("0100220000130817164838355J5");
        } else {
            LogUtil.e("街景：" + cationData.Latitude + ":" + cationData.Longitude);
            // A non-empty pid takes precedence over the coordinates.
            if (cationData.pid != null && !"".equals(cationData.pid)) {
                // 根据百度地图街景ID加载
                mPanoramaView.setPanorama(cationData.pid);
            } else {
                // The coordinates are passed longitude first, then latitude.
                mPanoramaView.setPanorama(cationData.Longitude, cationData.Latitude);
            }
        }
    }

    @Override
    public boolean hasStreetPano(LocationData oItem) {
        // Queries the request object for the given coordinates and returns its street-panorama
        // flag; oItem must not be null.
        return mPanoramaRequest.getPanoramaInfoByLatLon(oItem.Longitude, oItem.Latitude).hasStreetPano();
    }

    @Override
    public void onPause() {
        //在activity执行onPause时执行mPanoramaView.onPause()，实现街景生命周期管理
        if (mPanoramaView != null) {
            // The null check makes lifecycle calls harmless before the view is created.
            mPanoramaView.onPause();
        }
    }

    @Override
    public void onResume() {
        //在activity执行onResume时执行mPanoramaView.onResume()，实现街景生命周期管理
        if (mPanoramaView != null) {
            mPanoramaView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mPanoramaView != null) {
            // The field is not cleared afterwards, so later calls still reach the destroyed view.
            mPanoramaView.destroy();
        }
    }
}
