/*
 * Marker popup for a multi-line chart. When a point is highlighted, refreshContent reads the value
 * at the same x position from each of up to six line data sets. It writes each value into its own
 * row with a unit and a colored dot, and puts the matching time label on top. The chart then asks
 * getOffsetForDrawingAtPoint where to draw the popup. That method reuses the single offset object
 * created lazily by getOffset and rewrites it, so the popup sits beside the point and is
 * vertically centered in the chart.
 */
package cn.solbetix.statistics.utils.linechart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.statistics.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

public class CustomMarkerView extends MarkerView {


    /**
     * markerView中显示的日期
     */
    private TextView mTvMarkerDate;

    /**
     * markerView中显示的内容
     */
    private TextView [] tvContents = new TextView[6];

    /**
     * 每个标签的颜色
     */
    private int [] mColors;

    private MPPointF mOffset;

    private ArrayList<ILineDataSet> mDataSets;

    private ArrayList<String> mTimeStr;

    public CustomMarkerView (Context context, ArrayList<ILineDataSet> dataSets, int [] colors, ArrayList<String> timeStr) {
        super(context, R.layout.layout_markerview);
        mDataSets = dataSets;
        mColors = colors;
        mTimeStr = timeStr;
        mTvMarkerDate = findViewById(R.id.tv_marker_date);
        tvContents[0] = findViewById(R.id.tvContent);
        tvContents[1] = findViewById(R.id.tvContent1);
        tvContents[2] = findViewById(R.id.tvContent2);
        tvContents[3] = findViewById(R.id.tvContent3);
        tvContents[4] = findViewById(R.id.tvContent4);
        tvContents[5] = findViewById(R.id.tvContent5);

    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // The x value of the highlighted entry is used as a list index into every data set and
        // into mTimeStr, so x must be a 0-based position and each list needs an element there; the
        // number of data sets must not exceed the six rows or the length of the color array.
        for (int i = 0; i < mDataSets.size(); i++) {
            LineDataSet data = (LineDataSet) mDataSets.get(i);
            //获取选中点的值
            float s = data.getValues().get((int) entry.getX()).getY();
            mTvMarkerDate.setText(mTimeStr.get((int) entry.getX()));
            String suffix = "";
            // The row index picks the unit: 0 km, 1 km/h, 3 V, 4 degrees Celsius, 5 L; row 2 keeps
            // the empty suffix and shows the bare number.
            switch (i) {
                case 0:
                    suffix = "km";
                    break;
                case 1:
                    suffix = "km/h";
                    break;
                case 3:
                    suffix = "V";
                    break;
                case 4:
                    suffix = "\u2103";
                    break;
                case 5:
                    suffix = "L";
                    break;
            }

            tvContents[i].setText(NumberUtil.format(1, s) + suffix);//设置点所代表标题
            //更改marker中小圆点的颜色
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_point_duandian);
            gradientDrawable.setColor(mColors[i]); //设置圆点颜色
            // Bounds must be set before setCompoundDrawables, which does not size the drawable
            // itself; the minimum width is used for both sides, giving a square dot.
            gradientDrawable.setBounds(0, 0, gradientDrawable.getMinimumWidth(), gradientDrawable.getMinimumWidth());
            tvContents[i].setCompoundDrawables(gradientDrawable, null, null, null);
        }
        // Called after the texts change, so the base class re-measures the view and the sizes read
        // by the offset methods match the new content.
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {

        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }

    /**
     * 动态改变偏移量，对偏移量进行测量，保证改为是在各个方向都全部显示
     */
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        MPPointF offset = getOffset();
        float width = getWidth();
        float height = getHeight();
        int chartWidth = getChartView().getWidth();
        int chartHeight = getChartView().getHeight();
        // Both coordinates are rewritten on every call, so the initial values from getOffset never
        // reach the chart. Example: chart 1000 wide, marker 300 wide, posX 750 exceeds 700, so x
        // becomes -310 and the marker spans 440 to 740, left of the point.
        offset.x = 10;
        if (posX > chartWidth - width) { //点在最右边的时候，控件放在左边
            offset.x = - 10 - width;
        }

        // The marker's top is posY plus offset.y, so this puts it at (chartHeight - height) / 2
        // whatever the point's height; a chart 600 high, marker 200 high and posY 450 give -250
        // and a top edge at 200.
        offset.y = (chartHeight - height) / 2 - posY;

        return offset;
    }
}
