/*
 * One requested permission and its state, made Parcelable so a list of them can travel in a Bundle
 * from PermissionActivity to PermissionFragment and be read back there. writeToParcel and the
 * Parcel constructor handle the five fields in the same order, each boolean as a 1 or 0 byte; a
 * new field must go at the same position in both.
 */
package com.fenvatia.permission.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 权限信息bean类
 */
public class PermissionBean implements Parcelable {

    /**
     * 权限名
     */
    public String permission;
    /**
     * 是否已有该权限
     */
    public boolean hasPermission = false;//默认false
    /**
     * 是否需要请求
     */
    public boolean needRequest = true;//默认true

    /**
     * 该权限不存在时的引导
     */
    public String refuseMsg;//默认null

    /**
     * 是否属于必须
     */
    public String necessary;//默认null

    public PermissionBean(String permission) {
        this.permission = permission;
    }

    protected PermissionBean(Parcel in) {
        permission = in.readString();
        hasPermission = in.readByte() != 0;
        needRequest = in.readByte() != 0;
        refuseMsg = in.readString();
        necessary = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild beans when the list is read back
     * from a Bundle.
     */
    public static final Creator<PermissionBean> CREATOR = new Creator<PermissionBean>() {
        @Override
        public PermissionBean createFromParcel(Parcel in) {
            return new PermissionBean(in);
        }

        @Override
        public PermissionBean[] newArray(int size) {
            return new PermissionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(permission);
        parcel.writeByte((byte) (hasPermission ? 1 : 0));
        parcel.writeByte((byte) (needRequest ? 1 : 0));
        parcel.writeString(refuseMsg);
        parcel.writeString(necessary);
    }
}
