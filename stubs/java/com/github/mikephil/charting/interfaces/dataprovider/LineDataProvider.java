// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

/** What a line renderer reads from its chart. */
public interface LineDataProvider {

    /** The chart's data, or null when it has none. */
    LineData getLineData();

    /** The value-to-pixel mapping for data sets drawn against the given axis. */
    Transformer getTransformer(YAxis.AxisDependency axis);
}
