/*
 * Holds one snapshot of a vehicle's OBD panel data in public fields. Gson fills these fields from
 * the OBD data response, and the class is Parcelable so a screen can receive it inside an Intent.
 * All Parcel traffic follows one fixed field sequence: writeToParcel writes every field in
 * declaration order, and the Parcel constructor reads them back in that same order. CREATOR is the
 * entry point the platform calls to rebuild instances from a Parcel.
 */
package cn.solbetix.obd.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description : OBD信息
 * @PackageName : cn.solbetix.obd.data.remote.model
 */

public class OBDDeviceInfoModel implements Parcelable {
    /**
     * VID : 0-车辆ID,任意车ID
     * PN : 2-车牌号
     * VIN : 3
     * BID : 4-品牌ID
     * SID : 5-系列ID
     * TID : 6-车型ID
     * BMDL : 7-车品牌型号(车品牌+型号)
     * EH : 8-排量(单位：L)
     * OTC : 9-油箱容量（单位：L)
     * LOGO : 10-车型Logo
     * SP : 11-实时速度(单位：Km/h)
     * RPM : 12-转速(单位：转/分)
     * ES : 13-发动机故障(未知0，正常1，故障2)
     * CLT : 14-水温(摄氏度)
     * BP : 15-电压(电瓶电压，单位：V)
     * IOW : 16-瞬时油耗，(单位L/100Km)
     * AO : 17-平均油耗，(单位L/100Km)
     * HAO : 18-本次平均油耗,(单位L/100Km)
     * ROL : 19-剩余油量(单位：L)
     * ROP : 20-剩余百分比(剩余油量与油箱容量的百分比（单位%）)
     * CMV : 21-每公里平均费用（平均油耗*95（单位元/KM））
     * ODO : 22-里程（单位：KM）
     * CSD : 23-故障诊断时间yyyy-MM-dd HH:mm:ss
     * GP : 24-经度
     * GS : 25-GPS信号强度(0-4)
     * MSB : 26-上次清码后是否故障，0：无，1：有
     * CSB : 27-本次故障码数量(0为没有故障码)
     * DL : 28-诊断仪状态（0：诊断仪启动，1：诊断仪未启动）
     * ABS : 29-ABS状态状态（0：未知，1：正常，2：故障）
     * ECM : 30-发动机状态（0：未知，1：正常，2：故障）
     * SRS : 31-SRS状态状态（0：未知，1：正常，2：故障）
     * ML : 32-低速运行(小于5km/h)状态
     * OBDCODE:
     */
    public int VID;
    public String PN;
    public String VIN;
    public int BID;
    public int SID;
    public int TID;
    public String BMDL;
    public double EH;
    public int OTC;
    public String LOGO;
    public double SP;
    public int RPM;
    public String ES;
    public int CLT;
    public int BP;
    public double IOW;
    public double AO;
    public double HAO;
    public double ROL;
    public double ROP;
    public double CMV;
    public double ODO;
    public String CSD;
    public String GP;
    public int GS;
    public int MSB;
    public int CSB;
    public int DL;
    public int ABS;
    public int ECM;
    public int SRS;
    public double ML;
    public String OBDCODE;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or reordering a field in one method but not the other shifts every later
     * value into the wrong field, for example a double read where an int was written.
     */
    protected OBDDeviceInfoModel(Parcel in) {
        VID = in.readInt();
        PN = in.readString();
        VIN = in.readString();
        BID = in.readInt();
        SID = in.readInt();
        TID = in.readInt();
        BMDL = in.readString();
        EH = in.readDouble();
        OTC = in.readInt();
        LOGO = in.readString();
        SP = in.readDouble();
        RPM = in.readInt();
        ES = in.readString();
        CLT = in.readInt();
        BP = in.readInt();
        IOW = in.readDouble();
        AO = in.readDouble();
        HAO = in.readDouble();
        ROL = in.readDouble();
        ROP = in.readDouble();
        CMV = in.readDouble();
        ODO = in.readDouble();
        CSD = in.readString();
        GP = in.readString();
        GS = in.readInt();
        MSB = in.readInt();
        CSB = in.readInt();
        DL = in.readInt();
        ABS = in.readInt();
        ECM = in.readInt();
        SRS = in.readInt();
        ML = in.readDouble();
        OBDCODE = in.readString();
    }

    /**
     * Each field is written with the Parcel call matching its Java type (int, double or String).
     * writeString also accepts null, so a missing VIN or OBDCODE comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VID);
        dest.writeString(PN);
        dest.writeString(VIN);
        dest.writeInt(BID);
        dest.writeInt(SID);
        dest.writeInt(TID);
        dest.writeString(BMDL);
        dest.writeDouble(EH);
        dest.writeInt(OTC);
        dest.writeString(LOGO);
        dest.writeDouble(SP);
        dest.writeInt(RPM);
        dest.writeString(ES);
        dest.writeInt(CLT);
        dest.writeInt(BP);
        dest.writeDouble(IOW);
        dest.writeDouble(AO);
        dest.writeDouble(HAO);
        dest.writeDouble(ROL);
        dest.writeDouble(ROP);
        dest.writeDouble(CMV);
        dest.writeDouble(ODO);
        dest.writeString(CSD);
        dest.writeString(GP);
        dest.writeInt(GS);
        dest.writeInt(MSB);
        dest.writeInt(CSB);
        dest.writeInt(DL);
        dest.writeInt(ABS);
        dest.writeInt(ECM);
        dest.writeInt(SRS);
        dest.writeDouble(ML);
        dest.writeString(OBDCODE);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The platform uses CREATOR to rebuild instances, for example when OBDSettingActivity calls
     * getParcelableExtra; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<OBDDeviceInfoModel> CREATOR = new Creator<OBDDeviceInfoModel>() {
        @Override
        public OBDDeviceInfoModel createFromParcel(Parcel in) {
            return new OBDDeviceInfoModel(in);
        }

        @Override
        public OBDDeviceInfoModel[] newArray(int size) {
            return new OBDDeviceInfoModel[size];
        }
    };

}
