/*
 * Holds the fields of one device fence plus an OperateType and parcels them between Android
 * components. addParam fills it from a DeviceFence, such as the one a Device carries. OperateType
 * defaults to fence_info, one of three int constants declared here.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：设备围栏
 */
public class FenceBean implements Parcelable {

    public int FenceId;
    /**
     * new FenceBean() starts at fence_info (1011) with FenceType 1 and AlarmType 2 until a caller
     * changes them, for example to fence_add or fence_edit.
     */
    public int OperateType = fence_info;
    public long IMEI;
    public String FenceName;
    public String FenceScene;
    public int FenceType = 1;
    public MRegionModel MRegion;
    public int MapType;
    public int AlarmType = 2;
    public String TimingRange;
    public String Remark;


    public static final int fence_info = 1011;
    public static final int fence_add = 1012;
    public static final int fence_edit = 1013;

    public FenceBean() {
    }

    protected FenceBean(Parcel in) {
        FenceId = in.readInt();
        OperateType = in.readInt();
        IMEI = in.readLong();
        FenceName = in.readString();
        FenceScene = in.readString();
        FenceType = in.readInt();
        MRegion = in.readParcelable(MRegionModel.class.getClassLoader());
        MapType = in.readInt();
        AlarmType = in.readInt();
        TimingRange = in.readString();
        Remark = in.readString();
    }

    /**
     * Overwrites the fence fields from the given non-null DeviceFence, mapping its MRegionS to
     * MRegion. OperateType, IMEI and MapType keep their values, and the source's CoordArea,
     * Authorize, Creator and MRegion string are not used.
     */
    public void addParam(DeviceFence fence) {
        FenceId = fence.FenceId;
        FenceName = fence.FenceName;
        FenceScene = fence.FenceScene;
        FenceType = fence.FenceType;
        MRegion = fence.MRegionS;
        AlarmType = fence.AlarmType;
        TimingRange = fence.TimingRange;
        Remark = fence.Remark;
    }

    public static final Creator<FenceBean> CREATOR = new Creator<FenceBean>() {
        @Override
        public FenceBean createFromParcel(Parcel in) {
            return new FenceBean(in);
        }

        @Override
        public FenceBean[] newArray(int size) {
            return new FenceBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(FenceId);
        dest.writeInt(OperateType);
        dest.writeLong(IMEI);
        dest.writeString(FenceName);
        dest.writeString(FenceScene);
        dest.writeInt(FenceType);
        dest.writeParcelable(MRegion, flags);
        dest.writeInt(MapType);
        dest.writeInt(AlarmType);
        dest.writeString(TimingRange);
        dest.writeString(Remark);
    }
}
