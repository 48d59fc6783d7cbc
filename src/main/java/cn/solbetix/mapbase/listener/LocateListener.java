/*
 * Callback that receives a LocationData for each location result.
 */
package cn.solbetix.mapbase.listener;

import cn.solbetix.mapbase.model.LocationData;

public interface LocateListener {
    void receiveLocationData(LocationData data);
}
