/*
 * Holds one family member as public fields. Gson fills them by name from the family-account reply,
 * and the repository copies them into the save request. It is Parcelable, so it can be passed in a
 * Bundle or Intent: writeToParcel writes all nine fields and the Parcel constructor reads them
 * back in the same order.
 */
package com.solbetix.individualandstudent.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyModel implements Parcelable{

    public long UserId;

    public String Name;//姓名

    public String Tel;//电话

    public String Relation;//关系

    public String ShortNum;

    public int Sort;//排序

    public String UserAccount;//亲属账号

    public String AccountType;

    public int Rst;

    public FamilyModel(){}

    /**
     * Reads must match writeToParcel field for field: a long, four strings, an int, two strings,
     * then an int. Any change in order shifts every value after it.
     */
    protected FamilyModel(Parcel in) {
        UserId = in.readLong();
        Name = in.readString();
        Tel = in.readString();
        Relation = in.readString();
        ShortNum = in.readString();
        Sort = in.readInt();
        UserAccount = in.readString();
        AccountType = in.readString();
        Rst = in.readInt();
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(UserId);
        dest.writeString(Name);
        dest.writeString(Tel);
        dest.writeString(Relation);
        dest.writeString(ShortNum);
        dest.writeInt(Sort);
        dest.writeString(UserAccount);
        dest.writeString(AccountType);
        dest.writeInt(Rst);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<FamilyModel> CREATOR = new Creator<FamilyModel>() {
        @Override
        public FamilyModel createFromParcel(Parcel in) {
            return new FamilyModel(in);
        }

        @Override
        public FamilyModel[] newArray(int size) {
            return new FamilyModel[size];
        }
    };


}
