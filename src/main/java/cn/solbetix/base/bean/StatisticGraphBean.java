/*
 * Holds one point of statistics data as two ints and four doubles and parcels them between Android
 * components in declaration order.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：统计图数据
 */
public class StatisticGraphBean implements Parcelable {

    public int GSM;
    public int CLT;
    public double TM;
    public double SP;
    public double OV;
    public double ROL;

    // 不参与序列化
    public String DT;

    public StatisticGraphBean() {
    }

    /**
     * Reads the same six values writeToParcel writes. DT is never set here, so an object rebuilt
     * from a Parcel has DT null, and it must be assigned again if it is needed.
     */
    protected StatisticGraphBean(Parcel in) {
        GSM = in.readInt();
        CLT = in.readInt();
        TM = in.readDouble();
        SP = in.readDouble();
        OV = in.readDouble();
        ROL = in.readDouble();
    }

    public static final Creator<StatisticGraphBean> CREATOR = new Creator<StatisticGraphBean>() {
        @Override
        public StatisticGraphBean createFromParcel(Parcel in) {
            return new StatisticGraphBean(in);
        }

        @Override
        public StatisticGraphBean[] newArray(int size) {
            return new StatisticGraphBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(GSM);
        dest.writeInt(CLT);
        dest.writeDouble(TM);
        dest.writeDouble(SP);
        dest.writeDouble(OV);
        dest.writeDouble(ROL);
    }
}
