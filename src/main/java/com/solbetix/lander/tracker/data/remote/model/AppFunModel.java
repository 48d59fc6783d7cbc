/*
 * Holds one app function entry that can be passed between Android components as a Parcelable and
 * sorted by its FNO field. The parcel constructor reads fields in exactly the order writeToParcel
 * writes them, with isSelected stored as a single byte, so the two must change together.
 */
package com.solbetix.lander.tracker.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppFunModel implements Parcelable, Comparable<AppFunModel> {
    public int Id;//附属功能Id
    public int FNO;//排序号
    public String FC;//功能Code，具体定义详见第2项附属功能Code定义,
    public String FN;//功能名
    public String FU;//地址
    public String FIU1;//图标路径,高亮
    public String FIU2;//图标路径,非高亮
    public boolean isSelected;//状态 是否选中

    /**
     * Sets only FC and FN; all other fields keep their defaults of 0, null and false.
     */
    public AppFunModel(String fc, String fn) {
        FC = fc;
        this.FN = fn;
    }

    protected AppFunModel(Parcel in) {
        Id = in.readInt();
        FNO = in.readInt();
        FC = in.readString();
        FN = in.readString();
        FU = in.readString();
        FIU1 = in.readString();
        FIU2 = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<AppFunModel> CREATOR = new Creator<AppFunModel>() {
        @Override
        public AppFunModel createFromParcel(Parcel in) {
            return new AppFunModel(in);
        }

        @Override
        public AppFunModel[] newArray(int size) {
            return new AppFunModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeInt(FNO);
        dest.writeString(FC);
        dest.writeString(FN);
        dest.writeString(FU);
        dest.writeString(FIU1);
        dest.writeString(FIU2);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int compareTo(AppFunModel o) {
        // Ascending by FNO: comparing FNO 2 with FNO 5 returns -3, so the first sorts earlier.
        return this.FNO - o.FNO;
    }
}
