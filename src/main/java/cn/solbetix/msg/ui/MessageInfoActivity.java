/*
 * Shows one alarm's device name, time, content and location, taking the Alarm from the launch
 * intent. When MultilingualUtil.getMapType() returns 1, gcj02_To_Bd09 shifts the coordinates in
 * place first, so the map fragment and the address lookup both receive the shifted values. The map
 * fragment comes synchronously from the map component. The address is fetched asynchronously from
 * the device component and written into the address label when it arrives.
 */
package cn.solbetix.msg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.solbetix.base.base.BaseActivity;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.msg.R;
import cn.solbetix.msg.data.local.Alarm;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class MessageInfoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Scale applied to latitude and longitude inside the sin and cos terms of gcj02_To_Bd09.
     */
    public static double pi = 52.35987755982988;
    private TextView tv_terName, tv_alert_time, tv_alert_content, tv_alert_address;
    private Fragment mMapFragment;

    private Alarm mAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        Intent intent = getIntent();
        mAlarm = (Alarm) intent.getSerializableExtra("alarm_key");
        initView();
        // Runs after initView, which does not read coordinates, and before the map and address
        // calls, which do.
        if(MultilingualUtil.getMapType() == 1){
            gcj02_To_Bd09(mAlarm);
        }
        getMapFragment();
        addListener(R.id.rl_return);

        // Sends "latitude,longitude,CoordArea"; cancelOnDestroyWith ties the call to this
        // activity, so it is cancelled if the activity is destroyed first.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mAlarm.Latitude+","+mAlarm.Longitude+","+mAlarm.CoordArea)
                .cancelOnDestroyWith(MessageInfoActivity.this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    // A failed lookup leaves the address label unchanged.
                    tv_alert_address.setText(getSpannableStringBuilder(Color.BLACK, getString(R.string.address_text), "\"" + address + "\""));
                }
            }
        });
    }

    /**
     * Treats (Longitude, Latitude) as a point in polar form. It adds 0.00002·sin(lat·pi) to the
     * radius and 0.000003·cos(lon·pi) to the angle, then adds offsets of 0.0065 and 0.006. The
     * Alarm is changed in place.
     */
    public  void gcj02_To_Bd09(Alarm bm) {

        double bd_lon;

        double bd_lat;

        double x = bm.Longitude, y = bm.Latitude;

        double z = sqrt(x * x + y * y) + 0.00002 * sin(y * pi);

        double theta = atan2(y, x) + 0.000003 * cos(x * pi);

        bd_lon = z * cos(theta) + 0.0065;

        bd_lat = z * sin(theta) + 0.006;
        bm.Longitude = bd_lon;
        bm.Latitude = bd_lat;
    }

    private void initView()
    {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.alert_detail);
        tv_terName = findViewById(R.id.tv_terName);
        tv_alert_time = findViewById(R.id.tv_alert_time);
        tv_alert_content = findViewById(R.id.tv_alert_content);
        tv_alert_address = findViewById(R.id.tv_alert_address);
        tv_terName.setText(mAlarm.TerName);
        if (mAlarm.AlarmTime!=null){
            // Converts the stored UTC time to local time and keeps the first 19 characters,
            // "yyyy-MM-dd HH:mm:ss"; right-to-left layouts then pass it through
            // civilDateToPersianDate.
            String time = TimeZoneUtil.GetGMTStrFromUTCStr(mAlarm.AlarmTime.replace("T", " "),"").substring(0, 19);
            if(MultilingualUtil.rtlLayout()){
                time = TimeUtil.civilDateToPersianDate(time);
            }
            tv_alert_time.setText(time);
        }
        if (mAlarm.AlarmName!=null){
            tv_alert_content.setText(mAlarm.AlarmName);
        }

    }

    private void getMapFragment() {
            // call() is synchronous, so the fragment is ready before the transaction; if none
            // comes back, the map container stays empty.
            mMapFragment = CC.obtainBuilder("component_map")
                    .setActionName("map_get_alarm_map_fragment")
                    .addParam("msg_key_latlog",mAlarm.Latitude+","+mAlarm.Longitude)
                    .build().call().getDataItem("map_key_alarm_fragment");

        if (mMapFragment != null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_map, mMapFragment).commit();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.rl_return)
        {
            finish();
        }
    }

}
