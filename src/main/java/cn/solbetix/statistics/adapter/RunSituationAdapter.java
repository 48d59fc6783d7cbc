/*
 * Displays one row per RunningStatusModel: a device icon picked from its kind and status code, its
 * name, running, stopped and offline times, distance, average speed, trip count, and a line chart.
 * Each bind clears the row's chart and sends a StatisGraphListRequest built from the period type
 * given to the constructor and the date given to SetDate. The request is stored as the chart's
 * tag, so a late reply for a recycled row is dropped. A reply that succeeds goes to drawLineChart,
 * which builds x-axis labels for the period and six series from each bean. The label list, titles
 * and colors are adapter fields shared by every row's chart, and timeStr is rebuilt on each draw.
 */
package cn.solbetix.statistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solbetix.base.base.BaseModel;
import cn.solbetix.base.bean.StatisticGraphBean;
import cn.solbetix.base.network.AndroidSchedulers;
import cn.solbetix.base.utils.LogUtil;
import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.base.utils.TimeUtil;
import cn.solbetix.statistics.R;
import cn.solbetix.statistics.data.remote.StatisGraphListRequest;
import cn.solbetix.statistics.data.remote.model.RunningStatusModel;
import cn.solbetix.statistics.utils.linechart.CustomMarkerView;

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

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RunSituationAdapter extends RecyclerView.Adapter<RunSituationAdapter.ViewHolder> {
    private Context mContext;
    private List<RunningStatusModel> mRunningStatusModels;
    /**
     * Picks both the request Tag and the x-axis labels. Only 3 and 4 are tested, so any other
     * value is handled as a day.
     */
    private int mDateType;//天2  周3  月4
    /**
     * Sent unchanged as the Date parameter. In month mode its first six characters are read as
     * year and month, e.g. "20161108" gives 2016 and 11. It must be set before rows bind.
     */
    private String date;//20161108、20161108

    /**
     * The list itself is stored, not copied, and is read by position in onBindViewHolder and
     * getItemCount.
     */
    public RunSituationAdapter(Context context, List<RunningStatusModel> runningStatusModels, int date_type) {
        mContext = context;
        mRunningStatusModels = runningStatusModels;
        mDateType = date_type;
    }

    //电车头像，行驶，停止，下线，未使用
    private int[] mElectrombileIconIds = {
            R.mipmap.ev_move,
            R.mipmap.ev_stop,
            R.mipmap.ev_offline,
            R.mipmap.ev_unused,
    };
    //小车头像，行驶，停止，下线，未使用
    private int[] mCarIconIds = {
            R.mipmap.car_move,
            R.mipmap.car_stop,
            R.mipmap.car_offline,
            R.mipmap.car_unused,
    };
    //大车头像，行驶，停止，下线，未使用
    private int[] mTruckIconIds = {
            R.mipmap.truck_move,
            R.mipmap.truck_stop,
            R.mipmap.truck_offline,
            R.mipmap.truck_unused,
    };
    //公交车头像，行驶，停止，下线，未使用
    private int[] mBusIconIds = {
            R.mipmap.bus_move,
            R.mipmap.bus_stop,
            R.mipmap.bus_offline,
            R.mipmap.bus_unused,
    };
    //人
    private int[] mManIconIds = {
            R.mipmap.people_move,
            R.mipmap.people_stop,
            R.mipmap.people_offline,
            R.mipmap.people_unused,
    };
    //其他
    private int[] mOtherIconIds = {
            R.mipmap.other_move,
            R.mipmap.other_stop,
            R.mipmap.other_offline,
            R.mipmap.other_unused,
    };

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the returned view
     * itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.map_item_run_situation, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final RunningStatusModel runningStatusModel = mRunningStatusModels.get(position);
        int[] iconIds;
        // A Java string switch throws NullPointerException on a null Icon. Any name not listed
        // falls to the "other" icon set.
        switch (runningStatusModel.Icon) {
            case "electricbicycle":
            case "motorcycle":
            case "policemotorcycle":
                iconIds = mElectrombileIconIds;
                break;
            case "car":
            case "policecar":
            case "machineshoptruck":
            case "policeCarCD":
                iconIds = mCarIconIds;
                break;
            case "truck":
                iconIds = mTruckIconIds;
                break;
            case "bus":
                iconIds = mBusIconIds;
                break;
            case "card":
            case "oldman":
            case "police":
            case "baby":
            case "student":
            case "youngpeople":
            case "people":
            case "thief":
                iconIds = mManIconIds;
                break;
            default:
                iconIds = mOtherIconIds;
                break;
        }

        int iconId;
        // Each icon array is ordered moving, stopped, offline, unused. RS 1 picks moving, 2 and 4
        // both pick stopped, 3 picks offline, and any other code picks unused.
        switch (runningStatusModel.RS) {
            case 1:
                iconId = iconIds[0];
                break;
            case 2:
                iconId = iconIds[1];
                break;
            case 3:
                iconId = iconIds[2];
                break;
            case 4:
                iconId = iconIds[1];
                break;
            default:
                iconId = iconIds[3];
                break;
        }

        holder.iv_device_icon.setImageResource(iconId);
        holder.tv_device_name.setText(runningStatusModel.TN);

        // TD, SD and OD are read as seconds and shown as hours and minutes by getTime, e.g. 5430
        // gives "01:30".
        holder.tv_running.setText(getTime(runningStatusModel.TD));
        holder.tv_stop.setText(getTime(runningStatusModel.SD));
        holder.tv_offline.setText(getTime(runningStatusModel.OD));

        holder.tv_distance.setText("" + NumberUtil.format(1,  runningStatusModel.TM));
        holder.tv_avg_speed.setText("" + NumberUtil.format(1,  runningStatusModel.AS));
        // Appending "" makes a String, so setText(CharSequence) is called rather than
        // setText(int), which would read the count as a resource id.
        holder.tv_total_trips.setText(runningStatusModel.TT + "");

        // A new listener is set on every bind and holds this row's model, so a recycled view
        // reports the IMEI of the row it now shows. Nothing happens if no listener was registered.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.setOnItemClickListener(runningStatusModel.II);
                }
            }
        });

        if (null != runningStatusModel.CarParaInfos && runningStatusModel.CarParaInfos.size() > 0) {

        }

        //获取曲线图列表
        holder.lc_run_situation.clear();
        // Clearing first stops the previous row's lines from staying visible while the new request
        // is running.
        getGraphList(holder.lc_run_situation, runningStatusModel, date);
    }

    /**
     * Maps the period to the server Tag: week (3) sends "1", month (4) sends "2", and anything
     * else sends "0". The date argument is sent as given.
     */
    public void getGraphList(final LineChart line_chart, RunningStatusModel runningStatusModel, String date) {
        String type = "";
        if (mDateType == 3)
            type = String.valueOf(1);
        else if (mDateType == 4)
            type = String.valueOf(2);
        else
            type = String.valueOf(0);
        final StatisGraphListRequest request = new StatisGraphListRequest();
        // The chart's tag records which request is the latest for this view. A rebind replaces it,
        // and the callback compares it by identity.
        line_chart.setTag(request);
        request.addParams("IMEI", String.valueOf(runningStatusModel.II));
        request.addParams("Tag", type);
        request.addParams("Date", date);

        // These are the six bean fields that drawLineChart reads, in the same order as its series.
        request.addParams("Fields", "TM,SP,GSM,OV,CLT,ROL");

        // The request runs on a computation thread, and the result comes back on the main thread
        // because the callback changes the chart.
        request.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<StatisticGraphBean>>>() {
                    @Override
                    public void accept(BaseModel<List<StatisticGraphBean>> listBaseModel) throws Exception {

                        // Only Code 1 is drawn. The tag check drops a reply whose chart has been
                        // rebound to another row since the request was sent.
                        if (listBaseModel.Code == 1 && line_chart.getTag() == request) {
                            List<StatisticGraphBean> list = listBaseModel.Data;

                            // An empty list leaves the chart as it was after clear() in
                            // onBindViewHolder.
                            if (list.size() > 0) {
                                drawLineChart(line_chart, list);

                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, and the chart stays empty.
                        LogUtil.e(throwable.getMessage());
                    }
                });

    }

    /**
     * Whole seconds are dropped. Hours and minutes under 10 get a leading zero, e.g. 3725 gives
     * hour 1, minute 2, "01:02". Hours above 99 print in full, e.g. 360000 gives "100:00".
     */
    private String getTime(int time) {
        int hour = 0;
        int min = 0;
        hour = time / 3600;
        min = (time - hour * 3600) / 60;

        String s = (hour < 10 ? ("0" + hour) : hour) + ":" + (min < 10 ? ("0" + min) : min);
        return s;
    }

    @Override
    public int getItemCount() {
        return mRunningStatusModels.size();
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives the II value of the tapped row.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(long IMEI);
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Each row's views are looked up once here and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
            iv_device_icon = (ImageView) view.findViewById(R.id.iv_device_icon);
            tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
            tv_running = (TextView) view.findViewById(R.id.tv_running);
            tv_stop = (TextView) view.findViewById(R.id.tv_stop);
            tv_offline = (TextView) view.findViewById(R.id.tv_offline);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            tv_avg_speed = (TextView) view.findViewById(R.id.tv_avg_speed);
            tv_total_trips = (TextView) view.findViewById(R.id.tv_total_trips);
            lc_run_situation = (LineChart) view.findViewById(R.id.lc_run_situation);
        }

        private final ImageView iv_device_icon;
        private final TextView tv_device_name;
        private final TextView tv_running;
        private final TextView tv_stop;
        private final TextView tv_offline;
        private final TextView tv_distance;
        private final TextView tv_avg_speed;
        private final TextView tv_total_trips;
        private LineChart lc_run_situation;

    }

    //传入日期：20161108、20161108
    public void SetDate(String date) {
        // Only stores the value. Rows already bound keep their old chart until they bind again.
        this.date = date;
    }

    /**
     * X-axis labels used by every chart's value formatter and marker. drawLineChart clears and
     * refills the list on each call, so all charts read the labels from the latest draw.
     */
    private final ArrayList<String> timeStr = new ArrayList<String>();
    /**
     * Filled once, on the first draw, from string resources. Index i names series i and also
     * serves as its legend label.
     */
    private final String titles[] = new String[6];// 设置各项名称：里程，速度，GSM信号，外电压，水温，油量
    /**
     * One color per series, with the same index as titles. It is also passed to the marker.
     */
    private final int colors[] = new int[]{
            Color.parseColor("#1f7efb"),
            Color.parseColor("#7dc91f"),
            Color.parseColor("#fc7320"),
            Color.parseColor("#895be8"),
            Color.parseColor("#f62929"),
            Color.parseColor("#ffdb00")};

    /**
     * 绘制折线图（ Statistics AndroidChart ）
     *
     * @param list
     */
    private void drawLineChart(final LineChart lineChart, List<StatisticGraphBean> list) {

        timeStr.clear();
        // A null first entry means the titles have not been loaded yet. All six are loaded
        // together, so checking one is enough.
        if (titles[0] == null) {
            titles[0] = mContext.getString(R.string.statistics_title_distance);
            titles[1] = mContext.getString(R.string.statistics_title_speed);
            titles[2] = mContext.getString(R.string.statistics_title_gsmrate);
            titles[3] = mContext.getString(R.string.statistics_title_outvoltage);
            titles[4] = mContext.getString(R.string.statistics_title_coolanttemp);
            titles[5] = mContext.getString(R.string.statistics_title_remainoil);
        }

        // Month mode gives labels "1" up to the count that TimeUtil.getMonthDays returns for the
        // year and month taken from date.
        if (mDateType == 4) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            int days = TimeUtil.getMonthDays(Integer.valueOf(year), Integer.valueOf(month));
            for (int i = 1; i <= days; i++) {
                timeStr.add(String.valueOf(i));
            }
        } else if (mDateType == 3) {
            // Week mode gives seven labels, starting with Sunday.
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_sunday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_monday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_tuesday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_wednesday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_thurday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_friday));
            timeStr.add(mContext.getString(R.string.text_battery_and_temp_saturday));
        } else {
            // Day mode gives 96 quarter-hour labels without zero-padded hours, e.g. i = 37 gives
            // 37/4 = 9 and 37%4 = 1, so "9:15".
            for (int i = 0; i < 96; i++) {
                int mod = i % 4;
                String str = (i / 4) + "";
                switch (mod) {
                    case 0:
                        str += ":00";
                        break;
                    case 1:
                        str += ":15";
                        break;
                    case 2:
                        str += ":30";
                        break;
                    case 3:
                        str += ":45";
                        break;
                    default:
                        break;
                }
                timeStr.add(str);
            }
        }

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });

        //设置背景色
        lineChart.setDrawGridBackground(false);
        //无描述
        lineChart.getDescription().setEnabled(false);
        //无边框
        lineChart.setDrawBorders(false);
        //设置左边坐标轴
        lineChart.getAxisLeft().setEnabled(false);
        //设置右边坐标轴
        lineChart.getAxisRight().setEnabled(false);
        //设置最小值
        lineChart.getAxisLeft().setAxisMinimum(0f);
        // Both axes are hidden but start at zero, so every series is drawn from a zero base on its
        // own axis.
        lineChart.getAxisRight().setAxisMinimum(0f);
        //设置X轴
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Limits the x range to the label count, e.g. 96 labels allow 0 to 95.
        xAxis.setAxisMaximum(timeStr.size() - 1);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float is cut to an int index, and any position past the labels is shown as
                // an empty label.
                if (value >= timeStr.size() || null == timeStr.get((int) value)) {
                    return "";
                }
                return timeStr.get((int) value);
            }
        });
        //设置缩放
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        // Zoom is horizontal only, from 1x to 20x, and double-tap zoom is turned off.
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.getViewPortHandler().setMinMaxScaleX(1f, 20f);

        //图例说明
        Legend legend = lineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);

        lineChart.resetTracking();
        // Despite its name, this holds one list of y values per series. The first bean creates the
        // six lists, and each later bean adds one value to each of them.
        List<List<Float>> xValues = new ArrayList<List<Float>>();
        for (int i = 0; i < list.size(); i++) {
            StatisticGraphBean bean = list.get(i);
            // The fixed count 6 matches the lengths of titles and colors and the fields asked for
            // in getGraphList.
            for (int j = 0; j < 6; j++) {// 6项数据
                List<Float> values;
                if (i == 0) {
                    values = new ArrayList<Float>();
                    xValues.add(values);
                } else {
                    values = xValues.get(j);
                }
                float value = 0f;
                switch (j) {
                    case 0:
                        value = (float) bean.TM;
                        break;
                    case 1:
                        value = (float) bean.SP;
                        break;
                    case 2:
                        value = (float) bean.GSM;
                        break;
                    case 3:
                        value = (float) bean.OV;
                        break;
                    case 4:
                        value = (float) bean.CLT;
                        break;
                    case 5:
                        value = (float) bean.ROL;
                        break;
                    default:
                        break;
                }
                values.add(value);
            }
        }
        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();

        for (int i = 0; i < xValues.size(); i++) {
            List<Entry> entries = new ArrayList<Entry>();
            List<Float> values = xValues.get(i);
            // A point's x is its bean's index in the list, so the bean at index j is drawn above
            // label j.
            for (int j = 0; j < values.size(); j++) {
                float value = values.get(j);
                entries.add(new Entry(j, value));
            }
            LineDataSet set = new LineDataSet(entries, titles[i]);
            set.setLineWidth(2f);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            // Distance uses the left axis and the other five series use the right axis, so
            // distance is scaled apart from the rest.
            switch (i) {
                case 0:// 里程
                    set.setAxisDependency(YAxis.AxisDependency.LEFT);
                    break;
                case 1:// 其余各项
                case 2:
                case 3:
                case 4:
                case 5:
                    set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    break;
                default:
                    break;
            }
            int color = colors[i];
            set.setColor(color);
            //圆圈
            set.setCircleColor(color);

            sets.add(set);
        }

        // The marker gets the same sets, colors and shared labels, so it can show every series'
        // value at a touched position.
        CustomMarkerView markerView = new CustomMarkerView(mContext, sets, colors, timeStr);
        markerView.setChartView(lineChart);
        lineChart.setMarker(markerView);

        LineData lineData = new LineData(sets);
        lineChart.setData(lineData);
        // Forces a redraw with the new data.
        lineChart.invalidate();
    }
}
