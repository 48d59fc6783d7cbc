/*
 * Gson target for one setting record: a setting code and value for a user's device.
 */
package cn.solbetix.msg.data.remote.model;

public class AlarmStyleModel {
    public String SettingCode;
    public String SettingValue;
    public String UserId;
    public String DeviceId;
}
