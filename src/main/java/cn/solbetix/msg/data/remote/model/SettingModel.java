/*
 * Plain model of one setting record, with a numeric UserId and a string DeviceId.
 */
package cn.solbetix.msg.data.remote.model;

public class SettingModel {
    public String SettingCode;
    public int UserId;
    public String DeviceId;
    public String SettingValue;
    public String SettingName;
}
