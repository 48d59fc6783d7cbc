/*
 * Callback for a click on the map; it carries no click data.
 */
package cn.solbetix.mapbase.listener;

public interface OnMapClickListener {
    void OnMapClick();
}
