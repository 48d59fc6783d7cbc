/*
 * Tap callback for a single clustered item that returns a boolean.
 */
package cn.solbetix.mapbase.model.cluster;

public interface OnClusterItemClickListener<T extends ClusterItem> {
    public boolean onClusterItemClick(T item);
}
