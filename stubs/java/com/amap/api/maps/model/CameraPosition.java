// Stand-in for the AMap (Gaode) map SDK, written for this app: only the members the app calls.
package com.amap.api.maps.model;

/** Where the camera looks and how far it is zoomed (3 to 20). */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Keeps only target and zoom, while the SDK's camera position also holds tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
