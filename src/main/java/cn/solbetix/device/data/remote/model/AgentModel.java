/*
 * Holds one agent row plus fields for a nested view: subAgentList for child agents and state for
 * one of the three display constants. Instances can pass between components as a Parcelable.
 */
package cn.solbetix.device.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AgentModel implements Parcelable {

  public int AgentID;
  public int AgentLevel;
  public String AgentName;
  public int ParentID;
  public int TerAllCount;
  public int TerOnlineCount;

  public List<AgentModel> subAgentList;
  public static final int EXPANDED = 0;//展开
  public static final int COLLAPSED = 1;//折叠
  public static final int HIDDEN = 2;//隐藏

  public int state;

  public AgentModel() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; changing one side without the
   * other shifts every later value.
   */
  protected AgentModel(Parcel in) {
    AgentID = in.readInt();
    AgentLevel = in.readInt();
    AgentName = in.readString();
    ParentID = in.readInt();
    TerAllCount = in.readInt();
    TerOnlineCount =in.readInt();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Only the six server fields are written, so after unparcelling subAgentList is null and state
   * is 0, which equals EXPANDED.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(AgentID);
    dest.writeInt(AgentLevel);
    dest.writeString(AgentName);
    dest.writeInt(ParentID);
    dest.writeInt(TerAllCount);
    dest.writeInt(TerOnlineCount);
  }

  public static final Creator<AgentModel> CREATOR = new Creator<AgentModel>() {
    @Override public AgentModel createFromParcel(Parcel in) {
      return new AgentModel(in);
    }

    @Override public AgentModel[] newArray(int size) {
      return new AgentModel[size];
    }
  };
}
