/*
 * Bundles a flag, a user id and an IMEI array, and stores the array reference as passed.
 */
package cn.solbetix.device.data.remote.model;

public class AttentModel {
  public AttentModel(int falg, long userid, long[] imei) {
    this.Flag = falg;
    this.UserId = userid;
    this.IMEIs = imei;
  }

  public long[] IMEIs;
  public long UserId;
  public int Flag;
}
