/*
 * Holds one time point of vital sign readings and lets it travel between Android components as a
 * Parcelable. Fields are written and read back in one fixed order, DT, BP, CO, BT, HR, BO, RR, so
 * the parcel constructor and writeToParcel must change together.
 */
package com.solbetix.lander.tracker.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticSignModel implements Parcelable {
    public String DT;//时间
    public String BP;//血压
    public int CO;//计步数
    public double BT;//体温
    public double HR;//心率
    public double BO;//血氧
    public double RR;

    /**
     * No-argument constructor leaves every field at its default so Gson or callers can fill them.
     */
    public StatisticSignModel() {
    }

    protected StatisticSignModel(Parcel in) {
        DT = in.readString();
        BP = in.readString();
        CO = in.readInt();
        BT = in.readDouble();
        HR = in.readDouble();
        BO = in.readDouble();
        // Read order mirrors writeToParcel exactly; a mismatch would shift every later value.
        RR = in.readDouble();
    }

    public static final Creator<StatisticSignModel> CREATOR = new Creator<StatisticSignModel>() {
        @Override
        public StatisticSignModel createFromParcel(Parcel in) {
            return new StatisticSignModel(in);
        }

        @Override
        public StatisticSignModel[] newArray(int size) {
            return new StatisticSignModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DT);
        dest.writeString(BP);
        dest.writeInt(CO);
        dest.writeDouble(BT);
        dest.writeDouble(HR);
        dest.writeDouble(BO);
        dest.writeDouble(RR);
    }
}
