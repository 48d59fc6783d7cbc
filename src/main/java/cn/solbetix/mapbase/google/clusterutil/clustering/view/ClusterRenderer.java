/*
 * Renders sets of clusters on a map. onAdd and onRemove mark when the renderer is attached and
 * detached, onClustersChanged hands it each new cluster set, and the two setters register tap
 * callbacks for clusters and for single items.
 */
package cn.solbetix.mapbase.google.clusterutil.clustering.view;

import cn.solbetix.mapbase.model.cluster.Cluster;
import cn.solbetix.mapbase.model.cluster.ClusterItem;
import cn.solbetix.mapbase.model.cluster.OnClusterClickListener;
import cn.solbetix.mapbase.model.cluster.OnClusterItemClickListener;

import java.util.Set;

/**
 * Renders clusters.
 */
public interface ClusterRenderer<T extends ClusterItem> {
    void onAdd();

    void onRemove();

    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    void setOnClusterClickListener(OnClusterClickListener<T> listener);

    void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener);

}
