/*
 * Binds one card per SignStatusModel in a RecyclerView. Each card shows the device name, IMEI,
 * state, battery level and six readings, with five of the readings colored normal or alarm by
 * fixed thresholds, plus the time of the last history sample and a six-series line chart.
 * onCreateViewHolder inflates the card, and the ViewHolder sets the unit labels once.
 * onBindViewHolder then fills the values for each position and passes the history to drawLineChart
 * when there is more than one sample. drawLineChart shifts each reading so that all series fit a
 * fixed 0–175 axis. It also attaches a CustomSignMarkerView that receives the same datasets,
 * colors and time labels. The titles list is filled on the first chart draw and shared by every
 * card.
 */
package cn.solbetix.statistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solbetix.base.utils.TimeZoneUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.model.SignStatusModel;
import cn.solbetix.statistics.utils.linechart.CustomSignMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignSituationAdapter extends RecyclerView.Adapter<SignSituationAdapter.ViewHolder> {
    /**
     * Context used for inflation, string and color lookups; the inner ViewHolder also reads it.
     */
    private Context mContext;
    /**
     * Held by reference, so getItemCount and onBindViewHolder see whatever the caller's list
     * contains at call time.
     */
    private List<SignStatusModel> signStatusModelList;
    //    列表值
    private final ArrayList<String> titles = new ArrayList<>();
    //    列表图的颜色
    private final int[] colors = new int[]{
            Color.parseColor("#7DC91F"),
            Color.parseColor("#91BFFE"),
            Color.parseColor("#337BFF"),
            Color.parseColor("#FE5EF9"),
            Color.parseColor("#A531FF"),
            Color.parseColor("#05D2C9")
    };

    public SignSituationAdapter(Context mContext, List<SignStatusModel> signStatusModelList) {
        this.mContext = mContext;
        this.signStatusModelList = signStatusModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_item_sign_situation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SignStatusModel signStatusModel = signStatusModelList.get(position);
        holder.tv_device_name.setText(signStatusModel.FullName);
        // An IMEI of 0 prints "--"; any other value is appended as a number.
        holder.tv_device_imei.setText("IMEI:" + (signStatusModel.IMEI != 0 ? signStatusModel.IMEI : "--"));
        // RS 3 takes priority: the card says Offline whatever WearStatus holds.
        if (signStatusModel.RS == 3) {
            holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Offline");
        } else {
            // Only WearStatus 0, 1 and 2 set the state text here.
            if (signStatusModel.WearStatus == 0) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Take off");
            }
            if (signStatusModel.WearStatus == 1) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Wear");
            }
            if (signStatusModel.WearStatus == 2) {
                holder.tv_device_state.setText(mContext.getString(R.string.statistics_sign_status) + "Charging");
            }
        }
        holder.tv_device_battery.setText(mContext.getString(R.string.statistics_sign_power) + signStatusModel.PowerRate + "%");

        int boColor;
        // Zero counts as no reading and keeps the normal color. For example, 98 stays normal and
        // 92 gets the alarm color.
        if (signStatusModel.BO == 0 || signStatusModel.BO >= 95) {
            boColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            boColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }

        holder.tv_bo.setText(signStatusModel.BO == 0 ? "--" : String.valueOf((int) signStatusModel.BO));
        holder.tv_bo.setTextColor(boColor);

        int bpColor;
        // BP is split on "/" into two integers. The alarm color applies if the first part is above
        // 140 or the second is below 60, so "150/80" and "120/55" alarm, while "120/80" does not.
        if (!TextUtils.isEmpty(signStatusModel.BP)) {
            String[] bPClone = signStatusModel.BP.split("/");
            int ssbp = Integer.valueOf(bPClone[0]);
            int spbp = Integer.valueOf(bPClone[1]);
            if (ssbp > 140 || spbp < 60) {
                bpColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
            } else {
                bpColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
            }

        } else {
            bpColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        }
        // Null or "0/0" shows "--"; any other string is shown as received.
        holder.tv_bp.setText(signStatusModel.BP == null || "0/0".equals(signStatusModel.BP) ? "--" : signStatusModel.BP);
        holder.tv_bp.setTextColor(bpColor);

        int btColor;
        // Anything below 37.3 is normal, including 0, which shows "--"; 37.3 itself takes the
        // alarm color.
        if (signStatusModel.BT < 37.3) {
            btColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            btColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_bt.setText(signStatusModel.BT == 0 ? "--" : String.valueOf(signStatusModel.BT));
        holder.tv_bt.setTextColor(btColor);

        int hrColor;
        // The range is exclusive at both ends, so 61–99 is normal while 60 and 100 alarm; 0 means
        // no reading.
        if (signStatusModel.HR == 0 || (signStatusModel.HR > 60 && signStatusModel.HR < 100)) {
            hrColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            hrColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_hr.setText(signStatusModel.HR == 0 ? "--" : String.valueOf((int) signStatusModel.HR));
        holder.tv_hr.setTextColor(hrColor);

        int rrColor;
        // The range is inclusive here: 12 and 24 are normal, while 11 and 25 alarm.
        if (signStatusModel.RR == 0 || (signStatusModel.RR >= 12 && signStatusModel.RR <= 24)) {
            rrColor = ContextCompat.getColor(mContext, R.color.text_sign_color);
        } else {
            rrColor = ContextCompat.getColor(mContext, R.color.text_sign_alarm);
        }
        holder.tv_rr.setText(signStatusModel.RR == 0 ? "--" : String.valueOf((int) signStatusModel.RR));
        holder.tv_rr.setTextColor(rrColor);
        // CO has no threshold and always uses the normal color.
        holder.tv_co.setText(signStatusModel.CO == 0 ? "--" : String.valueOf(signStatusModel.CO));
        holder.tv_co.setTextColor(ContextCompat.getColor(mContext, R.color.text_sign_color));

        // Copied into a final local so the anonymous click listener keeps this row's IMEI.
        final long imei = signStatusModel.IMEI;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives taps.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.setOnItemClickListener(imei);
                }
            }
        });


        // The card's time label comes from the last history sample.
        if (signStatusModel.Data != null && signStatusModel.Data.size() > 0) {
            try {
                SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                // Turning "T" into a space and keeping the first 19 characters gives the
                // yyyy-MM-dd HH:mm:ss form that sdf_ parses; sdf2 then drops the seconds.
                String time = signStatusModel.Data.get(signStatusModel.Data.size() - 1).DT.replace("T", " ").substring(0, 19);
                time = TimeZoneUtil.GetGMTStrFromUTCStr(time, "");
                holder.tv_device_time.setText(sdf2.format(sdf_.parse(time)));
                // A single sample has no line to draw, so the chart is cleared and shows the
                // no-data text instead.
                if (signStatusModel.Data.size() > 1) {
                    drawLineChart(holder.lc_sign_situation,signStatusModel.Data);
                } else {
                    holder.lc_sign_situation.clear();
                    holder.lc_sign_situation.setNoDataText(mContext.getString(R.string.text_no_data));
                    holder.lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.main_graw));
                }
            } catch (ParseException e) {
                // If parsing fails, neither the time label nor the chart is updated for this bind.
                e.printStackTrace();
            }
        } else {
            // Rows without history are reset explicitly because a recycled holder may still show
            // another row's time and chart.
            holder.tv_device_time.setText("--");
            holder.lc_sign_situation.clear();
            holder.lc_sign_situation.setNoDataText(mContext.getString(R.string.text_no_data));
            holder.lc_sign_situation.setNoDataTextColor(ContextCompat.getColor(mContext, R.color.main_graw));
        }
    }

    /**
     * Builds six LineDataSets from the history list. It configures the axes, legend and gestures,
     * then sets the data and redraws. Callers pass at least two samples.
     */
    private void
    drawLineChart(LineChart chart, List<SignStatusModel.SignModel> list) {
        final ArrayList<String> timeStr = new ArrayList<>();
        // The chart belongs to a recycled holder, so the previous row's data is cleared first.
        chart.clear();
        SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Filled once for the adapter's lifetime. The order (HR, the two BP parts, BO, BT, RR)
        // matches the switch cases and the colors indexes used below.
        if (titles.size() == 0) {
            titles.add(mContext.getString(R.string.shouhu_sign_text_bpm));
            titles.add(mContext.getString(R.string.shouhu_sign_text_sbp));
            titles.add(mContext.getString(R.string.shouhu_sign_text_dbp));
            titles.add(mContext.getString(R.string.shouhu_sign_text_oxy));
            titles.add(mContext.getString(R.string.shouhu_sign_text_tp));
            titles.add(mContext.getString(R.string.shouhu_sign_text_cpm));
        }
        // 解析失败时沿用上一个时间
        String time = "";
        // One label is added per sample, so timeStr index i matches the x value of entry i in
        // every series.
        for (int i = 0; i < list.size(); i++) {
            try {
                time = sdf2.format(sdf_.parse(TimeZoneUtil.GetGMTStrFromUTCStr(list.get(i).DT.replace("T", " ").substring(0, 19), "")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeStr.add(time);
        }
        // Selection events are ignored; highlighting is shown through the marker view set below.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // 无 描述
        chart.getDescription().setEnabled(false);
        // 设置是否显示边框
        chart.setDrawBorders(false);
        // 右部y轴
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        // x轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置轴显示位置
        xAxis.setGranularity(1f);//设置轴最小间隔
        xAxis.setDrawGridLines(false); // 去掉 x轴 网格线
        xAxis.setDrawAxisLine(true);//设置是否绘制轴线
        xAxis.setTextSize(11f);//设置标签字体的大小
        xAxis.setTextColor(0xff666666);//设置标签字体的颜色
        xAxis.setAxisLineWidth(0.5f);//设置轴线宽度

        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is used as an index into timeStr; indexes past the end get an empty
                // label.
                if (value >= timeStr.size()) {
                    return "";
                }

                return timeStr.get((int) value) != null ? timeStr.get((int) value) : "";
            }
        });
        //y轴
        YAxis leftAxis = chart.getAxisLeft();//获取左侧的y轴
        leftAxis.setDrawLabels(false);//设置是否绘制此YAxis的标签
        leftAxis.setEnabled(false); // 去掉左侧y轴
        leftAxis.setTextSize(11f);//设置标签字体的大小
        leftAxis.setTextColor(0xff666666);//设置标签字体的颜色
        leftAxis.enableGridDashedLine(10f, 10f, 0f);//设置绘制不同的虚线样式
        leftAxis.setDrawZeroLine(false);//设置此轴是否应该渲染零线
        leftAxis.setAxisLineWidth(0.5f);//设置轴线宽度
        leftAxis.setGranularity(1f);//设置轴最小间隔
        // Together with the fixed 0–175 range below, this makes the y scale identical for every
        // card and every series, which is why the values are shifted later on.
        leftAxis.setLabelCount(8, true);//设置y轴标签的数量,true强制显示该数量
        leftAxis.setAxisMinimum(0);//设置一个自定义的最小值
        leftAxis.setAxisMaximum(175);//设置一个自定义的最大值
        //---设置手势开关
        chart.setTouchEnabled(true);
        //---设置拖动开关
        chart.setDragEnabled(true);
        //---设置缩放动开关
        chart.setScaleEnabled(true);
        //---设置双击动开关
        chart.setDoubleTapToZoomEnabled(false);
        //---设置y轴缩放开关
        chart.setScaleYEnabled(false);
        //---设置x轴缩放比例范围
        chart.getViewPortHandler().setMinMaxScaleX(1f, 20f);
        Legend l = chart.getLegend();
        // modify the legend ...
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);// 对齐方式
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);//类型圆圈型
        l.setWordWrapEnabled(true);//允许换行
        l.setEnabled(true); // 显示图例
        chart.resetTracking();
        // data holds one list per series (six lists), and each list has one value per sample.
        List<List<Float>> data = new ArrayList<>();
        List<Float> substring = new ArrayList<>();
        // Empty BP leaves both parts at 0, so those two series plot at -30 and -10 for that
        // sample.
        for (int i = 0; i < list.size(); i++) {
            SignStatusModel.SignModel signModel = list.get(i);
            float ssbp = 0, spbp = 0;
            if (!TextUtils.isEmpty(signModel.BP)) {
                String[] bPClone = signModel.BP.split("/");
                ssbp = Float.valueOf(bPClone[0]);
                spbp = Float.valueOf(bPClone[1]);
            }
            for (int j = 0; j < 6; j++) {
                List<Float> strings;
                // The six series lists are created while handling the first sample; later samples
                // append to them by index j.
                if (i == 0) {
                    strings = new ArrayList<>();
                    data.add(strings);
                } else {
                    strings = data.get(j);
                }
                float value = 0;
                switch (j) {
                    case 0:
                        // Each series is offset so the series lie at different heights in the
                        // shared range: HR 75 plots at 125, a BP of 120/80 at 90 and 70, BO 98 at
                        // 48, and RR unchanged.
                        value = (float) signModel.HR + 50;
                        break;
                    case 1:
                        value = ssbp - 30;
                        break;
                    case 2:
                        value = spbp - 10;
                        break;
                    case 3:
                        value = (float) signModel.BO - 50;
                        break;
                    case 4:
                        // The temperature is lowered by 8 using BigDecimal, so 36.5 plots at 28.5.
                        value = (float) new BigDecimal(signModel.BT).subtract(new BigDecimal(8.0)).doubleValue();
                        break;
                    case 5:
                        value = (float) signModel.RR;
                        break;
                }
                strings.add(value);
            }
        }
        // create a dataset and give it a type
        ArrayList<ILineDataSet> dateSets = new ArrayList<>();
        // Series i uses titles[i] as its legend label and colors[i] as its line color; both have
        // six entries, matching data.size().
        for (int i = 0; i < data.size(); i++) {
            List<Entry> values = new ArrayList<>();
            List<Float> items = data.get(i);
            for (int j = 0; j < items.size(); j++) {
                float value = items.get(j);
                // The x value is the sample index j, which the axis formatter maps back to
                // timeStr.
                values.add(new Entry(j, value));
            }
            LineDataSet set1 = new LineDataSet(values, titles.get(i));
            set1.setLineWidth(2f);//线宽
            set1.setDrawCircles(false);//不绘制坐标点（圆点）
            set1.setDrawValues(false);//不绘制每个点的值
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//设置折线的显示方式（贝塞尔曲线）
            set1.setDrawVerticalHighlightIndicator(true);//绘制选中时的竖线
            set1.setHighLightColor(0xff51cecf);

            // 设置点颜色
            int color = colors[i];
            set1.setColor(color);//设置折线的颜色
            set1.setCircleColor(color);
            dateSets.add(set1);
        }

        // The marker gets the same datasets, colors and time labels so its content lines up with
        // the plotted series.
        CustomSignMarkerView mv = new CustomSignMarkerView(mContext, dateSets, colors, timeStr);
        mv.setChartView(chart);
        chart.setMarker(mv);
        LineData xLineData = new LineData(dateSets);
        // set data
        chart.setData(xLineData);
        chart.invalidate(); // refresh

    }

    @Override
    public int getItemCount() {
        // One card per model; the chart history lives inside each model.
        return signStatusModelList.size();
    }

    /**
     * Set through setItemClickListener; while it is null, taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Told the IMEI of the card tapped.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(long IMEI);
    }

    /**
     * May be called before or after binding, because the click handler reads the field when
     * tapped.
     */
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Inner (non-static) so the constructor can read mContext to build the unit labels.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_device_name, tv_device_time, tv_device_imei, tv_device_state, tv_device_battery, tv_bt, tv_hr, tv_bp, tv_bo, tv_rr, tv_co,
                tv_bt_text, tv_hr_text, tv_bp_text, tv_bo_text, tv_rr_text, tv_co_text;
        private LineChart lc_sign_situation;

        public ViewHolder(View view) {
            super(view);
            tv_device_name = view.findViewById(R.id.tv_device_name);
            tv_device_time = view.findViewById(R.id.tv_device_time);
            tv_device_imei = view.findViewById(R.id.tv_device_imei);
            tv_device_state = view.findViewById(R.id.tv_device_state);
            tv_device_battery = view.findViewById(R.id.tv_device_battery);
            tv_bt = view.findViewById(R.id.tv_bt);
            tv_hr = view.findViewById(R.id.tv_hr);
            tv_bp = view.findViewById(R.id.tv_bp);
            tv_bo = view.findViewById(R.id.tv_bo);
            tv_rr = view.findViewById(R.id.tv_rr);
            tv_co = view.findViewById(R.id.tv_co);
            tv_bt_text = view.findViewById(R.id.tv_bt_text);
            tv_hr_text = view.findViewById(R.id.tv_hr_text);
            tv_bp_text = view.findViewById(R.id.tv_bp_text);
            tv_bo_text = view.findViewById(R.id.tv_bo_text);
            tv_rr_text = view.findViewById(R.id.tv_rr_text);
            tv_co_text = view.findViewById(R.id.tv_co_text);
            // The labels do not depend on position, so they are set once per holder here rather
            // than on every bind.
            tv_bt_text.setText(mContext.getString(R.string.shouhu_sign_text_tp) + "(℃)");
            tv_hr_text.setText(mContext.getString(R.string.shouhu_sign_text_bpm) + "(bpm)");
            tv_bp_text.setText(mContext.getString(R.string.shouhu_sign_text_mmhg) + "(mmhg)");
            tv_bo_text.setText(mContext.getString(R.string.shouhu_sign_text_oxy) + "(%)");
            tv_rr_text.setText(mContext.getString(R.string.shouhu_sign_text_cpm) + "(cpm)");
            tv_co_text.setText(mContext.getString(R.string.shouhu_sign_text_cough) + "(" + mContext.getString(R.string.shouhu_sign_times_unit) + ")");

            lc_sign_situation = view.findViewById(R.id.lc_sign_situation);
        }
    }
}
