/*
 * Marker popup for a six-line chart that rebuilds each displayed value from the stored one.
 * refreshContent reads the y value at the highlighted index from each data set, applies a fixed
 * per-row shift, and appends a unit and a colored dot. It also shows the matching time label.
 * Placement follows the same rules as the plain marker in this package: getOffset lazily creates
 * one shared offset object, and getOffsetForDrawingAtPoint overwrites it to put the popup beside
 * the point, vertically centered in the chart.
 */
package cn.solbetix.statistics.utils.linechart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.solbetix.statistics.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomSignMarkerView extends MarkerView {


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

    public CustomSignMarkerView(Context context, ArrayList<ILineDataSet> dataSets, int [] colors, ArrayList<String> timeStr) {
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
        // entry.getX() is cast to int and used as an index into every data set and into mTimeStr,
        // so each must hold an element at that position, and there may be at most six data sets
        // with a color for each.
        for (int i = 0; i < mDataSets.size(); i++) {
            LineDataSet data = (LineDataSet) mDataSets.get(i);
            //获取选中点的值
            float s = data.getValues().get((int) entry.getX()).getY();
            mTvMarkerDate.setText(mTimeStr.get((int) entry.getX()));
            // mmhg is the default unit, kept by rows 1 and 2; the other rows replace it.
            String suffix = "mmhg";
            String num = "";
            // Each row reverses a fixed shift: row 0 subtracts 50, row 1 adds 30, row 2 adds 10,
            // row 3 adds 50 and row 5 adds nothing. The int cast happens before the arithmetic, so
            // a stored 120.7 in row 0 truncates to 120 and shows as 70bpm.
            switch (i) {
                case 0:
                    num = String.valueOf((int) s - 50);
                    suffix = "bpm";
                    break;
                case 3:
                    num = String.valueOf((int) s + 50);
                    suffix = "%";
                    break;
                case 4:
                    // Row 4 keeps the fraction: the float is widened to double, 8.0 is added
                    // through BigDecimal and the sum is narrowed back to float, so a stored 28.5
                    // shows as 36.5 followed by the Celsius sign.
                    num = String.valueOf((float) new BigDecimal(s).add(new BigDecimal(8.0)).doubleValue());
                    suffix = "\u2103";
                    break;
                case 2:
                    num = String.valueOf((int) s + 10);
                    break;
                case 1:
                    num = String.valueOf((int) s + 30);
                    break;
                case 5:
                    num = String.valueOf((int) s);
                    suffix = "cpm";
                    break;
                default:
                    suffix = "";
                    break;
            }
            tvContents[i].setText(num + suffix);
            //更改marker中小圆点的颜色
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_point_duandian);
            gradientDrawable.setColor(mColors[i]); //设置圆点颜色
            // Bounds must be set before setCompoundDrawables; using the minimum width for both
            // sides makes the dot square.
            gradientDrawable.setBounds(0, 0, gradientDrawable.getMinimumWidth(), gradientDrawable.getMinimumWidth());
            tvContents[i].setCompoundDrawables(gradientDrawable, null, null, null);
        }
        // Runs after the texts are set, so the base class measures the view with its new content
        // before the offset methods read its width and height.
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
        // Both coordinates are overwritten here, so the values from getOffset are never used for
        // drawing. With a chart 1000 wide and a marker 300 wide, posX 750 is past 700, so x
        // becomes -310 and the popup flips to the left of the point.
        offset.x = 10;
        if (posX > chartWidth - width) { //点在最右边的时候，控件放在左边
            offset.x = - 10 - width;
        }

        // This makes the popup's top land at (chartHeight - height) / 2 for any posY; for example
        // a height of 600, a marker 200 high and posY 450 give -250, and the top edge is at 200.
        offset.y = (chartHeight - height) / 2 - posY;

        return offset;
    }
}
