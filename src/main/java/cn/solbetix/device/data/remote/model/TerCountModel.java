/*
 * Plain int holder for counts by status, filled by Gson when JSON keys match field names exactly;
 * any key absent from the body leaves its field at 0.
 */
package cn.solbetix.device.data.remote.model;

public class TerCountModel {

  public int VehicleAllCount;
  public int VehicleOfflineCount;
  public int VehicleRunCount;
  public int VehicleStopCount;
  public int TerAlarmCount;
  public int UserAllCount;
  public int ChildAgentCount;
  public int TerCount;
  public int TerRunCount;
  public int TerStopCount;
  public int TerSleepCount;
  public int TerOnlineCount;
  public int TerOfflineCount;
  public int TerAllCount;
  public int ExpiredTerCount;
  public int BoundCarCount;
  public int BoundTerCount;
  public int OtherTerCount;
  public int AttentionTerCount;
  public int AgentId;
  public int DueTerCount;
  public int TerStoreCount;
  public int TerUnUseCount;
  public int NormalTerCount;
}
