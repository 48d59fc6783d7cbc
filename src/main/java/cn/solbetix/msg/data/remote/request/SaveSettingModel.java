/*
 * Plain holder of a device id, account, password, key and setting value, all strings.
 */
package cn.solbetix.msg.data.remote.request;

public class SaveSettingModel {

    public String DeviceId;
    public String password;
    public String key;
    public String account;
    public String settingValue;
}
