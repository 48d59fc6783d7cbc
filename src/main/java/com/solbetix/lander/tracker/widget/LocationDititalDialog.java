/*
 * Untitled dialog that shows one device's details in six text views, which the constructor looks
 * up once. setData copies fields from the Device into those views, and the close view dismisses
 * the dialog.
 */
package com.solbetix.lander.tracker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.TimeUtil;

import com.solbetix.lander.tracker.R;

import java.util.Locale;

/**
 * Position details of the selected device (menu WZXQ): name, IMEI, position time, coordinates,
 * speed and address. setData may be called again before each show.
 */
public class LocationDititalDialog extends Dialog implements View.OnClickListener {

    private TextView mTvName, mTvImei, mTvTime, mTvLatLng, mTvSpeed, mTvAddress;

    public LocationDititalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_digital);
        mTvName = findViewById(R.id.tv_digital_name);
        mTvImei = findViewById(R.id.tv_digital_imei);
        mTvTime = findViewById(R.id.tv_digital_time);
        mTvLatLng = findViewById(R.id.tv_digital_latlng);
        mTvSpeed = findViewById(R.id.tv_digital_speed);
        mTvAddress = findViewById(R.id.tv_digital_address);
        findViewById(R.id.tv_digital_close).setOnClickListener(this);
    }

    /**
     * The text is only set, never cleared first, so each call fully replaces what the previous
     * device showed in all six views.
     */
    public void setData(Device device) {
        mTvName.setText(device.TN);
        mTvImei.setText(String.valueOf(device.II));
        mTvTime.setText(TimeUtil.getShowTime(getContext(), device.LT));
        // English formatting keeps a point as the decimal mark. LA and LO get six decimals, so
        // 22.5 and 114.1 show as "22.500000, 114.100000", and SP gets one.
        mTvLatLng.setText(String.format(Locale.ENGLISH, "%.6f, %.6f", device.LA, device.LO));
        mTvSpeed.setText(String.format(Locale.ENGLISH, "%.1fkm/h", device.SP));
        mTvAddress.setText(device.address);
    }

    @Override
    public void onClick(View v) {
        // Only the close view is wired to this listener, so any click it receives dismisses the
        // dialog.
        dismiss();
    }
}
