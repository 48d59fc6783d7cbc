/*
 * Holds the state of one device as a flat set of public fields and passes it between Android
 * components through a Parcel. The Parcel constructor and writeToParcel must walk the fields in
 * the same order and types, and that order differs from the declaration order. IID and TMB are
 * left out of both, so they come back null after a round trip. copyDevice merges a newer Device
 * into this one in place, keeping old values where the new one is zero, empty or null.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 描述：设备信息
 */
public class Device implements Parcelable {

    public String IID;
    public String TMB;
    public int MV;
    public String MD;
    public String AM;
    public double OV;
    public int LP;
    public int OS;
    public int CF;
    public int IA;
    public String GS;
    public int IOD;
    public long II;
    public String TN;
    public String HPU;
    public int AS;
    public int RS;
    public String RSD;
    public int US;
    public String USD;
    public String LT;
    public int LOT;
    public String LTD;
    public String OFID;
    public String ST;
    public String SID;
    public int CA;
    public double LO;
    public double LA;
    public double SP;
    public double AL;
    public int DI;
    public String DIS;
    public int PR;
    public int GSM;
    public int GPS;
    public int DR;
    public double ODO;
    public String LCT;
    public String EI;
    public int AID;
    public int TTID;
    public String TTC;
    public int IR;
    public int IAT;

    public String Icon = "";

    public int IC;
    public double BT;
    public double HR;
    public String BP;
    public double BO;
    public int CO;
    public double RR;
    public String RT;
    public int WS;
    public String address;
    public DeviceFence deviceFence;
    /**
     * Not assigned in copyDevice, so a selection made on this object survives a merge. It is
     * parcelled as one byte, 1 for true and 0 for false.
     */
    public boolean isSelected;
    /**
     * Parcelled with writeTypedList, so each element goes through its own writeToParcel and is
     * rebuilt with its CREATOR. The same holds for ExtraData, and a null list reads back as null.
     */
    public ArrayList<Menu> menu;
    public ArrayList<ExtraDataBean> ExtraData;
    // 此为设备消息数量
    public int newMsgCount;


    public Device() {
    }

    public Device(long imei) {
        this.II = imei;
    }

