/*
 * Cluster tap callback that receives the tapped cluster and returns a boolean.
 */
package cn.solbetix.mapbase.model.cluster;

public interface OnClusterClickListener<T extends ClusterItem> {

    boolean onClusterClick(Cluster<T> cluster);
}
