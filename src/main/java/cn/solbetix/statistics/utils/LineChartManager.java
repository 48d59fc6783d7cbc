/*
 * Configures one LineChart once in the constructor, then redraws it from a list of BatteryEntity
 * rows on each showLineChart call. Each row becomes one point at x equal to its index, and its x
 * label goes into mLabels, which the axis formatter reads by index. The y bounds depend on the
 * series. The fill drawable set through setChartFillDrawable applies both to the current data and
 * to later charts.
 */
package cn.solbetix.statistics.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.solbetix.statistics.data.remote.entity.BatteryEntity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 电量、电压、温度折线图
 */
public class LineChartManager {

    /**
     * Which value of a BatteryEntity a chart plots.
     */
    public static final int BATTERY = 1;
    public static final int VOLTAGE = 2;
    public static final int TEMPERATURE = 3;

    /**
     * Periods, as BatteryActivity numbers its tabs.
     */
    private static final int DAY = 0;
    private static final int WEEK = 1;

    private LineChart mLineChart;
    private Context mContext;
    private Drawable mFillDrawable;
    /**
     * Labels of the points shown, copied because the caller clears and refills its list.
     */
    private final List<String> mLabels = new ArrayList<>();

    public LineChartManager(LineChart lineChart, Context context) {
        mLineChart = lineChart;
        mContext = context;
        // Description, legend, grid background, scaling, double-tap zoom and the right axis are
        // all turned off, leaving a fixed chart with one left axis.
        mLineChart.getDescription().setEnabled(false);
        mLineChart.getLegend().setEnabled(false);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setScaleEnabled(false);
        mLineChart.setDoubleTapToZoomEnabled(false);
        mLineChart.getAxisRight().setEnabled(false);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole indexes, which the formatter below maps to
        // mLabels.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is truncated to an index; one outside mLabels, such as -1 or the list
                // size, gets an empty label.
                int index = (int) value;
                return index >= 0 && index < mLabels.size() ? mLabels.get(index) : "";
            }
        });
        mLineChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
    }

    /**
     * Draws one point per entry: the battery (%), voltage or temperature value as series says.
     * The x labels are the hour for a day, the weekday for a week,
     * and the day of month for a month. Battery runs 0-100 and voltage 0 to 1.2 times maxVoltage;
     * temperature scales to its data.
     */
    public void showLineChart(List<BatteryEntity> list, String name, int color, int period, int series,
                              double maxVoltage) {
        // Labels are rebuilt in the same loop as the entries, so label i always belongs to point
        // i.
        mLabels.clear();
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BatteryEntity entity = list.get(i);
            double value;
            if (series == BATTERY) {
                value = entity.batteryValue;
            } else if (series == VOLTAGE) {
                value = entity.voltageValue;
            } else {
                value = entity.tempValue;
            }
            // optDouble gives NaN for a missing reading; it is drawn as 0.
            entries.add(new Entry(i, Double.isNaN(value) ? 0f : (float) value));
            if (period == DAY) {
                mLabels.add(entity.tradeDate);
            } else if (period == WEEK) {
                mLabels.add(entity.tradeDateForWeek);
            } else {
                // Any period other than DAY or WEEK is treated as a month: characters 6 and 7 of
                // tradeDate are parsed as a number to drop a leading zero, so "05" there gives
                // "5". Those characters must be digits, and a shorter or null date gets an empty
                // label.
                String date = entity.tradeDate;
                mLabels.add(date != null && date.length() >= 8 ? String.valueOf(Integer.parseInt(date.substring(6, 8))) : "");
            }
        }
        YAxis leftAxis = mLineChart.getAxisLeft();
        // Temperature sets no bounds in this call, unlike battery and voltage.
        if (series != TEMPERATURE) {
            leftAxis.setAxisMinimum(0f);
        }
        if (series == BATTERY) {
            leftAxis.setAxisMaximum(100f);
        } else if (series == VOLTAGE && maxVoltage > 0) {
            // A maxVoltage of 4.2 gives an axis top of 5.04; a maxVoltage of 0 or less sets no top
            // here.
            leftAxis.setAxisMaximum((float) (maxVoltage * 1.2));
        }
        // Six labels for a day and seven otherwise; false lets the chart place them rather than
        // forcing exactly that count.
        mLineChart.getXAxis().setLabelCount(period == DAY ? 6 : 7, false);

        LineDataSet set = new LineDataSet(entries, name);
        set.setColor(color);
        set.setLineWidth(1.5f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setDrawFilled(true);
        // mFillDrawable stays null until setChartFillDrawable has been called.
        set.setFillDrawable(mFillDrawable);
        List<ILineDataSet> sets = new ArrayList<>();
        sets.add(set);
        // The new data replaces any earlier set, so each call draws only this list.
        mLineChart.setData(new LineData(sets));
        mLineChart.invalidate();
    }

    /**
     * Fills the area under the line with drawable, now and in later charts.
     */
    public void setChartFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
        LineData data = mLineChart.getData();
        // Before the first chart, only the drawable is stored, and showLineChart applies it later.
        if (data == null) {
            return;
        }
        // The cast holds because showLineChart only ever adds LineDataSet objects.
        for (ILineDataSet set : data.getDataSets()) {
            ((LineDataSet) set).setDrawFilled(true);
            ((LineDataSet) set).setFillDrawable(drawable);
        }
        mLineChart.invalidate();
    }
}
