/*
 * Parcelable holder for one device function menu item, so items can travel in Intents and Bundles.
 * The Parcel constructor and writeToParcel read and write the same five fields in one fixed order.
 */
package cn.solbetix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：设备功能菜单项
 */
public class Menu implements Parcelable {

    /**
     * Function code, e.g. "WZXQ", "YJWL", "GJHF"; callers compare it case-insensitively.
     */
    public String FC;
    /**
     * Function name shown under the icon.
     */
    public String FN;
    /**
     * Icon URL.
     */
    public String FIU2;
    /**
     * Function URL; one starting with "http" is opened as a web page.
     */
    public String FU;
    /**
     * Terminal type id the item belongs to (matches Device.TTID).
     */
    public int TTID;

    public Menu() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Menu(Parcel in) {
        // A new field must be read here at the same position it is written below; otherwise every
        // later field is read from the wrong slot.
        FC = in.readString();
        FN = in.readString();
        FIU2 = in.readString();
        FU = in.readString();
        TTID = in.readInt();
    }

    /**
     * Parcelable requires this public static field; Android looks it up by name when unparcelling.
     */
    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with the Parcel constructor above; keep both in step.
        dest.writeString(FC);
        dest.writeString(FN);
        dest.writeString(FIU2);
        dest.writeString(FU);
        dest.writeInt(TTID);
    }
}
