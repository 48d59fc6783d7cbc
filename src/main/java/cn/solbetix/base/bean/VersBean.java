/*
 * Carries a version number, update text, a link flag with its address, and patch fields between
 * Android components through a Parcel.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：版本信息
 */
public class VersBean implements Parcelable {

    public String VerNo;
    public String UpdateDesc;       // 更新内容
    public boolean IsLink;          // 是否跳转应用商店
    public String LinkAddr;         // 跳转地址

    public String PatchVer;         // 补丁文件更新号
    public String PatchAddr;        // 补丁文件下载地址

    /**
     * Reads the six fields in the order writeToParcel writes them. IsLink travels as one byte and
     * any non-zero byte reads back as true. Only this protected constructor is declared, so the
     * class has no no-argument constructor.
     */
    protected VersBean(Parcel in) {
        VerNo = in.readString();
        UpdateDesc = in.readString();
        IsLink = in.readByte() != 0;
        LinkAddr = in.readString();
        PatchVer = in.readString();
        PatchAddr = in.readString();
    }

    public static final Creator<VersBean> CREATOR = new Creator<VersBean>() {
        @Override
        public VersBean createFromParcel(Parcel in) {
            return new VersBean(in);
        }

        @Override
        public VersBean[] newArray(int size) {
            return new VersBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VerNo);
        dest.writeString(UpdateDesc);
        dest.writeByte((byte) (IsLink ? 1 : 0));
        dest.writeString(LinkAddr);
        dest.writeString(PatchVer);
        dest.writeString(PatchAddr);
    }
}
