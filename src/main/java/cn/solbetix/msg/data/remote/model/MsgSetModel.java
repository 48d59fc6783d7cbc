/*
 * Plain model of one message setting, with an integer IsOpen flag.
 */
package cn.solbetix.msg.data.remote.model;

public class MsgSetModel {
    public int Id;
    public String Code;
    public String Text;
    public int IsOpen;
}
