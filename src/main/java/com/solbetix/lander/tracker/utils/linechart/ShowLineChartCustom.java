/*
 * Fills a given LineChart with six vital-sign curves (heart rate, systolic and diastolic pressure,
 * SpO2, temperature, respiration) from a list of StatisticSignModel records. Each record becomes
 * one x index: its time is turned into an HH:mm label, and each sign is shifted by a fixed amount
 * so all curves fit the same hidden 0–175 left axis. The time labels are shared by the x-axis
 * formatter and CustomSignMarkerView, which shows the true readings by undoing the shifts. Curve
 * order is shared by titles, colors, the offsets and the marker's switch.
 */
package com.solbetix.lander.tracker.utils.linechart;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import cn.solbetix.base.utils.TimeZoneUtil;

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
import com.solbetix.lander.tracker.R;
import com.solbetix.lander.tracker.data.remote.model.StatisticSignModel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowLineChartCustom {

    /**
     * Filled only on the first call and kept for the life of the process; later calls reuse these
     * strings without reading resources again.
     */
    private static final ArrayList<String> titles = new ArrayList<>();
    /**
     * One color per curve, in the same order as titles; the marker also gets this array for its
     * dots.
     */
    private static final int[] colors = new int[]{
            Color.parseColor("#7DC91F"),
            Color.parseColor("#91BFFE"),
            Color.parseColor("#337BFF"),
            Color.parseColor("#FE5EF9"),
            Color.parseColor("#A531FF"),
            Color.parseColor("#05D2C9"),
    };

    public static void drawLineChart(final LineChart mLineChart, List<StatisticSignModel> statisticModels, Context context) {
        final ArrayList<String> mTimeStr = new ArrayList<>();

        // Removes the previous data so a second call rebuilds the chart from scratch.
        mLineChart.clear();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat simpleDateFormatXEnd = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        // 首次使用时初始化各条曲线的标题
        if (titles.size() == 0) {
            titles.add(context.getString(R.string.location_sign_text_bpm));
            titles.add(context.getString(R.string.location_sign_text_sbp));
            titles.add(context.getString(R.string.location_sign_text_dbp));
            titles.add(context.getString(R.string.location_sign_text_oxy));
            titles.add(context.getString(R.string.location_sign_text_tp));
            titles.add(context.getString(R.string.location_sign_text_cpm));
        }
        String date = "";
        for (int i = 0; i < statisticModels.size(); i++) {
            try {
                // The 'T' is replaced by a space and the first 19 characters are kept to match the
                // parser's pattern. A DT shorter than 19 characters throws
                // StringIndexOutOfBoundsException, which is not caught here.
                Date dateEnd = simpleDateFormat.parse(TimeZoneUtil.GetGMTStrFromUTCStr(statisticModels.get(i).DT.replace("T", " ").substring(0, 19), ""));
                date = simpleDateFormatXEnd.format(dateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // On a ParseException, date still holds the previous record's label ("" for the
            // first), so one label is still added per record and the indexes stay aligned.
            mTimeStr.add(date);
        }

        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // no description text
        mLineChart.getDescription().setEnabled(false);

        // 关闭图表边框
        mLineChart.setDrawBorders(false);
        // disable right axis
        mLineChart.getAxisRight().setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        // X轴 label 的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 设置为 1 ，则 x轴 刻度只会为 1 ，不会均分
        xAxis.setGranularity(1f);
        // 不绘制网格线
        xAxis.setDrawGridLines(false);
        //  底部线
        xAxis.setDrawAxisLine(true);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(0xFF666666);
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String date = "";
                // The axis value is truncated to an index: 2.0 shows the third label, and values
                // at or past the end show nothing.
                if (value >= mTimeStr.size() || mTimeStr.get((int) value) == null) {
                    return date;
                }
                return mTimeStr.get((int) value);
            }
        });

        YAxis leftAxis = mLineChart.getAxisLeft();
        // The left axis is hidden, but its fixed range below still sets the vertical scale for
        // every curve.
        leftAxis.setDrawLabels(false);
        // disable left axis
        leftAxis.setEnabled(false);
        leftAxis.setTextSize(11f);
        leftAxis.setTextColor(0xFF666666);
        // 将 横线 设置为间断线: 1.线段长 2.间断长 3.0f
        leftAxis.enableGridDashedLine(10, 10, 0);
        // 关闭 0 位置那条线，和 横向固定的 AxisLineWidth 不一样，跟 grid 有关
        leftAxis.setDrawZeroLine(false);
        // 底部线
        leftAxis.setAxisLineWidth(0.5f);
        leftAxis.setGranularity(1f);
        // 强制 Y轴 显示多少个[精确显示，而不是自动计算的],第二个属性代表是否强制显示
        leftAxis.setLabelCount(8, true);
        // All six shifted curves share this 0–175 range; the offsets below are what bring each
        // sign into it.
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(175);

        // enable touch gestures
        mLineChart.setTouchEnabled(true);
        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        // 是否能 x y轴一块缩放 [true]
        mLineChart.setScaleEnabled(true);
        // 双击缩放
        mLineChart.setDoubleTapToZoomEnabled(false);
        // 设置为false，仅缩放X轴；设置为true，X轴和Y轴均缩放。
        mLineChart.setScaleYEnabled(false);
        // 设置缩放界限
        // 参数1：最小X轴缩放比例，参数2：最大X轴缩放比例
        mLineChart.getViewPortHandler().setMinMaxScaleX(1f, 20f);

        Legend legend = mLineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.CIRCLE);

        legend.setWordWrapEnabled(true);

        // legend 对象是否 设置到图表
        legend.setEnabled(true);

        mLineChart.resetTracking();


        // One list per sign, each with one value per record; when statisticModels is empty no
        // lists are made and the chart gets no data sets.
        List<List<Float>> data = new ArrayList<>();
        List<String> xData = new ArrayList<>();
        for (int i = 0; i < statisticModels.size(); i++) {

            float sign2 = 0;
            float sign3 = 0;

            StatisticSignModel sign = statisticModels.get(i);
            // BP must look like "120/80": the first part is systolic and the second diastolic. An
            // empty BP leaves both at 0, so those curves plot at -30 and -10; a value without "/"
            // or with non-numbers throws.
            if (!TextUtils.isEmpty(sign.BP)) {
                String s = sign.BP;
                String[] split = s.split("/");
                sign2 = Float.valueOf(split[0]);
                sign3 = Float.valueOf(split[1]);
            }

            for (int j = 0; j < 6; j++) {
                List<Float> temp;
                // The six lists are created during the first record and reused for the rest.
                if (i == 0) {
                    temp = new ArrayList<>();
                    data.add(temp);
                } else {
                    temp = data.get(j);
                }
                float value = 0;
                switch (j) {
                    case 0:
                        //HR
                        // offset = +50
                        value = (float) sign.HR + 50;
                        break;
                    case 1:
                        // SBP 收缩压 高压
                        // offset = -30
                        value = sign2 - 30;
                        break;
                    case 2:
                        // DBP  舒张压  低压
                        // offset = -10
                        value = sign3 - 10;
                        break;
                    case 3:
                        // SpO2
                        // offset = -50
                        value = (float) sign.BO - 50;
                        break;
                    case 4:
                        // TP  temperature
                        // offset = -8
                        value = (float) new BigDecimal(sign.BT).subtract(new BigDecimal(8.0)).doubleValue();
                        break;
                    case 5:
                        // RR
                        // offset = 0
                        value = (float) sign.RR;
                        break;
                }
                temp.add(value);
            }
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ArrayList<Entry> values = new ArrayList<>();
            List<Float> arr = data.get(i);
            for (int j = 0; j < arr.size(); j++) {
                float yData = arr.get(j);
                // x is the record index, which the axis formatter and the marker use to look up
                // labels and values.
                values.add(new Entry(j, yData));
            }
            // The title at the same position becomes this curve's legend label.
            LineDataSet lineDataSet = new LineDataSet(values, titles.get(i));

            //设置线宽
            lineDataSet.setLineWidth(2f);

            // 不绘制曲线上的圆点,默认true
            lineDataSet.setDrawCircles(false);
            //设置曲线是否显示数值
            lineDataSet.setDrawValues(false);
            // 线模式为水平贝塞尔曲线
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            // A vertical line is drawn at a highlighted x, in the color set below.
            lineDataSet.setDrawVerticalHighlightIndicator(true);
            // 设置高亮线的颜色
            lineDataSet.setHighLightColor(0xFF51CECF);
            int color = colors[i];
            lineDataSet.setColor(color);
            // 设置 点 的颜色
            lineDataSet.setCircleColor(color);
            dataSets.add(lineDataSet);
        }

        // The marker gets the same data sets, colors and time labels the chart uses, so its
        // lookups by x match what is drawn.
        CustomSignMarkerView mv = new CustomSignMarkerView(context, dataSets, colors, mTimeStr);
        // Required before drawing: the marker reads the chart's width and height through
        // getChartView() to place itself.
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart

        LineData data1 = new LineData(dataSets);
        mLineChart.setData(data1);

        // Requests a redraw so the new data and settings appear.
        mLineChart.invalidate();
    }

}
