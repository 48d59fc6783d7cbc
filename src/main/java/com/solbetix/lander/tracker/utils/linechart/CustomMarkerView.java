/*
 * Shows a popup for a highlighted chart point: the time label for that x index, plus one row per
 * data set with its y value, a unit and a dot in that set's color. The constructor takes the data
 * sets, colors and time labels as parallel lists, and refreshContent looks each one up by the
 * entry's x value. Placement is done in getOffsetForDrawingAtPoint, which puts the popup beside
 * the point and centers it vertically in the chart.
 */
package com.solbetix.lander.tracker.utils.linechart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.solbetix.base.utils.NumberUtil;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.solbetix.lander.tracker.R;

import java.util.ArrayList;

public class CustomMarkerView extends MarkerView {

    /**
     * There are only six row slots, so at most six data sets may be passed; a seventh would index
     * past this array.
     */
    private TextView[] tvContents = new TextView[6];
    private ArrayList<ILineDataSet> mDataSets;
    /**
     * The colors are indexed by data set position and must have at least as many entries as
     * mDataSets.
     */
    private int[] mColors;
    private TextView mTvMarkerDate;
    /**
     * The labels are indexed by entry x value, so they must cover every x the chart can highlight.
     */
    private ArrayList<String> mTimeStr;

    public CustomMarkerView(Context context, ArrayList<ILineDataSet> dataSetss, int[] colors,ArrayList<String> timeStr) {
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
            LineDataSet lineDataSet = (LineDataSet) mDataSets.get(i);
            // The x value is cast to int and used as a list index into every set, so all sets must
            // hold one entry per x starting at 0; for x = 3.0 each row shows the fourth value of
            // its set.
            float y = lineDataSet.getValues().get((int) e.getX()).getY();
            // The date label is only updated when there is at least one data set.
            mTvMarkerDate.setText(mTimeStr.get((int) e.getX()));
            String unit = "";
            // The unit is chosen by set position, so set order must match this list; position 2
            // shows a bare number.
            switch (i) {
                case 0:
                    unit = "km";
                    break;
                case 1:
                    unit = "km/h";
                    break;
                case 2:
                    unit = "";
                    break;
                case 3:
                    unit = "V";
                    break;
                case 4:
                    unit = "℃";
                    break;
                case 5:
                    unit = "L";
                    break;
            }
            tvContents[i].setText(NumberUtil.format(1, y) + unit);

            // mutate() gives this row its own drawable state, so recoloring it does not recolor
            // the other rows that load the same resource.
            GradientDrawable myGrad = (GradientDrawable) getResources().getDrawable(R.drawable.shape_point_duandian).mutate();
            myGrad.setColor(mColors[i]);
            // setCompoundDrawables uses the drawable's bounds as they are, so they must be set;
            // using the minimum width for both sides makes the dot square.
            myGrad.setBounds(0, 0, myGrad.getMinimumWidth(), myGrad.getMinimumWidth());
            tvContents[i].setCompoundDrawables(myGrad, null, null, null);

        }
        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

    /**
     * The offset is cached on first use and reused; getOffsetForDrawingAtPoint overwrites its x
     * and y on every draw.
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


        // The popup is drawn 10 px right of the point unless it would pass the right edge.
        // Example: chartWidth 1000 and width 300 with posx 750 gives 750 > 700, so x becomes -310
        // and the popup spans 440 to 740.
        offset.x = 10;
        // 靠近右侧时显示在点的左边，避免超出图表
        if (posx > chartWidth - width) {
            offset.x = -10 - width;
        }
        // This cancels posy, so the popup top lands at (chartHeight - height) / 2 whatever the
        // point's height; with chartHeight 600, height 200 and posy 100, y is 100 and the top is
        // at 200.
        offset.y = (chartHeight -height)/2 -posy;
        return offset;
    }

}
