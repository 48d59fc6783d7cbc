/*
 * Map status callbacks: zoom level while it changes, and zoom level or location data when the
 * change finishes.
 */
package cn.solbetix.mapbase.listener;

import cn.solbetix.mapbase.model.LocationData;

public interface OnMapStatusChangeListener {

        void onMapStatusChangeFinish(float level);

        void onMapStatusChange(float level);


        void onMapStatusChangeFinish(LocationData data);


}
