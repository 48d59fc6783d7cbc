/*
 * Shows a street panorama for the device passed in the intent, with the device's TN as the page
 * title. The panorama module from MapFactory is built on the application context, and its view
 * fills fl_panorama_container. Every lifecycle callback after creation is forwarded to the module.
 * When the device's position has no panorama, a toast says so instead.
 */
package cn.solbetix.shouhu.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.ToastHelper;
import cn.solbetix.mapbase.IPanorama;
import cn.solbetix.mapbase.MapFactory;
import cn.solbetix.mapbase.model.LocationData;
import cn.solbetix.shouhu.R;

/**
 * 街景: the street panorama at the selected device's position (extra map_key_selected_device).
 */
public class StreetViewActivity extends BaseActivity {

    private IPanorama mIPanorama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        // Registers the return button so its clicks reach onClick, which closes the page.
        addListener(R.id.rl_return);

        Device device = getIntent().getParcelableExtra("map_key_selected_device");
        if (device != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(device.TN);
        }

        mIPanorama = MapFactory.getPanoramaModule(getApplicationContext());
        mIPanorama.initBmapManager(getApplicationContext());
        // savedInstanceState is handed to the panorama view so it can restore; onSaveInstanceState
        // below writes into the same bundle.
        View panoramaView = mIPanorama.creactPanoramaView(getApplicationContext(), savedInstanceState);
        FrameLayout container = findViewById(R.id.fl_panorama_container);
        container.addView(panoramaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (device != null) {
            LocationData locationData = new LocationData(device.LA, device.LO);
            // Without a device, neither setPanorama nor the toast runs.
            if (mIPanorama.hasStreetPano(locationData)) {
                mIPanorama.setPanorama(locationData);
            } else {
                ToastHelper.showToast(getString(R.string.shouhu_no_street_view));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIPanorama.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIPanorama.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mIPanorama.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The module is torn down before super.onDestroy runs.
        mIPanorama.onDestroy();
        super.onDestroy();
    }
}
