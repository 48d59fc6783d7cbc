/*
 * Fulfils the panorama interface for the AMap side: the view factory returns null, the street-view
 * check always answers false, and the lifecycle calls do nothing.
 */
package cn.solbetix.mapbase.amap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.solbetix.mapbase.IPanorama;
import cn.solbetix.mapbase.model.LocationData;

/**
 * 高德全景
 * The AMap SDK used here has no street view: no view, and no point has a panorama.
 */
public class AmapPanorama implements IPanorama {

    @Override
    public View creactPanoramaView(Context context, Bundle savedInstanceState) {
        // Callers always get null here, so they must cope with having no view to add.
        return null;
    }

    @Override
    public boolean hasStreetPano(LocationData locationData) {
        return false;
    }

    @Override
    public void setPanorama(LocationData locationData) {
    }

    @Override
    public void initBmapManager(Context context) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
    }
}
