/*
 * Callback for a touch on the map, carrying no event details.
 */
package cn.solbetix.mapbase.listener;

public interface OnMapTouchListener {
    void onTouch();
}