    /**
     * Each read must match the write at the same position in type and order, or every later field
     * is read from the wrong bytes. For example, BO, RR, CO, BP are parcelled in that order
     * although BP is declared before BO.
     */
    protected Device(Parcel in) {
        MV = in.readInt();
        MD = in.readString();
        OV = in.readDouble();
        LP = in.readInt();
        OS = in.readInt();
        CF = in.readInt();
        IA = in.readInt();
        AM = in.readString();
        GS = in.readString();
        IOD = in.readInt();
        II = in.readLong();
        TN = in.readString();
        HPU = in.readString();
        AS = in.readInt();
        RS = in.readInt();
        RSD = in.readString();
        US = in.readInt();
        USD = in.readString();
        LT = in.readString();
        LOT = in.readInt();
        LTD = in.readString();
        OFID = in.readString();
        ST = in.readString();
        SID = in.readString();
        CA = in.readInt();
        LO = in.readDouble();
        LA = in.readDouble();
        SP = in.readDouble();
        AL = in.readDouble();
        DI = in.readInt();
        DIS = in.readString();
        PR = in.readInt();
        GSM = in.readInt();
        GPS = in.readInt();
        DR = in.readInt();
        ODO = in.readDouble();
        LCT = in.readString();
        EI = in.readString();
        AID = in.readInt();
        TTID = in.readInt();
        TTC = in.readString();
        IR = in.readInt();
        IAT = in.readInt();
        Icon = in.readString();
        IC = in.readInt();
        BT = in.readDouble();
        HR = in.readDouble();
        BO = in.readDouble();
        RR = in.readDouble();
        CO = in.readInt();
        BP = in.readString();
        RT = in.readString();
        WS = in.readInt();
        address = in.readString();
        // Needs DeviceFence's class loader to rebuild the nested object. A null fence written by
        // writeParcelable reads back as null.
        deviceFence = in.readParcelable(DeviceFence.class.getClassLoader());
        isSelected = in.readByte() != 0;
        menu = in.createTypedArrayList(Menu.CREATOR);
        ExtraData = in.createTypedArrayList(ExtraDataBean.CREATOR);
        newMsgCount = in.readInt();
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them, so adding, removing or
     * reordering a line here needs the same change there. flags is passed on to the nested fence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(MV);
        dest.writeString(MD);
        dest.writeDouble(OV);
        dest.writeInt(LP);
        dest.writeInt(OS);
        dest.writeInt(CF);
        dest.writeInt(IA);
        dest.writeString(AM);
        dest.writeString(GS);
        dest.writeInt(IOD);
        dest.writeLong(II);
        dest.writeString(TN);
        dest.writeString(HPU);
        dest.writeInt(AS);
        dest.writeInt(RS);
        dest.writeString(RSD);
        dest.writeInt(US);
        dest.writeString(USD);
        dest.writeString(LT);
        dest.writeInt(LOT);
        dest.writeString(LTD);
        dest.writeString(OFID);
        dest.writeString(ST);
        dest.writeString(SID);
        dest.writeInt(CA);
        dest.writeDouble(LO);
        dest.writeDouble(LA);
        dest.writeDouble(SP);
        dest.writeDouble(AL);
        dest.writeInt(DI);
        dest.writeString(DIS);
        dest.writeInt(PR);
        dest.writeInt(GSM);
        dest.writeInt(GPS);
        dest.writeInt(DR);
        dest.writeDouble(ODO);
        dest.writeString(LCT);
        dest.writeString(EI);
        dest.writeInt(AID);
        dest.writeInt(TTID);
        dest.writeString(TTC);
        dest.writeInt(IR);
        dest.writeInt(IAT);
        dest.writeString(Icon);
        dest.writeInt(IC);
        dest.writeDouble(BT);
        dest.writeDouble(HR);
        dest.writeDouble(BO);
        dest.writeDouble(RR);
        dest.writeInt(CO);
        dest.writeString(BP);
        dest.writeString(RT);
        dest.writeInt(WS);
        dest.writeString(address);
        dest.writeParcelable(deviceFence, flags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeTypedList(menu);
        dest.writeTypedList(ExtraData);
        dest.writeInt(newMsgCount);
    }

    /**
     * 更新设备信息：坐标、EI、图标、地址、围栏、菜单和扩展数据为空时保留原值
     */
    public void copyDevice(Device device) {
        // device must be non-null, since its fields are read at once. II is overwritten as well,
        // while IID, TMB, isSelected and newMsgCount are never assigned here and keep this
        // object's values.
        this.MV = device.MV;
        this.MD = device.MD;
        this.OV = device.OV;
        this.LP = device.LP;
        this.OS = device.OS;
        this.CF = device.CF;
        this.IA = device.IA;
        this.AM = device.AM;
        this.GS = device.GS;
        this.IOD = device.IOD;
        this.II = device.II;
        this.TN = device.TN;
        this.HPU = device.HPU;
        this.AS = device.AS;
        this.RS = device.RS;
        this.RSD = device.RSD;
        this.US = device.US;
        this.USD = device.USD;
        this.LT = device.LT;
        this.LOT = device.LOT;
        this.LTD = device.LTD;
        this.OFID = device.OFID;
        this.ST = device.ST;
        this.SID = device.SID;
        this.CA = device.CA;
        // Zero counts as no value. An incoming LO of 0 leaves a current 12.5 unchanged, while any
        // non-zero value, negative included, replaces it, so LO cannot be set back to zero here;
        // LA follows the same rule.
        this.LO = device.LO != 0 ? device.LO : LO;
        this.LA = device.LA != 0 ? device.LA : LA;
        this.SP = device.SP;
        this.AL = device.AL;
        this.DI = device.DI;
        this.DIS = device.DIS;
        this.PR = device.PR;
        this.GSM = device.GSM;
        this.GPS = device.GPS;
        this.DR = device.DR;
        this.ODO = device.ODO;
        this.LCT = device.LCT;
        // TextUtils.isEmpty is true for both null and an empty string, so either keeps the current
        // EI. The same test guards address below.
        if (!TextUtils.isEmpty(device.EI)) {
            this.EI = device.EI;
        }
        this.AID = device.AID;
        this.TTID = device.TTID;
        this.TTC = device.TTC;
        this.IR = device.IR;
        this.IAT = device.IAT;
        // Only null keeps the current Icon. An incoming empty string does replace it, unlike EI
        // and address.
        this.Icon = device.Icon != null ? device.Icon : Icon;
        this.IC = device.IC;
        this.BT = device.BT;
        this.HR = device.HR;
        this.BP = device.BP;
        this.BO = device.BO;
        this.CO = device.CO;
        this.RR = device.RR;
        this.RT = device.RT;
        this.WS = device.WS;
        if (!TextUtils.isEmpty(device.address)) {
            this.address = device.address;
        }
        // The fence, menu and ExtraData objects are taken by reference, not copied, so both Device
        // instances then share them. A null incoming value keeps the current one.
        if (device.deviceFence != null) {
            this.deviceFence = device.deviceFence;
        }
        if (device.menu != null) {
            this.menu = device.menu;
        }
        if (device.ExtraData != null) {
            this.ExtraData = device.ExtraData;
        }
    }
}
