/*
 * ListView adapter that draws each alarm type as a title, a count and a progress bar. The bar
 * length is the item's share of a total kept in a static field on AlarmDateBean. The bar colour is
 * picked by row position from a fixed palette.
 */
package com.solbetix.lander.tracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.AlarmStatisticsModel;

import java.util.List;

public class AlarmTypeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AlarmStatisticsModel.AlarmDateBean> mAlarmDateBeanList;
    /**
     * The palette is indexed by position; rows past the last entry reuse the final colour.
     */
    String[] colors = { "#FF4CA0FF", "#FFF7756F", "#FFFFB354","#FF24BFA7",
            "#FFBF6FF7", "#FF09E9F1","#FF64DF78","#FFF76FF2","#FFFDE51F" };

    public AlarmTypeAdapter(Context context, List<AlarmStatisticsModel.AlarmDateBean> list) {
        mContext = context;
        mAlarmDateBeanList = list;
    }

    @Override
    public int getCount() {
        return mAlarmDateBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlarmDateBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmStatisticsModel.AlarmDateBean bean = mAlarmDateBeanList.get(position);
        // Inflating with a null parent drops any layout parameters set on the layout's root
        // element.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_alarm_type, null);
        TextView tv_alarm_type_title = rootView.findViewById(R.id.tv_alarm_type_title);
        TextView tv_alarm_type_count = rootView.findViewById(R.id.tv_alarm_type_count);
        ProgressBar pb_alarm_type_pb = rootView.findViewById(R.id.pb_alarm_type_pb);
        tv_alarm_type_title.setText(bean.ShowName);
        tv_alarm_type_count.setText(String.valueOf(bean.Count));
        // The total is a static field shared by all beans, so it must be set before rows are
        // drawn.
        double percent=bean.Count / AlarmStatisticsModel.AlarmDateBean.total*100.0;
        // Any non-zero share below one percent still shows a sliver of progress
        pb_alarm_type_pb.setProgress(percent<1 && percent>0?1:(int)percent);
        // Assumes that layer 1 of the progress drawable is a ScaleDrawable wrapping a
        // GradientDrawable; any other structure throws ClassCastException.
        LayerDrawable progressDrawable = (LayerDrawable) pb_alarm_type_pb.getProgressDrawable();
        ScaleDrawable drawable = (ScaleDrawable) progressDrawable.getDrawable(1);
        GradientDrawable gradientDrawable = (GradientDrawable) drawable.getDrawable();
        // For example, position 2 takes the third colour, while positions 9 and above all take the
        // last one.
        gradientDrawable.setColor(Color.parseColor(position>=colors.length?colors[colors.length-1] :colors[position]));
        return rootView;
    }
}
