package cn.solbetix.mapbase.model.cluster;

import java.util.Collection;
import java.util.Set;

/**
 * A cluster algorithm
 *
 */
public interface Algorithm<T extends ClusterItem> {
    /**
     * Adds an item.
     */
    void addItem(T item);

    /**
     * Adds all items in one call.
     */
    void addItems(Collection<T> items);

    void clearItems();

    /**
     * Removes a single item.
     */
    void removeItem(T item);

    /**
     * Gets the clusters at a zoom level.
     */
    Set<? extends Cluster<T>> getClusters(double zoom);

    /**
     * 获取
     *
     * @return 所有点
     */
    Collection<T> getItems();
}
