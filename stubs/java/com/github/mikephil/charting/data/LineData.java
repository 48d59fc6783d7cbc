// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The line data sets of one chart. */
public class LineData {

    private final List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets != null ? dataSets : new ArrayList<ILineDataSet>();
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    /** Number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * The bounds are computed from the sets' current entries on every call. The library's LineData
     * caches them and updates them only on notifyDataChanged.
     */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getXMin());
            }
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            if (set.getEntryCount() > 0) {
                max = Math.max(max, set.getXMax());
            }
        }
        return max;
    }

    /**
     * Smallest y of the non-empty sets drawn against the given axis; when no set uses that axis,
     * of all sets.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : setsFor(axis)) {
            min = Math.min(min, set.getYMin());
        }
        return min;
    }

    /** Largest y, chosen over the sets as for getYMin. */
    public float getYMax(YAxis.AxisDependency axis) {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : setsFor(axis)) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }

    private List<ILineDataSet> setsFor(YAxis.AxisDependency axis) {
        List<ILineDataSet> matching = new ArrayList<>();
        List<ILineDataSet> all = new ArrayList<>();
        for (ILineDataSet set : mDataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            all.add(set);
            if (set.getAxisDependency() == axis) {
                matching.add(set);
            }
        }
        return matching.isEmpty() ? all : matching;
    }
}
