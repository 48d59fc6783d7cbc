/*
 * Contract for drawing clustering results on a map: an owner attaches and detaches it through
 * onAdd and onRemove, pushes each new cluster set, and registers click listeners for single items
 * and whole clusters.
 */
package cn.solbetix.mapbase.amap.clusterutil.clustering.view;

import cn.solbetix.mapbase.model.cluster.Cluster;
import cn.solbetix.mapbase.model.cluster.ClusterItem;
import cn.solbetix.mapbase.model.cluster.OnClusterClickListener;
import cn.solbetix.mapbase.model.cluster.OnClusterItemClickListener;

import java.util.Set;

/**
 * Renders a set of ClusterItems on a Map.
 */
public interface ClusterRenderer<T extends ClusterItem> {
    void onAdd();

    void onRemove();

    /**
     * Receives the complete current set of clusters to display, typed so that any Cluster subtype
     * of T can be passed.
     */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener);

    void setOnClusterClickListener(OnClusterClickListener<T> listener);
}
