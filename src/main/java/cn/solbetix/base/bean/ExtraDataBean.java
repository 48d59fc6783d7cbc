/*
 * Holds one Key/Value string pair and parcels the two strings in that order. Device carries a list
 * of these, written and rebuilt element by element through CREATOR.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：基础设置值
 */
public class ExtraDataBean implements Parcelable {

    public String Key;
    public String Value;

    /**
     * No public constructor is declared. This protected one reads Key then Value, matching
     * writeToParcel.
     */
    protected ExtraDataBean(Parcel in) {
        Key = in.readString();
        Value = in.readString();
    }

    public static final Creator<ExtraDataBean> CREATOR = new Creator<ExtraDataBean>() {
        @Override
        public ExtraDataBean createFromParcel(Parcel in) {
            return new ExtraDataBean(in);
        }

        @Override
        public ExtraDataBean[] newArray(int size) {
            return new ExtraDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Key);
        dest.writeString(Value);
    }
}
