/*
 * Holds one place result, with its keyword, address text, coordinates and place id, and carries it
 * between Android components through a Parcel in one fixed field order.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：关键字输入
 */
public class Address implements Parcelable {

    public String keyword;
    public String address;
    public double latitude;
    public double longitude;
    public String placeId;

    public Address() {

    }

    /**
     * Reads three strings, then latitude, then longitude, the same order writeToParcel writes
     * them. placeId is declared last but parcelled third, so any new field must go at the same
     * spot in both methods.
     */
    protected Address(Parcel in) {
        keyword = in.readString();
        address = in.readString();
        placeId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeString(address);
        dest.writeString(placeId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

}
