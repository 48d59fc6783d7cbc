/*
 * Callback with one method, signalling that the map has finished loading.
 */
package cn.solbetix.mapbase.listener;

public interface OnMapLoadListener {
    void onMapLoaded();
}
