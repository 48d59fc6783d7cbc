/*
 * One group of clustered items: its item count, the items themselves, and one position in each map
 * SDK's LatLng type.
 */
package cn.solbetix.mapbase.model.cluster;

import com.amap.api.maps.model.LatLng;

import java.util.Collection;

/**
 * 聚合的点
 */
public interface Cluster<T extends ClusterItem> {
    LatLng getPositionAmap();

    com.baidu.mapapi.model.LatLng getPositionBmap();

    com.google.android.gms.maps.model.LatLng getPositionGmap();

    int getSize();

    Collection<T> getItems();
}
