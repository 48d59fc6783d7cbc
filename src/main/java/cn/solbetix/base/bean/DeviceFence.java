/*
 * Carries one fence record, including its nested MRegionModel region, between Android components
 * through a Parcel. Fields are written and read in declaration order, with MRegionS parcelled
 * through its own writeToParcel partway through the sequence.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：围栏
 */
public class DeviceFence implements Parcelable {

    public int FenceId;
    public String FenceName;
    public String FenceScene;
    public int FenceType;
    public String MRegion;
    /**
     * Nested region kept alongside the MRegion string. FenceBean.addParam copies this object, not
     * the string, into its own MRegion field.
     */
    public MRegionModel MRegionS;
    public String TimingRange;
    public int AlarmType;
    public int CoordArea;
    public String Remark;
    public int Authorize;
    public String Creator;

    public DeviceFence() {
    }

    protected DeviceFence(Parcel in) {
        FenceId = in.readInt();
        FenceName = in.readString();
        FenceScene = in.readString();
        FenceType = in.readInt();
        MRegion = in.readString();
        // Uses MRegionModel's class loader to rebuild the nested object. A null region written by
        // writeParcelable comes back as null, and the reads after it stay aligned.
        MRegionS = in.readParcelable(MRegionModel.class.getClassLoader());
        TimingRange = in.readString();
        AlarmType = in.readInt();
        CoordArea = in.readInt();
        Remark = in.readString();
        Authorize = in.readInt();
        Creator = in.readString();
    }

    public static final Creator<DeviceFence> CREATOR = new Creator<DeviceFence>() {
        @Override
        public DeviceFence createFromParcel(Parcel in) {
            return new DeviceFence(in);
        }

        @Override
        public DeviceFence[] newArray(int size) {
            return new DeviceFence[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(FenceId);
        dest.writeString(FenceName);
        dest.writeString(FenceScene);
        dest.writeInt(FenceType);
        dest.writeString(MRegion);
        dest.writeParcelable(MRegionS, flags);
        dest.writeString(TimingRange);
        dest.writeInt(AlarmType);
        dest.writeInt(CoordArea);
        dest.writeString(Remark);
        dest.writeInt(Authorize);
        dest.writeString(Creator);
    }
}
