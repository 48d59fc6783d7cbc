// Stand-in for the Baidu panorama (street view) SDK, written for this app: only the members the app calls.
package com.baidu.lbsapi.panoramaview;

/** Hears the street view's loading and moves. */
public interface PanoramaViewListener {
    void onMessage(String message, int type);

    void onCustomMarkerClick(String key);

    void onDescriptionLoadEnd(String description);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onMoveEnd();

    void onMoveStart();
}
