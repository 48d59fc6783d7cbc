/*
 * Gson fills these fields from the reply to a recording order. errorCode is also set by the error
 * path of PostSoundRecordRequest.
 */
package cn.solbetix.record.data.remote.model;

public class PostRecordModel {
    public int RecID;
    public int Success;
    public boolean IsSuccess;
    public String Msg;
    public int errorCode;
}
