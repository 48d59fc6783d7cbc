/*
 * Describes a fence region by SR, PR, OneKey and a Center array of doubles, and parcels them
 * between Android components.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：围栏区域
 */
public class MRegionModel implements Parcelable {
    public int SR;
    public double[] Center;
    public int OneKey;

    public int PR;

    public MRegionModel() {
    }

    /**
     * Reads SR, PR, OneKey, then Center, matching writeToParcel but not the declaration order.
     * writeDoubleArray stores the length first, so a null Center comes back null.
     */
    protected MRegionModel(Parcel in) {
        SR = in.readInt();
        PR = in.readInt();
        OneKey = in.readInt();
        Center = in.createDoubleArray();
    }

    public static final Creator<MRegionModel> CREATOR = new Creator<MRegionModel>() {
        @Override
        public MRegionModel createFromParcel(Parcel in) {
            return new MRegionModel(in);
        }

        @Override
        public MRegionModel[] newArray(int size) {
            return new MRegionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(SR);
        dest.writeInt(PR);
        dest.writeInt(OneKey);
        dest.writeDoubleArray(Center);
    }
}
