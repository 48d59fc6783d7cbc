/*
 * Body of a recording order built by RecordViewModel.postRecord, where terId carries the device
 * IMEI.
 */
package cn.solbetix.record.data.remote.request;

public class PostSoundRecordRequestModel {
    public long terId;
    public String account;
    public String password;
    public String orderCode;
    public int orderValue;
}
