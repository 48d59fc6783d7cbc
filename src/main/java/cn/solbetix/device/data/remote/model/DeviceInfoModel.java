/*
 * Carries the single-device detail fields and lets them cross Android components as a Parcelable.
 * The Parcel constructor and writeToParcel walk the same 24 fields in declaration order, each
 * through the read or write call matching its type, and CREATOR rebuilds instances from that
 * stream.
 */
package cn.solbetix.device.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfoModel implements Parcelable {

  public long II;
  public String TN;
  public int TTID;
  public String TTC;
  public String TTI;
  /**
   * Icon starts as an empty string, while the other String fields stay null until set.
   */
  public String Icon = "";
  public String HPU;
  public String ET;
  public String IID;
  public String INT;
  public int IOL;
  public String UM;
  public String TMB;
  public int UID;
  public String UA;
  public String UN;
  public String PN;
  public String RK;
  public String T1356;
  public String T24G;
  public String VIN;
  public int VID;
  public String ORN;
  public String OP;

  public DeviceInfoModel() {
  }

  /**
   * The order and type of each read must match writeToParcel line for line; a new field has to go
   * at the same position in both, or every later value is misread.
   */
  protected DeviceInfoModel(Parcel in) {
    II = in.readLong();
    TN = in.readString();
    TTID =in.readInt();
    TTC = in.readString();
    TTI = in.readString();
    Icon = in.readString();
    HPU = in.readString();
    ET = in.readString();
    IID = in.readString();
    INT = in.readString();
    IOL = in.readInt();
    UM = in.readString();
    TMB = in.readString();
    UID = in.readInt();
    UA = in.readString();
    UN = in.readString();
    PN = in.readString();
    RK = in.readString();
    T1356 = in.readString();
    T24G = in.readString();
    VIN = in.readString();
    VID = in.readInt();
    ORN = in.readString();
    OP = in.readString();
  }

  /**
   * Returns 0 because no file descriptors are written into the parcel.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(II);
    dest.writeString(TN);
    dest.writeInt(TTID);
    dest.writeString(TTC);
    dest.writeString(TTI);
    dest.writeString(Icon);
    dest.writeString(HPU);
    dest.writeString(ET);
    dest.writeString(IID);
    dest.writeString(INT);
    dest.writeInt(IOL);
    dest.writeString(UM);
    dest.writeString(TMB);
    dest.writeInt(UID);
    dest.writeString(UA);
    dest.writeString(UN);
    dest.writeString(PN);
    dest.writeString(RK);
    dest.writeString(T1356);
    dest.writeString(T24G);
    dest.writeString(VIN);
    dest.writeInt(VID);
    dest.writeString(ORN);
    dest.writeString(OP);
  }

  /**
   * CREATOR is the static field Android looks up to rebuild the object; it delegates to the Parcel
   * constructor, and newArray sizes typed arrays.
   */
  public static final Creator<DeviceInfoModel> CREATOR = new Creator<DeviceInfoModel>() {
    @Override public DeviceInfoModel createFromParcel(Parcel in) {
      return new DeviceInfoModel(in);
    }

    @Override public DeviceInfoModel[] newArray(int size) {
      return new DeviceInfoModel[size];
    }
  };
}
