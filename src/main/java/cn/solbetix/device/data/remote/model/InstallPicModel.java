/*
 * Holds two car image strings and passes them between components as a Parcelable.
 */
package cn.solbetix.device.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallPicModel implements Parcelable {

  public String CarImg;
  public String CarImg2;

  /**
   * This constructor is the only one, so instances come from CREATOR; it reads the two strings in
   * the order writeToParcel writes them.
   */
  protected InstallPicModel(Parcel in) {
    CarImg = in.readString();
    CarImg2 = in.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(CarImg);
    dest.writeString(CarImg2);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<InstallPicModel> CREATOR = new Creator<InstallPicModel>() {
    @Override public InstallPicModel createFromParcel(Parcel in) {
      return new InstallPicModel(in);
    }

    @Override public InstallPicModel[] newArray(int size) {
      return new InstallPicModel[size];
    }
  };
}
