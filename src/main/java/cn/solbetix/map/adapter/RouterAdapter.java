/*
 * Binds a list of route records to RecyclerView rows, each showing start and end time, start and
 * end address, duration, average speed and mileage. Times are converted from UTC with TimeZoneUtil
 * and, in a right-to-left layout, turned into Persian dates. The end time loses its date part when
 * that part matches the start's. Tapping a row opens TrailReplayActivity for that route's time
 * window. The activity gets either the whole Device or, when none was given, the IMEI, icon and
 * terminal name.
 */
package cn.solbetix.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.base.bean.Device;
import cn.solbetix.base.utils.MultilingualUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.map.R;
import cn.solbetix.map.data.remote.model.RouteModel;
import cn.solbetix.map.ui.TrailReplayActivity;

import java.util.List;

public class RouterAdapter extends RecyclerView.Adapter<RouterAdapter.ViewHolder> {

    private Context mContext;

    private List<RouteModel> mRouteModelList;

    /**
     * Passed to the replay screen only when mDevice is null.
     */
    private long IMEI;

    private String Icon;

    private String mTerName;

    private Device mDevice;

    /**
     * Scratch values rewritten on every bind; nothing in them carries over from one row to the
     * next.
     */
    private String minute;
    private String hour;

    private int timeLong;

    /**
     * Read once in the constructor, so a later change of layout direction is not seen by this
     * adapter.
     */
    private final boolean isPersian;

    public RouterAdapter(Context context, List<RouteModel> routeModelList, long IMEI, String terName, String Icon, Device Device) {
        isPersian = MultilingualUtil.rtlLayout();
        mContext = context;
        mRouteModelList = routeModelList;
        this.IMEI = IMEI;
        this.Icon = Icon;
        mTerName = terName;
        mDevice = Device;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(mContext, R.layout.item_route, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        RouteModel routeModel = mRouteModelList.get(i);
        // The 'T' separator in the server timestamp becomes a space before the UTC-to-local
        // conversion.
        String startTime = TimeZoneUtil.GetGMTStrFromUTCStr(routeModel.ST.replace("T", " "),"");
        String endTime = TimeZoneUtil.GetGMTStrFromUTCStr(routeModel.ET.replace("T", " "),"");
        if (isPersian) {
            startTime = TimeUtil.civilDateToPersianDate(startTime);
            endTime = TimeUtil.civilDateToPersianDate(endTime);
        }
        viewHolder.tv_route_start_time.setText(startTime);
        // Compares the first ten characters of both strings; substring throws if either string is
        // shorter than ten.
        if (endTime.substring(0,10).endsWith(startTime.substring(0,10))){//判断是不是同一天
            // Keeps everything after the first ten characters compared above.
            endTime = endTime.substring(10);//同一天只显示时间部分
        }
        viewHolder.tv_route_end_time.setText(endTime);
        viewHolder.iv_route_start_addr.setText(routeModel.startAdr);
        viewHolder.iv_route_end_addr.setText(routeModel.endAdr);

        //calculation of duration and formatting
        timeLong = routeModel.DU;

        //minute
        if ((timeLong / 60) % 60 >= 10) {
            // DU is treated as seconds. For 3725, the minutes are 3725/60=62 and 62%60=2, padded
            // to "02". The hours are 3725/3600=1, padded to "01:". Together they give "01:02";
            // leftover seconds are dropped.
            minute = (timeLong / 60) % 60 + "";
        } else {
            minute = "0" + (timeLong / 60) % 60;
        }
        //hour
        if (timeLong / 60 / 60 >= 10) {
            // Hours are not capped at 24 and are not padded once they reach 10, so 100 hours or
            // more take three or more digits.
            hour = (timeLong / 60 / 60) + ":";
        } else {
            hour = "0" + (timeLong / 60/ 60) + ":";
        }
        viewHolder.tv_route_duration.setText(hour + minute);

        // Average speed and mileage are shown with one decimal place via NumberUtil, followed by
        // their unit string resources.
        viewHolder.tv_route_speed.setText(NumberUtil.format(1, routeModel.AS) + mContext.getString(R.string.playback_item_speed_unit));
        viewHolder.tv_route_mileage.setText(NumberUtil.format(1, routeModel.TM) + mContext.getString(R.string.playback_item_mileage_unit));
        viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开运动轨迹播放界面
                Intent intent = new Intent(mContext, TrailReplayActivity.class);
                // Uses the first 19 characters of the raw server time after the 'T' swap, not the
                // converted local time shown in the row; a shorter string makes substring throw.
                intent.putExtra("start_time", routeModel.ST.replace("T", " ").substring(0,19));
                intent.putExtra("end_time", routeModel.ET.replace("T", " ").substring(0,19));
                intent.putExtra("terName", mTerName);
                // With a device, only the device, the two times and the terminal name go into the
                // Intent; without one, the IMEI and icon are added instead.
                if (mDevice != null) {
                    intent.putExtra("map_key_selected_device", mDevice);
                } else {
                    intent.putExtra("IMEI", IMEI);
                    intent.putExtra("Icon", Icon);
                    intent.putExtra("terName", mTerName);
                }
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mRouteModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_route_start_time;
        public TextView tv_route_end_time;
        /**
         * Despite the iv_ prefix, this field and the next are bound to the tv_route_start_addr and
         * tv_route_end_addr views in the constructor.
         */
        public TextView iv_route_start_addr;//tv_route_start_addr
        public TextView iv_route_end_addr;//tv_route_end_addr
        public TextView tv_route_duration;
        public TextView tv_route_speed;
        public TextView tv_route_mileage;
        public LinearLayout ll_root;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row container that onBindViewHolder makes clickable.
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_route_start_time = (TextView) itemView.findViewById(R.id.tv_route_start_time);
            tv_route_end_time = (TextView) itemView.findViewById(R.id.tv_route_end_time);
            iv_route_start_addr = (TextView) itemView.findViewById(R.id.tv_route_start_addr);
            iv_route_end_addr = (TextView) itemView.findViewById(R.id.tv_route_end_addr);
            tv_route_mileage = (TextView) itemView.findViewById(R.id.tv_route_mileage);
            tv_route_duration = (TextView) itemView.findViewById(R.id.tv_route_duration);
            tv_route_speed = (TextView) itemView.findViewById(R.id.tv_route_speed);
        }
    }
}
