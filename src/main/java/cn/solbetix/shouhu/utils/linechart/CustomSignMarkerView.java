/*
 * Displays a text marker when a point on a line chart built with MPAndroidChart is highlighted.
 * The constructor stores the data sets, titles, time labels and field name, and binds the date
 * view and two content views. refreshContent uses the highlighted entry's x as a list index to
 * read each data set's y value and the shared time label. getOffsetForDrawingAtPoint places the
 * marker beside the point and moves it so it stays inside the chart.
 */
package cn.solbetix.shouhu.utils.linechart;

import android.content.Context;
import android.widget.TextView;

import cn.solbetix.base.utils.NumberUtil;
import cn.solbetix.shouhu.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡点的marker
 */
public class CustomSignMarkerView extends MarkerView {

    private ArrayList<ILineDataSet> mDataSets;
    private int[] mColors;
    private ArrayList<String> mTitles;

    private ArrayList<String> mTimeStr;
    private TextView mTvMarkerDate;
    private MPPointF mOffset;
    private TextView[] tvContents = new TextView[6];

    private String mFiledName;

    public CustomSignMarkerView(Context context, ArrayList<ILineDataSet> dataSets, int[] color,
                                ArrayList<String> timeStr, ArrayList<String> title, String fieldName) {
        super(context, R.layout.layout_markerview_shouhu);
        this.mDataSets = dataSets;
        this.mColors = color;
        this.mTimeStr = timeStr;
        this.mTitles = title;
        this.mFiledName = fieldName;

        mTvMarkerDate = findViewById(R.id.tv_marker_date);

        tvContents[0] = findViewById(R.id.tvContent);
        tvContents[1] = findViewById(R.id.tvContent1);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlightt) {
        for (int i = 0; i < mDataSets.size(); i++) {
            LineDataSet dataSet = (LineDataSet) mDataSets.get(i);
            List<Entry> entries = dataSet.getValues();
            // The x value is used directly as a list index, so each data set and mTimeStr need an
            // element at that position; an x of 3.0 reads index 3.
            float yValue = entries.get((int) e.getX()).getY();
            mTvMarkerDate.setText(mTimeStr.get((int) e.getX()));

            // For "BT" the value goes through NumberUtil.format with 1 as the first argument;
            // otherwise the cast truncates toward zero, so 72.8 shows as "72".
            String msg = mFiledName.equals("BT") ? String.valueOf(NumberUtil.format(1, yValue)) : String.valueOf((int) yValue);

            // Data set i writes to tvContents[i] with mTitles[i]; the constructor binds only slots
            // 0 and 1.
            tvContents[i].setText(mTitles.get(i) + ": " + msg);
        }

        // The base call comes after the texts are set, so the base class sees the updated content.
        super.refreshContent(e, highlightt);
    }

    @Override
    public MPPointF getOffset() {
        // The offset is built once and cached, and getOffsetForDrawingAtPoint overwrites its x and
        // y on every draw.
        if (mOffset == null) {
            //中间显示规则
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        float width = getWidth();
        float height = getHeight();
        int chartWidth = getChartView().getWidth();
        int chartHeight = getChartView().getHeight();

        //默认显示在点的右侧
        offset.x = 10f;
        //右侧宽度不够显示的时候，显示在点的左侧
        if (posX > chartWidth - width) {
            // With a chart width of 1000 and a marker width of 300, posX 750 is past 700, so x
            // becomes -310 and the marker ends 10 px left of the point.
            offset.x = -10f - width;
        }

        //通过点到图表顶的距离调整显示的位置,如果距离顶部不够显示,则向下移动（包含了tv距离顶部的距离）
        offset.y = -height;
        if (posY < 20f + height) {
            // With a marker height of 200, posY 100 is below 220, so y becomes -50 and the marker
            // top sits only 50 px above the point.
            offset.y = -(height - 150f);
        }

        return offset;
    }

}
