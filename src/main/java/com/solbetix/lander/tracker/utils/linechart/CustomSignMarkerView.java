/*
 * Popup for the vital-signs chart built by ShowLineChartCustom. For a highlighted x index it shows
 * the time label and, per curve, the true reading with its unit and a colored dot.
 * ShowLineChartCustom shifts each sign before plotting so all six fit one axis, and refreshContent
 * adds the opposite shift back: minus 50 for heart rate, plus 30 and plus 10 for the two blood
 * pressures, plus 50 for SpO2, plus 8 for temperature, none for respiration. Data sets, colors and
 * time labels are parallel lists indexed by set position and by entry x. Placement matches
 * CustomMarkerView: beside the point, centered vertically in the chart.
 */
package com.solbetix.lander.tracker.utils.linechart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.solbetix.lander.tracker.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomSignMarkerView extends MarkerView {

    /**
     * Six slots, one per curve, so no more than six data sets may be passed.
     */
    private TextView[] tvContents = new TextView[6];
    private ArrayList<ILineDataSet> mDataSets;
    private int[] mColors;
    private TextView mTvMarkerDate;
    private ArrayList<String> mTimeStr;

    public CustomSignMarkerView(Context context, ArrayList<ILineDataSet> dataSetss, int[] colors, ArrayList<String> timeStr) {
        super(context, R.layout.layout_markerview);
        this.mDataSets = dataSetss;
        this.mColors = colors;
        this.mTimeStr = timeStr;
        mTvMarkerDate = (TextView) findViewById(R.id.tv_marker_date);
        tvContents[0] = (TextView) findViewById(R.id.tvContent);
        tvContents[1] = (TextView) findViewById(R.id.tvContent1);
        tvContents[2] = (TextView) findViewById(R.id.tvContent2);
        tvContents[3] = (TextView) findViewById(R.id.tvContent3);
        tvContents[4] = (TextView) findViewById(R.id.tvContent4);
        tvContents[5] = (TextView) findViewById(R.id.tvContent5);

    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        for (int i = 0; i < mDataSets.size(); i++) {
            // 还原绘图时加上的偏移量
            LineDataSet lineDataSet = (LineDataSet) mDataSets.get(i);
            // The x value is used as a list index, which works because ShowLineChartCustom gives
            // each entry its record index as x.
            float y = lineDataSet.getValues().get((int) e.getX()).getY();
            mTvMarkerDate.setText(mTimeStr.get((int) e.getX()));
            String unit = "";
            String yData = "";
            // These cases must stay in the same order as the offsets in ShowLineChartCustom, or a
            // reading would be shifted back by the wrong amount.
            switch (i) {
                case 0:
                    unit = "bpm";
                    // HR
                    yData = String.valueOf((int) y - 50);
                    break;
                case 1:
                    unit = "mmhg";
                    //收缩压 高压
                    yData = String.valueOf((int) y + 30);
                    break;
                case 2:
                    //舒张压  低压
                    unit = "mmhg";
                    yData = String.valueOf((int) y + 10);
                    break;
                case 3:
                    //SpO2  %
                    unit = "%";
                    // A stored 48.0 shows 98.
                    yData = String.valueOf((int) y + 50);
                    break;
                case 4:
                    // TP  temperature
                    unit = "℃";
                    // The float is widened to double and added to 8 in BigDecimal, then narrowed
                    // back to float, so a stored 28.5 shows "36.5" with one decimal kept rather
                    // than dropped by an int cast.
                    BigDecimal data1 = new BigDecimal(y);
                    BigDecimal data2 = new BigDecimal(8.0);
                    BigDecimal data3 = data1.add(data2);
                    double data4 = data3.doubleValue();
                    yData = String.valueOf((float) data4);
                    break;
                case 5:
                    // RR  cpm
                    unit = "cpm";
                    // Respiration is plotted unshifted, so only the decimals are dropped.
                    yData = String.valueOf((int) y);
                    break;
            }
            tvContents[i].setText(yData + unit);

            // mutate() lets each row's dot take its own color without recoloring the others that
            // share the resource.
            GradientDrawable myGrad = (GradientDrawable) getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
            myGrad.setColor(mColors[i]);
            // setCompoundDrawables draws with the bounds already set, so they are needed here;
            // using the width for both sides makes the dot square.
            myGrad.setBounds(0, 0, myGrad.getMinimumWidth(), myGrad.getMinimumWidth());
            tvContents[i].setCompoundDrawables(myGrad, null, null, null);

        }
        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

    /**
     * Cached on first use; its x and y are overwritten on every draw by
     * getOffsetForDrawingAtPoint.
     */
    private MPPointF mOffset;

    @Override
    public MPPointF getOffset() {

        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posx, float posy) {

        MPPointF offset = getOffset();

        float width = getWidth();
        float height = getHeight();

        int chartWidth = getChartView().getWidth();
        int chartHeight = getChartView().getHeight();


        // 10 px to the right of the point, or flipped to its left when posx is within one popup
        // width of the right edge.
        offset.x = 10;
        // 靠近右侧时显示在点的左边，避免超出图表
        if (posx > chartWidth - width) {
            offset.x = -10 - width;
        }
        // Cancels posy so the popup is centered vertically in the chart no matter where the point
        // is.
        offset.y = (chartHeight - height) / 2 - posy;
        return offset;
    }

}
