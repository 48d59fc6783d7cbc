/*
 * Marker click callback that identifies the marker only by its long tag id.
 */
package cn.solbetix.mapbase.listener;

public interface OnMarkerClickListener {
    void onMarkerClick(long tagId);
}
