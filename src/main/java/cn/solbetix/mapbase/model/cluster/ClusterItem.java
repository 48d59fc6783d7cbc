/*
 * Contract for anything that can be clustered and drawn as a marker. For each of the com.amap,
 * com.baidu and Google map SDKs it supplies a position and an icon, both in that SDK's own types.
 */
package cn.solbetix.mapbase.model.cluster;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

/**
 * 聚合的点包含的实体
 */
public interface ClusterItem {
    /**
     * @return the position of this item.
     */
    LatLng getPositionAmap();

    /**
     * @return 点的图标. 用于 {@link com.amap.api.maps.model.Marker#setIcon(BitmapDescriptor)}.
     */
    BitmapDescriptor getBitmapDescriptorAmap();

    com.baidu.mapapi.model.LatLng getPositionBmap();

    com.baidu.mapapi.map.BitmapDescriptor getBitmapDescriptorBmap();

    com.google.android.gms.maps.model.LatLng getPositionGmap();

    com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptorGmap();
}
