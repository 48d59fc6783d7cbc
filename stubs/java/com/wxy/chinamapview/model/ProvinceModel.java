// Stand-in for the ChinaMapView library (com.wxy.chinamapview), written for this app.
package com.wxy.chinamapview.model;

/** One provincial-level division: its administrative code, name, colour and a count. */
public class ProvinceModel {

    /** Colour of a province nobody has coloured. */
    public static final int DEFAULT_COLOR = 0xFFE4E7EC;

    private final int mId;
    private final String mName;
    private int mColor = DEFAULT_COLOR;
    private int mCount;

    public ProvinceModel(int id, String name) {
        mId = id;
        mName = name;
    }

    /** The six-digit administrative division code, e.g. 110000 for Beijing. */
    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    /** Back to the default colour and a count of 0. */
    public void reset() {
        mColor = DEFAULT_COLOR;
        mCount = 0;
    }
}
